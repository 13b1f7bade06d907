/*
 * Reads every image path from MediaStore once in onCreate and keeps only paths whose file exists;
 * these go into pictures, which backs the grid adapter. A tap toggles that path in selected,
 * redraws the grid so the check marks follow, and refreshes the count on the done button. The
 * returned list keeps the order in which pictures were tapped.
 */
package com.mivanor.mip;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mivanor.hours.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures from the device's images (MediaStore), newest first. "完成" returns RESULT_OK with
 * the chosen file paths as the string list extra RESULT_PICS_ARRAY; back returns nothing.
 */
public class PicSelActivity extends AppCompatActivity {
    public static final String RESULT_PICS_ARRAY = "RESULT_PICS_ARRAY";

    /**
     * Filled only by loadPictures; grid positions index straight into it.
     */
    private final List<String> pictures = new ArrayList<>();
    /**
     * Paths in tap order, each at most once, because a second tap on a path removes it; this list
     * is put into the result intent.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView tvDone;
    private PicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_sel);

        findViewById(R.id.title_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDone = (TextView) findViewById(R.id.tv_done);
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The done button returns RESULT_OK even when nothing is chosen, so the caller can
                // receive an empty list.
                data.putStringArrayListExtra(RESULT_PICS_ARRAY, selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gv_pics);
        adapter = new PicAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                // remove returns false when the path was not chosen, so the same call decides
                // between add and remove: tapping one picture twice leaves selected as it was.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                // Redraws every visible cell, since any cell's check mark may have changed.
                adapter.notifyDataSetChanged();
                updateDone();
            }
        });

        loadPictures();
        updateDone();
    }

    private void loadPictures() {
        // Only the file path column is read, sorted by DATE_ADDED descending, which puts the
        // newest images first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves pictures empty and the grid blank.
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path, or whose file no longer exists at load time, are skipped so
                // the grid does not try to show them.
                if (path != null && new File(path).exists()) {
                    pictures.add(path);
                }
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
        // adapter is assigned in onCreate before loadPictures runs; calling loadPictures earlier
        // would reach this line with a null adapter.
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        // Three selected pictures show "完成(3)"; none shows plain "完成".
        tvDone.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
    }

    private class PicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public String getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new cell is inflated only when the grid has no recycled view to hand over.
                convertView = LayoutInflater.from(PicSelActivity.this).inflate(R.layout.item_pic_sel, parent, false);
            }
            ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            ImageView ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            String path = getItem(position);
            // Glide replaces any earlier load on a recycled ImageView, so a reused cell does not
            // end up showing the picture of its previous position.
            Glide.with(PicSelActivity.this).load(new File(path)).into(ivPic);
            // The check mark is set on every bind, so a recycled cell cannot keep a mark from its
            // previous path.
            ivCheck.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
