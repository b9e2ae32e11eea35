package com.zennono.hula.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.widget.EditText;

import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.message.adapter.ChatMemberListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks members of a group for a group call: "bool" true starts a call with them, false adds them
 * to the running one, whose members ("selected_list") are not sent again. The picked uids go back
 * as "result".
 */
public class SelectGroupMemberActivity extends BaseActivity implements SimpleOnItemClickListener {

    private ChatMemberListAdapter mAdapter;
    private List<Integer> mCallMembers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_group_remove_member_layout);
        boolean start = getIntent().getBooleanExtra("bool", false);
        initActionBar(true, R.string.select_call_member);
        createTextMenu(start ? R.string.call_start : R.string.confirm);
        setMenuVisible(false);
        mCallMembers = getIntent().getIntegerArrayListExtra("selected_list");

        mAdapter = new ChatMemberListAdapter(this, this);
        mAdapter.initData(getIntent().getStringExtra("group_id"));
        RecyclerView recyclerView = findView(R.id.chat_group_remove_member_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        EditText searchView = findView(R.id.common_search_bar_et);
        searchView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String word = s.toString().trim();
                if (word.isEmpty()) {
                    mAdapter.clearSearch();
                } else {
                    mAdapter.search(word);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        mAdapter.toggle(position);
        mAdapter.notifyDataSetChanged();
        setMenuVisible(mAdapter.getSelectedCount() > 0);
    }

    @Override
    public void onMenuItemClick() {
        ArrayList<Integer> result = new ArrayList<>(mAdapter.getSelectedList());
        if (mCallMembers != null) {
            result.removeAll(mCallMembers);
        }
        setResult(RESULT_OK, new Intent().putIntegerArrayListExtra("result", result));
        finish();
    }
}
