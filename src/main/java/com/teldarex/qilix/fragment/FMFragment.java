package com.teldarex.qilix.fragment;

import com.calbevik.common.base.BaseFragment;
import com.teldarex.qilix.R;

/** The FM tab: a plain screen with its title. */
public class FMFragment extends BaseFragment {

    @Override
    protected int setLayout() {
        return R.layout.fragment_fm;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initClick() {
    }
}
