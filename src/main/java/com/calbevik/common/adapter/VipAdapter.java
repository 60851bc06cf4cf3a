/*
 * Binds each VipData to a plan card showing the name, the price with a yuan sign, and the former
 * price struck through. The card whose check flag is set gets the checked background and a black
 * name. It also reports its price pair to ItemPriceListener each time it is bound, so the listener
 * hears it again on every rebind.
 */
package com.calbevik.common.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calbevik.common.R;
import com.calbevik.common.model.vip.VipData;

import java.util.List;

/**
 * One card per VIP plan: name, price and former price; the checked plan is highlighted and its price reported.
 */
public class VipAdapter extends BaseQuickAdapter<VipData, BaseViewHolder> {
    private final ItemPriceListener itemPriceListener;

    /**
     * Receives the checked plan's numeric price and its former-price text.
     */
    public interface ItemPriceListener {
        void getPrice(double price, String sPrice);
    }

    public VipAdapter(List<VipData> data, ItemPriceListener itemPriceListener) {
        super(R.layout.layout_vip_item, data);
        this.itemPriceListener = itemPriceListener;
    }

    @Override
    protected void convert(BaseViewHolder holder, VipData data) {
        LinearLayout llItem = holder.getView(R.id.ll_vip_card);
        TextView tvName = holder.getView(R.id.tv_vip_name);
        TextView tvPrice = holder.getView(R.id.tv_vip_price);
        TextView tvOldPrice = holder.getView(R.id.tv_vip_old_price);
        tvName.setText(data.getProductName());
        // The double is concatenated as is, so for example a productPrice of 30.0 shows as
        // "¥30.0".
        tvPrice.setText("¥" + data.getProductPrice());
        tvOldPrice.setText("原价：" + data.getProductVrPrice());
        // Setting the flags replaces any others on the paint with strike-through plus
        // anti-aliasing. This runs on every bind, so recycled views stay struck through.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Both branches set the background and the colour, so a recycled view never keeps the
        // other card's state.
        if (data.isCheck()) {
            llItem.setBackgroundResource(R.drawable.item_word_check_bg);
            tvName.setTextColor(Color.BLACK);
            itemPriceListener.getPrice(data.getProductPrice(), data.getProductVrPrice());
        } else {
            llItem.setBackgroundResource(R.drawable.item_word_normal_bg);
            tvName.setTextColor(Color.DKGRAY);
        }
    }
}
