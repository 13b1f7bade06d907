package com.mivanor.hours.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.huangyou.baselib.bean.OrderBean;
import com.mivanor.data.MapManager;
import com.mivanor.hours.R;
import com.mivanor.util.MapUtils;

import java.util.List;

/**
 * Rows of the grab lists. Type 1 (the grab pool) shows the tv_grab button, whose clicks go to the
 * OnItemChildClickListener with the row's index in the list; other types only list the orders.
 */
public class LeagueAdapter extends BaseAdapter {
    private Context context;
    private List<OrderBean> list;
    private int type;
    private OnItemChildClickListener onItemChildClickListener;

    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }

    public LeagueAdapter(Context context, List<OrderBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public OrderBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_league, parent, false);
            holder = new ViewHolder();
            holder.tvOrderType = (TextView) convertView.findViewById(R.id.tv_order_type);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.tvGrab = (TextView) convertView.findViewById(R.id.tv_grab);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OrderBean order = getItem(position);

        holder.tvOrderType.setText("服务类型：" + (TextUtils.isEmpty(order.getOrderTypeDesc()) ? "其他" : order.getOrderTypeDesc()));
        // "2020-05-01 09:30:00" shows as "2020-05-01 09:30".
        String beginTime = order.getBeginTime() == null ? "" : order.getBeginTime();
        if (beginTime.lastIndexOf(":") > 0) {
            beginTime = beginTime.substring(0, beginTime.lastIndexOf(":"));
        }
        holder.tvTime.setText("时间：" + beginTime);
        holder.tvAddress.setText("地点：" + order.getAddress());
        holder.tvAmount.setText("金额：￥" + order.getAmount());

        // Distance from the current location, once one is known: metres below 1000, else whole km.
        LatLng latLng = MapManager.getInstance().getCurLatLng();
        if (latLng != null) {
            int distance = MapUtils.getDistance(latLng, order.getLatitude(), order.getLongitude());
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.tvDistance.setText("距离：" + (distance < 1000 ? distance + "米" : distance / 1000 + "公里"));
        } else {
            holder.tvDistance.setVisibility(View.GONE);
        }

        if (type == 1) {
            holder.tvGrab.setVisibility(View.VISIBLE);
            holder.tvGrab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemChildClickListener != null) {
                        onItemChildClickListener.onItemChildClick(v, position);
                    }
                }
            });
        } else {
            holder.tvGrab.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView tvOrderType;
        TextView tvTime;
        TextView tvAddress;
        TextView tvAmount;
        TextView tvDistance;
        TextView tvGrab;
    }
}
