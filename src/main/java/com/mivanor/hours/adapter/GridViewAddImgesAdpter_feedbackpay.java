/*
 * Works with FeedBackActivity in both directions. Deleting a picture edits the screen's static
 * payFileList, and the add cell starts the camera or the picker for a result, so a new picture
 * arrives in the screen's onActivityResult, not here. The context must be that FeedBackActivity,
 * because takePhoto casts it to reach the temporary file. A tap on cell 0 shows a two-item dialog:
 * item 0 leads to takePhoto, and any other item leads to pickPictures.
 */
package com.mivanor.hours.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mivanor.hours.R;
import com.mivanor.hours.ui.order.FeedBackActivity;
import com.mivanor.mip.PicSelActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Payment-proof photo grid of FeedBackActivity. Cell 0 adds a picture: by the camera or from the
 * picker (PicSelActivity), each asked for its permission first under the screen's request codes,
 * whose results the screen handles. Cell i shows datas[i - 1] (its "path" entry) with a delete
 * mark that also drops the path from FeedBackActivity.payFileList.
 */
public class GridViewAddImgesAdpter_feedbackpay extends BaseAdapter {
    /**
     * datas can be replaced through notifyDataSetChanged(List), and a delete always removes from
     * whichever list is current.
     */
    private List<Map<String, Object>> datas;
    private Context context;
    /**
     * The grid is kept so that each bind can read its current column width.
     */
    private GridView gridView;
    private MyClickListener myClickListener;

    public interface MyClickListener {
        void clickListener(View v);
    }

    public GridViewAddImgesAdpter_feedbackpay(List<Map<String, Object>> datas, Context context, GridView gridView, MyClickListener listener) {
        this.datas = datas;
        this.context = context;
        this.gridView = gridView;
        this.myClickListener = listener;
    }

    /**
     * Shows another list, as the screen builds a new one when the pay type changes.
     */
    public void notifyDataSetChanged(List<Map<String, Object>> datas) {
        // After the swap this adapter no longer touches the old list, and payFileList is left as
        // it was.
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more than the number of pictures, so an empty list still yields the single add cell.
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
        // Square cells as wide as the grid's columns.
        if (gridView.getColumnWidth() > 0) {
            convertView.setLayoutParams(new GridView.LayoutParams(gridView.getColumnWidth(), gridView.getColumnWidth()));
        }
        ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
        ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
        if (position == 0) {
            Glide.clear(ivImage);
            ivImage.setImageResource(android.R.drawable.ic_menu_camera);
            ivDelete.setVisibility(View.GONE);
            ivDelete.setOnClickListener(null);
            // The add action is attached to the whole cell view, so the tap is handled here and
            // not by the screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePicture();
                }
            });
        } else {
            final String path = (String) datas.get(position - 1).get("path");
            Glide.with(context).load(new File(path)).into(ivImage);
            // Cleared because a recycled view may still carry the add cell's listener; without
            // this, tapping a picture would open the chooser.
            convertView.setOnClickListener(null);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing before notifying lets the rebind give every cell its new index;
                    // without the rebind, a second delete would remove the wrong entry.
                    datas.remove(position - 1);
                    // Edits the screen's static list directly. path is a String, so this calls
                    // remove(Object) and drops the first matching path.
                    FeedBackActivity.payFileList.remove(path);
                    notifyDataSetChanged();
                    if (myClickListener != null) {
                        myClickListener.clickListener(v);
                    }
                }
            });
        }
        return convertView;
    }

    private void choosePicture() {
        new AlertDialog.Builder(context)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped item, so 0 is the first entry, the
                        // camera.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            pickPictures();
                        }
                    }
                })
                .show();
    }

    /**
     * With the permission granted, the camera writes to the screen's temporary file; otherwise the
     * screen opens the camera from its permission result.
     */
    private void takePhoto() {
        // The cast throws a ClassCastException if the adapter was built with a context that is not
        // an Activity.
        Activity activity = (Activity) context;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions returns at once, and the adapter does nothing more in this
            // branch; the grant or refusal comes back to the Activity.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    FeedBackActivity.REQUEST_EXTERNAL_STORAGE_F);
        } else {
            // A second cast, which needs the context to be a FeedBackActivity in particular.
            File file = ((FeedBackActivity) activity).getTmpFile_Pay();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The authority is the package name plus ".fileProvider". getUriForFile throws
            // IllegalArgumentException if no provider is declared with that authority or if the
            // file lies outside the paths it shares.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file));
            // The camera and the picker both use REQUEST_PICS_PAY, so the screen's result handling
            // must cope with either source under the same code.
            activity.startActivityForResult(intent, FeedBackActivity.REQUEST_PICS_PAY);
        }
    }

    private void pickPictures() {
        Activity activity = (Activity) context;
        // The storage request uses a different code from the camera's, so the screen can tell
        // which action to take once the permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    FeedBackActivity.REQUEST_EXTERNAL_STORAGE_P);
        } else {
            // PicSelActivity is started for a result, and the chosen pictures return to the screen
            // under REQUEST_PICS_PAY.
            activity.startActivityForResult(new Intent(activity, PicSelActivity.class), FeedBackActivity.REQUEST_PICS_PAY);
        }
    }
}
