/*
 * Shares two lists with its screen: datas drives the cells, and fileList holds the same pictures'
 * paths. Both are the caller's own objects, so removing a picture here changes the screen's state
 * directly. The count is always one more than the size of datas, so an empty list still shows the
 * add cell.
 */
package com.mivanor.hours.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivanor.hours.R;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Photo grid of the check-in screens. Cell 0 is the "add" cell, whose clicks the screen handles
 * through the grid's item click listener; cell i shows datas[i - 1] (its "path" entry) with a
 * delete mark that removes the picture from datas and fileList, then calls the MyClickListener.
 */
public class GridViewAddImgesAdpter extends BaseAdapter {
    private Context context;
    /**
     * Both lists are kept by reference. This adapter only removes from them, so when the screen
     * adds a picture it must add to both lists and call notifyDataSetChanged itself.
     */
    private List<Map<String, Object>> datas;
    private List<String> fileList;
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void clickListener(View v);
    }

    public GridViewAddImgesAdpter(Context context, List<Map<String, Object>> datas, List<String> fileList, MyClickListener listener) {
        this.context = context;
        this.datas = datas;
        this.fileList = fileList;
        this.myClickListener = listener;
    }

    @Override
    public int getCount() {
        // The extra cell is the add cell: for example, 3 pictures give 4 cells, and positions 1-3
        // map to datas indexes 0-2.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? null : datas.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_image, parent, false);
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
        if (position == 0) {
            // Clearing stops any load still pending on a recycled view, so a late picture cannot
            // land on the add cell.
            Glide.clear(ivImage);
            ivImage.setImageResource(android.R.drawable.ic_menu_camera);
            ivDelete.setVisibility(View.GONE);
            // A recycled add cell could still hold a picture's delete listener; removing it keeps
            // the hidden mark from deleting anything.
            ivDelete.setOnClickListener(null);
        } else {
            // Each entry must hold a String under "path". A missing one gives null, and new
            // File(null) then throws a NullPointerException.
            final String path = (String) datas.get(position - 1).get("path");
            Glide.with(context).load(new File(path)).into(ivImage);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the cell is bound. Removing first and then calling
                    // notifyDataSetChanged rebinds every cell, so each captured index matches the
                    // shortened list.
                    datas.remove(position - 1);
                    // path is a String, so this calls remove(Object), which drops the first equal
                    // path rather than an index.
                    fileList.remove(path);
                    notifyDataSetChanged();
                    if (myClickListener != null) {
                        myClickListener.clickListener(v);
                    }
                }
            });
        }
        return convertView;
    }
}
