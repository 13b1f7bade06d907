package com.mivanor.hours.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivanor.entity.GridInfo;
import com.mivanor.hours.R;

import java.util.List;

/**
 * Month-day cells of the periodic leave form: the cell at position p is day p + 1, filled with the
 * main colour while its GridInfo is selected.
 */
public class GridViewMonthAdpter extends BaseAdapter {
    private Context context;
    private List<GridInfo> list;

    public GridViewMonthAdpter(Context context, List<GridInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public GridInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvDay;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_month_item, parent, false);
        }
        tvDay = (TextView) convertView.findViewById(R.id.tv_month_day);
        tvDay.setText(String.valueOf(position + 1));
        // Both states are set because recycled cells keep the look of the day they showed before.
        if (getItem(position).isSelected()) {
            tvDay.setBackgroundResource(R.color.buttoncolor);
            tvDay.setTextColor(Color.WHITE);
        } else {
            tvDay.setBackgroundResource(R.drawable.bian_maincolor);
            tvDay.setTextColor(context.getResources().getColor(R.color.black));
        }
        return convertView;
    }
}
