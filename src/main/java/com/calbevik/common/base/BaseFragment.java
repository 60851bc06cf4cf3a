/*
 * Base for fragments. onCreateView inflates setLayout() without attaching it and keeps the root;
 * onViewCreated then runs initView, initData and initClick in that order. fvbi searches only that
 * root, so it works from the init hooks onward.
 */
package com.calbevik.common.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Inflates setLayout(), then runs initView(), initData() and initClick().
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    private View rootView;

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initClick();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireContext throws if the fragment is not attached. mContext is set here so the init
        // hooks can use it.
        mContext = requireContext();
        // Passing false lets the fragment manager attach the returned view itself.
        rootView = inflater.inflate(setLayout(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
        initClick();
    }

    public <T extends View> T fvbi(int id) {
        // rootView is null before onCreateView, so a call made earlier throws.
        return rootView.findViewById(id);
    }

    public void toClass(Class<?> cls) {
        toClass(cls, null);
    }

    public void toClass(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
