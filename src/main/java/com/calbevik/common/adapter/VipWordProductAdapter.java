/*
 * Binds each VipData item to a word-package product card in a list, using the item layout given to
 * BaseQuickAdapter. For each row, convert picks the bonus text and corner badge from the exact
 * product name, then fills in the name and prices and styles the card by the item's check flag.
 */
package com.calbevik.common.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calbevik.common.R;
import com.calbevik.common.model.vip.VipData;

import java.util.List;
import java.util.Objects;

public class VipWordProductAdapter extends BaseQuickAdapter<VipData, BaseViewHolder> {
    public VipWordProductAdapter(List<VipData> data) {
        super(R.layout.layout_word_product_item, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, VipData data) {
        TextView tvRewardNumber = holder.getView(R.id.tv_reward_number);
        TextView tvOldPrice = holder.getView(R.id.tv_old_price);
        TextView tvNewPrice = holder.getView(R.id.tv_new_price);
        TextView tvMoreText = holder.getView(R.id.tv_more_text);
        LinearLayout llWordItem = holder.getView(R.id.ll_word_item);
        // The view under id iv_pic is read as a TextView because it holds the corner badge label.
        TextView tvCorner = holder.getView(R.id.iv_pic);
        LinearLayout llCorner = holder.getView(R.id.ll_corner);

        // Names are matched exactly against four fixed values, and any other name sets none of
        // these three views.
        if (Objects.equals(data.getProductName(), "2000字")) {
            tvMoreText.setText("购买赠送一天会员");
            tvCorner.setText("限时特惠");
            llCorner.setVisibility(View.VISIBLE);
        } else if (Objects.equals(data.getProductName(), "4000字")) {
            tvMoreText.setText("购买赠送两天会员");
            tvCorner.setText("新人福利");
            llCorner.setVisibility(View.VISIBLE);
        } else if (Objects.equals(data.getProductName(), "6000字")) {
            tvMoreText.setText("购买赠送三天会员");
            // INVISIBLE hides the badge but keeps its layout space, so these cards stay the same
            // size as badged ones.
            llCorner.setVisibility(View.INVISIBLE);
        } else if (Objects.equals(data.getProductName(), "8000字")) {
            tvMoreText.setText("购买赠送四天会员");
            llCorner.setVisibility(View.INVISIBLE);
        }
        tvRewardNumber.setText(data.getProductName());
        tvOldPrice.setText("原价：" + data.getProductVrPrice());
        // Concatenating with an empty string turns the price into text for setText.
        tvNewPrice.setText("" + data.getProductPrice());

        // Both branches set all three properties, so a reused row never keeps the previous item's
        // styling.
        if (data.isCheck()) {
            llWordItem.setBackgroundResource(R.drawable.item_word_check_bg);
            tvMoreText.setTextColor(Color.BLACK);
            tvMoreText.setBackgroundResource(R.drawable.word_buy_text_bg);
        } else {
            llWordItem.setBackgroundResource(R.drawable.item_word_normal_bg);
            tvMoreText.setTextColor(Color.WHITE);
            tvMoreText.setBackgroundResource(R.drawable.word_buy_text_uncheck_bg);
        }

    }
}
