// Stand-in for EasyNavigationBar (com.next.easynavigation.view.EasyNavigationBar, not served by any
// registry): a bottom bar of text tabs, each with its selected or normal icon above, over a content area
// that shows one fragment of fragmentList at a time (add/show/hide). The tab row has id R.id.rl_container.
// Builder members the app calls but this stand-in does not use (canScroll, smoothScroll, lineHeight,
// msgPoint..., mode) do nothing.
package com.next.easynavigation.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.next.easynavigation.R;

import java.util.ArrayList;
import java.util.List;

public class EasyNavigationBar extends LinearLayout {

    public interface OnTabClickListener {
        /** true keeps the current tab. */
        boolean onTabSelectEvent(View view, int position);

        boolean onTabReSelectEvent(View view, int position);
    }

    private final LinearLayout tabRow;
    private String[] titles = {};
    private int[] normalIcons = {}, selectIcons = {};
    private List<Fragment> fragments = new ArrayList<>();
    private FragmentManager manager;
    private int selectColor, normalColor;
    private OnTabClickListener listener;
    private int current = -1;

    public EasyNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        FrameLayout content = new FrameLayout(context);
        content.setId(R.id.easy_content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        tabRow = new LinearLayout(context);
        tabRow.setId(R.id.rl_container);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EasyNavigationBar titleItems(String[] titles) {
        this.titles = titles;
        return this;
    }

    public EasyNavigationBar normalIconItems(int[] icons) {
        normalIcons = icons;
        return this;
    }

    public EasyNavigationBar selectIconItems(int[] icons) {
        selectIcons = icons;
        return this;
    }

    public EasyNavigationBar fragmentList(List<Fragment> fragments) {
        this.fragments = fragments;
        return this;
    }

    public EasyNavigationBar fragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    public EasyNavigationBar selectTextColor(int color) {
        selectColor = color;
        return this;
    }

    public EasyNavigationBar normalTextColor(int color) {
        normalColor = color;
        return this;
    }

    public EasyNavigationBar setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
        return this;
    }

    public EasyNavigationBar canScroll(boolean canScroll) {
        return this;
    }

    public EasyNavigationBar smoothScroll(boolean smoothScroll) {
        return this;
    }

    public EasyNavigationBar lineHeight(int height) {
        return this;
    }

    public EasyNavigationBar msgPointLeft(int left) {
        return this;
    }

    public EasyNavigationBar msgPointTop(int top) {
        return this;
    }

    public EasyNavigationBar msgPointTextSize(int size) {
        return this;
    }

    public EasyNavigationBar msgPointSize(int size) {
        return this;
    }

    public EasyNavigationBar setMsgPointColor(int color) {
        return this;
    }

    public EasyNavigationBar mode(int mode) {
        return this;
    }

    /** Makes one tab per title, adds every fragment to the content area and shows the first. */
    public EasyNavigationBar build() {
        tabRow.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            int index = i;
            tab.setOnClickListener(v -> selectTab(index, true));
            tabRow.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Drops the fragments a recreated activity got back, so that only this build's show.
        for (Fragment old : manager.getFragments()) {
            if (old.getId() == R.id.easy_content) transaction.remove(old);
        }
        for (Fragment fragment : fragments) {
            transaction.add(R.id.easy_content, fragment);
        }
        transaction.commitAllowingStateLoss();
        show(0);
        return this;
    }

    /** Acts as a click on the tab: the listener is asked first, as for a click. */
    public void selectTab(int index, boolean smooth) {
        View tab = tabRow.getChildAt(index);
        if (index == current) {
            if (listener != null) listener.onTabReSelectEvent(tab, index);
        } else if (listener == null || !listener.onTabSelectEvent(tab, index)) {
            show(index);
        }
    }

    private void show(int index) {
        current = index;
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) transaction.show(fragments.get(i));
            else transaction.hide(fragments.get(i));
        }
        // Allowing state loss: selectTab may come while another activity is on top.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            TextView tab = (TextView) tabRow.getChildAt(i);
            tab.setTextColor(i == index ? selectColor : normalColor);
            tab.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
            int[] icons = i == index ? selectIcons : normalIcons;
            tab.setCompoundDrawablesWithIntrinsicBounds(0, i < icons.length ? icons[i] : 0, 0, 0);
        }
    }
}
