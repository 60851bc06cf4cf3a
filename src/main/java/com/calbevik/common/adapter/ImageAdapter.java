/*
 * Banner adapter whose items are image resource ids; each page is bound by setting its id on the
 * holder's ImageView.
 */
package com.calbevik.common.adapter;

import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

/**
 * Banner pages from drawable/mipmap resource ids.
 */
public class ImageAdapter extends BannerImageAdapter<Integer> {
    public ImageAdapter(List<Integer> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, Integer data, int position, int size) {
        // A null item would fail here when it is unboxed to the int resource id.
        holder.imageView.setImageResource(data);
    }
}
