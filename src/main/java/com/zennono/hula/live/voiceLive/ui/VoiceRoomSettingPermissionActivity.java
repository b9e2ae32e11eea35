/*
 * Shows a fixed list of four mic permission choices, with the current one checked. The inner
 * adapter and view holder read the activity's mPermission and call back into its onItemClick. A
 * tap on any row returns that row's id as "result" with RESULT_OK and closes the page. The current
 * choice comes from the "id" extra, or 0 when absent.
 */
package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音房间上麦权限
 */
public class VoiceRoomSettingPermissionActivity extends BaseActivity {

    private VoiceRoomSettingTagAdapter mAdapter;
    /**
     * The checked id: first the passed-in value, then the tapped row's id just before finishing.
     */
    private int mPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_permission_layout);
        initActionBar(true, R.string.voice_room_setting_permission);
        getBundle(savedInstanceState);
        initAdapter();
    }

    private void initAdapter() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        RecyclerView listView = findView(R.id.voice_room_setting_permission_list_rv);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        mAdapter = new VoiceRoomSettingTagAdapter();
        listView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPermission = savedInstanceState.getInt("id");
        } else {
            mPermission = getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        outBundle.putInt("id", mPermission);
        super.onSaveInstanceState(outBundle);
    }

    /**
     * Tapping the row that is already checked still returns RESULT_OK, so the caller sends a save
     * with the same value.
     */
    public void onItemClick(int position) {
        mPermission = mAdapter.getItem(position).getId();
        Intent intent = new Intent();
        intent.putExtra("result", mPermission);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    /**
     * One row: a label and a check mark. Its click goes back through the outer activity.
     */
    public class VoiceRoomSettingTagViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mTextView;
        private ImageView mSelectedView;

        VoiceRoomSettingTagViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.voice_room_permission_text_tv);
            mSelectedView = itemView.findViewById(R.id.voice_room_permission_selected_iv);
            itemView.setOnClickListener(this);
        }

        /**
         * The second argument is the selected permission id, and it is compared
         * with the item id.
         */
        public void bind(MicPermission permission, int selectedId) {
            mTextView.setText(permission.getText());
            // INVISIBLE keeps the check mark's space, so rows line up whether or not they are
            // checked; for example, a selected id of 2 shows the mark only on the row whose id is
            // 2.
            mSelectedView.setVisibility(selectedId == permission.getId() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns a negative value when the row has no current adapter
            // position, and such clicks are dropped.
            if (position >= 0) {
                onItemClick(position);
            }
        }
    }

    public class VoiceRoomSettingTagAdapter extends RecyclerView.Adapter<VoiceRoomSettingTagViewHolder> {

        private List<MicPermission> mDataList = new ArrayList<>();

        /**
         * The ids are 0, 2, 3 and 4, with no 1. A passed-in id outside this set leaves every row
         * unchecked.
         */
        VoiceRoomSettingTagAdapter() {
            mDataList.add(new MicPermission(0, getString(R.string.voice_room_mic_permission_everyone)));
            mDataList.add(new MicPermission(2, getString(R.string.voice_room_mic_permission_member)));
            mDataList.add(new MicPermission(3, getString(R.string.voice_room_mic_permission_admin)));
            mDataList.add(new MicPermission(4, getString(R.string.voice_room_mic_permission_owner)));
        }

        @Override
        public void onBindViewHolder(VoiceRoomSettingTagViewHolder holder, int position) {
            // Each bind compares the row's id with mPermission as it is at that moment.
            holder.bind(getItem(position), mPermission);
        }

        MicPermission getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public VoiceRoomSettingTagViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_voice_room_permission_layout, parent, false);
            return new VoiceRoomSettingTagViewHolder(view);
        }
    }

    /**
     * Pairs a permission id that is sent back to the caller with the label shown for it.
     */
    public class MicPermission {
        private int id;
        private String text;

        MicPermission(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
