/*
 * Lets the user pick one of three chat background drawables from a grid and hands the chosen
 * position back to the caller. The starting choice comes from the "background" extra, or from
 * saved state after recreation. It is kept in mIndex and saved again in onSaveInstanceState. A tap
 * moves mIndex and redraws the grid so the check mark follows it. When the screen finishes through
 * onActivityFinish, mIndex is returned under "result".
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;

public class SettingSelectChatBackgroundActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private GridView mGridView;
    /**
     * Position in the adapter's drawable array of the current choice; -1 when none was given, so
     * no cell shows the mark.
     */
    private int mIndex;
    private ChatBackgroundAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_select_chat_background_layout);
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initActionBar(true, R.string.select_background);
    }

    private void getBundle(Bundle bundle) {
        // Saved state takes priority over the intent, so a choice made before recreation is not
        // replaced by the caller's original value.
        if (bundle != null) {
            mIndex = bundle.getInt("background", -1);
        } else {
            mIndex = getIntent().getIntExtra("background", -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("background", mIndex);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mGridView = (GridView) findView(R.id.setting_select_chat_background_gv);
    }

    private void initAdapter() {
        mAdapter = new ChatBackgroundAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mIndex = position;
        // A full rebind is needed because both the old and the new cell change their mark
        // visibility.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean onActivityFinish(int animation) {
        // The result is always RESULT_OK; if the user tapped nothing, "result" carries the
        // starting index, which may be -1.
        Intent intent = new Intent();
        intent.putExtra("result", mIndex);
        setResult(RESULT_OK, intent);
        smoothFinish();
        return true;
    }

    private class ChatBackgroundAdapter extends BaseAdapter {

        /**
         * Array order defines the positions, and so the index the caller receives.
         */
        private int[] mBackground = new int[] {
                R.drawable.chat_background_0,
                R.drawable.chat_background_1,
                R.drawable.chat_background_2
        };

        @Override
        public int getCount() {
            return mBackground.length;
        }

        @Override
        public Integer getItem(int position) {
            return mBackground[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Integer bg = getItem(position);
            View root = convertView;
            // Recycled cells are reused, so both the image and the mark visibility are set on
            // every bind rather than only on inflation.
            if (root == null) {
                root = LayoutInflater.from(SettingSelectChatBackgroundActivity.this).inflate(
                        R.layout.item_chat_background_layout, null);
            }
            ImageView imageView = (ImageView) root.findViewById(R.id.item_background_image_iv);
            ImageView markView = (ImageView) root.findViewById(R.id.item_background_mark_iv);
            imageView.setImageResource(bg);
            // Exactly one cell shows the mark when mIndex is 0 to 2, and none when it is -1.
            markView.setVisibility(mIndex == position ? View.VISIBLE : View.GONE);
            return root;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}
