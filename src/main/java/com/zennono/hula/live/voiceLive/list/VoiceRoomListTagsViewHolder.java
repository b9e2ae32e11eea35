/*
 * Shows the tag selector as a horizontal list inside one row of the lobby. The row view itself is
 * the RecyclerView. bind receives the selected tag id; the inner adapter loads the tag list from
 * the database on the first non-null bind and highlights the tag whose id matches. A tap on a tag
 * goes from the inner holder to the adapter's listener, which is this holder. From here it goes to
 * the fragment as action 2 with the LiveTag, and the fragment makes it the new listType filter.
 */
package com.zennono.hula.live.voiceLive.list;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.db.mgt.TagDBManager;
import com.zennono.hula.core.db.model.LiveTag;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.xview.SpacingDecoration;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.live.R;

import java.util.List;

public class VoiceRoomListTagsViewHolder
        extends BaseViewHolder<ViewData<Integer>> implements SimpleOnItemClickListener {

    private RecyclerView mRecyclerView;
    private VoiceRoomLiveTagAdapter mAdapter;

    public VoiceRoomListTagsViewHolder(View itemView, SimpleViewListener simpleViewListener) {
        super(itemView, simpleViewListener);

        // The layout for this row must be a RecyclerView, since the whole item view is cast to
        // one.
        mRecyclerView = (RecyclerView) itemView;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        int margin = ScreenUtils.dipToPx(itemView.getContext(), 4);
        // 4 dp of spacing between tags is converted to pixels.
        mRecyclerView.addItemDecoration(new SpacingDecoration(margin, 0));

        mAdapter = new VoiceRoomLiveTagAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bind(ViewData<Integer> data, int position) {
        Integer tid = data.getData();
        // A null id leaves the previous selection and list as they were; on a first bind it leaves
        // the list empty.
        if (tid != null) {
            mAdapter.setSelected(tid);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(int position) {
        // getAdapterPosition gives -1 when the holder has no adapter position, for instance during
        // a layout change, so such taps are dropped.
        if (position >= 0) {
            LiveTag liveTag = mAdapter.getItem(position);
            onViewAction(2, liveTag);
        }
    }

    /**
     * Static, so it holds no link to the outer holder; clicks reach the outside only through the
     * listener passed in.
     */
    private static class VoiceRoomLiveTagAdapter
            extends RecyclerView.Adapter<VoiceRoomLiveTagAdapter.VoiceRoomLiveTagViewHolder> {
        private List<LiveTag> mList;
        private SimpleOnItemClickListener mListener;
        /**
         * Tag id to highlight, not a list position.
         */
        private int mSelected;

        VoiceRoomLiveTagAdapter(SimpleOnItemClickListener listener) {
            mListener = listener;
        }

        public void setSelected(int tid) {
            mSelected = tid;
            // The tag list is read from the database once; later binds only change the selection
            // and never read it again.
            if (mList == null) {
                mList = TagDBManager.getInstance().getList();
            }
        }

        @Override
        public VoiceRoomLiveTagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View root = inflater.inflate(R.layout.item_live_room_tag_layout, viewGroup, false);
            return new VoiceRoomLiveTagViewHolder(root);
        }

        @Override
        public void onBindViewHolder(VoiceRoomLiveTagViewHolder voiceRoomLiveTagViewHolder, int i) {
            voiceRoomLiveTagViewHolder.bind(getItem(i), mSelected);
        }

        /**
         * Returns null while the list is not loaded; with a loaded list, an out-of-range position
         * throws from List.get.
         */
        public LiveTag getItem(int position) {
            if (mList != null) {
                return mList.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            if (mList != null) {
                return mList.size();
            }
            return 0;
        }

        /**
         * Inner rather than static, so it can reach the adapter's mListener.
         */
        class VoiceRoomLiveTagViewHolder
                extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView mTextView;

            public VoiceRoomLiveTagViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView;
                mTextView.setOnClickListener(this);
            }

            public void bind(LiveTag liveTag, int selected) {
                if (liveTag != null) {
                    // The shown text is looked up through LanguageManager with the tag's name as
                    // the key, rather than showing the name itself.
                    mTextView.setText(LanguageManager.getValue(LanguageManager.CONFIG_TAG, liveTag.getName()));
                    // Matched by tag id, e.g. a selected value of 3 highlights only the tag with
                    // tid 3 and gives every other tag the plain background.
                    if (liveTag.getTid() == selected) {
                        mTextView.setBackgroundResource(R.drawable.voice_room_list_tag_selected);
                    } else {
                        mTextView.setBackgroundResource(R.drawable.voice_room_list_tag_background);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes the current adapter position, which may be -1; onItemClick filters
                    // that value out.
                    mListener.onItemClick(getAdapterPosition());
                }
            }
        }
    }
}
