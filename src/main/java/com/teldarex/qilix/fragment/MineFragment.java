/*
 * Shows a switch bound to the boolean preference "teenager". It starts from the stored value,
 * false when never set, and each toggle writes the new state back.
 */
package com.teldarex.qilix.fragment;

import android.widget.CompoundButton;

import com.calbevik.common.base.BaseFragment;
import com.calbevik.common.util.SPUtils;
import com.teldarex.qilix.R;

/** The mine tab: the teen-mode switch, stored under "teenager". */
public class MineFragment extends BaseFragment {
    private CompoundButton swTeenager;

    @Override
    protected int setLayout() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        swTeenager = fvbi(R.id.sw_teenager);
    }

    @Override
    protected void initData() {
        // The Boolean default makes getParam use getBoolean, so the cast to Boolean holds.
        swTeenager.setChecked((Boolean) SPUtils.getParam("teenager", false));
    }

    @Override
    protected void initClick() {
        swTeenager.setOnCheckedChangeListener((button, checked) -> SPUtils.setParam("teenager", checked));
    }
}
