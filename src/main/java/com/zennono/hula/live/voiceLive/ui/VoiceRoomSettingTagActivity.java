package com.zennono.hula.live.voiceLive.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

import java.util.List;

/**
 * Room tag picker: the valid tags, the one given in "id" marked; a tap returns its id as "result".
 */
public class VoiceRoomSettingTagActivity extends BaseActivity {

    private List<LiveTag> mTagList;
    private int mTagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_room_setting_tag_layout);
        initActionBar(true, R.string.voice_room_setting_tag);
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mTagId = getIntent().getIntExtra("id", 0);
        mTagList = TagDBManager.getInstance().getList();
        RecyclerView listView = findView(R.id.voice_room_setting_tag_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new TagAdapter());
    }

    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_voice_room_setting_tag_layout, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LiveTag tag = mTagList.get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(LanguageManager.getValue(LanguageManager.CONFIG_TAG, tag.getName()));
            holder.itemView.setSelected(tag.getTid() == mTagId);
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("result", tag.getTid());
                setResult(RESULT_OK, intent);
                smoothFinish();
            });
        }

        @Override
        public int getItemCount() {
            return mTagList.size();
        }
    }
}
