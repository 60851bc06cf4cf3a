/*
 * Lists the titles of characters that have saved chats, newest conversation first, in a plain
 * ArrayAdapter. A tap looks the title up in ChatListDataPool and opens ChatActivity with it as
 * "DATA" JSON. The list reloads from ChatStore in initData and on every resume, so chats saved in
 * ChatActivity show up when the user comes back.
 */
package com.teldarex.qilix.fragment;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calbevik.common.base.BaseFragment;
import com.google.gson.Gson;
import com.teldarex.qilix.R;
import com.teldarex.qilix.activity.ChatActivity;
import com.teldarex.qilix.model.ChatListDataPool;
import com.teldarex.qilix.util.ChatStore;

import java.util.ArrayList;

/** The messages tab: the characters that have saved chats, newest first; a click reopens the chat. */
public class MessageFragment extends BaseFragment {
    private ArrayAdapter<String> adapter;

    @Override
    protected int setLayout() {
        return R.layout.fragment_message;
    }

    @Override
    protected void initView() {
        ListView listView = fvbi(R.id.lv_message);
        listView.setEmptyView(fvbi(R.id.tv_empty));
        adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        // A title that getByTitle cannot find gives null, which Gson writes as the JSON text null.
        listView.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(mContext, ChatActivity.class)
                .putExtra("DATA", new Gson().toJson(ChatListDataPool.INSTANCE.getByTitle(adapter.getItem(position))))));
    }

    @Override
    protected void initData() {
        refreshList();
    }

    @Override
    protected void initClick() {
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList();
    }

    /** Reloads the list from the chat store; does nothing before the view exists. */
    public void refreshList() {
        if (adapter == null) {
            return;
        }
        // Clearing first keeps a title from appearing twice when the list reloads.
        adapter.clear();
        adapter.addAll(ChatStore.INSTANCE.titles(mContext));
    }
}
