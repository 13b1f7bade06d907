package com.mivanor.hours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivanor.entity.PointBean;
import com.mivanor.hours.R;

import java.util.List;

/**
 * Adapter over PointBean rows; a null list counts as empty, so getCount returns 0 and getItem
 * returns null.
 */
public class PointAdapter extends BaseAdapter {
    List<PointBean> list;
    LayoutInflater inflater;

    public PointAdapter(Context context, List<PointBean> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        if (list == null || position >= list.size())
            return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // Inflates only when there is no recycled row; the Holder kept in the tag lets recycled
        // rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.point_item, parent, false);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // An out-of-range position leaves a recycled row showing its previous icon and text.
        if (list != null && position < list.size()) {
            // The icon field is used as a drawable resource id and set as the background.
            holder.icon.setBackgroundResource(list.get(position).icon);
            holder.text.setText(list.get(position).text);
        }
        return convertView;
    }

    class Holder {
        ImageView icon;
        TextView text;

    }
}
