/*
 * Binds each string item to an item_pay_image row: GlideUtils.getOssImgUrl turns the string into a
 * URL, and Glide loads that URL into the row's iv_pay view.
 */
package com.mivanor.hours.ui.order.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.mivanor.hours.R;
import com.mivanor.util.GlideUtils;

public class ImageListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public ImageListAdapter() {
        super(R.layout.item_pay_image);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView iv_pay = helper.getView(R.id.iv_pay);
        Glide.with(mContext).load(GlideUtils.getOssImgUrl(item)).into(iv_pay);
    }
}
