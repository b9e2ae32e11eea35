package com.zennono.hula.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.RoomObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.data.SearchResultData;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.search.R;
import com.zennono.hula.search.result.SearchGameResult;
import com.zennono.hula.search.result.SearchGroupResult;
import com.zennono.hula.search.result.SearchRecordResult;
import com.zennono.hula.search.result.SearchUserResult;
import com.zennono.hula.search.target.Searcher;

/**
 * Rows of the search screens. View types: 1 title, 2-5 and 14 Searcher rows, 6 "more",
 * 7 find a contact, 8 search on the server, 9 divider, 10 chat header, 11-13 server results.
 * A tap reports an action: 1 user, 2 group, 3 game, 4 record, 5 more, 6 find contact,
 * 7 server search, 8 following, 9 follower, 10 live room.
 */
public class SearchListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public SearchListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case 1:
                return new TextHolder(inflater.inflate(R.layout.item_search_title_layout, parent, false), 0);
            case 6:
            case 7:
            case 8:
                return new TextHolder(inflater.inflate(R.layout.item_search_more_layout, parent, false), viewType - 1);
            case 9:
                return new TextHolder(inflater.inflate(R.layout.item_search_divider_layout, parent, false), 0);
            default:
                return new ResultHolder(inflater.inflate(R.layout.item_search_result_layout, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        holder.bind(getItem(position), position);
    }

    class TextHolder extends BaseViewHolder<ViewData> {

        private TextView mTextView;

        TextHolder(View itemView, int action) {
            super(itemView, mListener);
            mTextView = itemView.findViewById(R.id.search_item_text_tv);
            if (action > 0) {
                itemView.setOnClickListener(v -> onViewAction(action));
            }
        }

        @Override
        public void bind(ViewData item, int position) {
            if (mTextView != null) {
                if (item.getType() == 7) {
                    mTextView.setText(R.string.search_contact_online);
                } else {
                    mTextView.setText((String) item.getData());
                }
            }
        }
    }

    class ResultHolder extends BaseViewHolder<ViewData> implements View.OnClickListener {

        private GroupImageView mAvatarView;
        private TextView mTitleView;
        private TextView mContentView;
        private int mAction;

        ResultHolder(View itemView) {
            super(itemView, mListener);
            mAvatarView = itemView.findViewById(R.id.search_item_avatar_iv);
            mTitleView = itemView.findViewById(R.id.search_item_title_tv);
            mContentView = itemView.findViewById(R.id.search_item_content_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(ViewData item, int position) {
            CharSequence content = null;
            switch (item.getType()) {
                case Searcher.TYPE_USER: {
                    SearchUserResult user = (SearchUserResult) item.getData();
                    mAvatarView.load(user.getAvatar(), false);
                    mTitleView.setText(user.getTitle());
                    content = user.getContent();
                    mAction = 1;
                    break;
                }
                case Searcher.TYPE_GROUP: {
                    SearchGroupResult group = (SearchGroupResult) item.getData();
                    mAvatarView.load(group.getAvatar(), true);
                    mTitleView.setText(group.getTitle());
                    mAction = 2;
                    break;
                }
                case Searcher.TYPE_GAME: {
                    SearchGameResult game = (SearchGameResult) item.getData();
                    mAvatarView.load(game.getIcon(), false);
                    mTitleView.setText(game.getTitle());
                    mAction = 3;
                    break;
                }
                case Searcher.TYPE_RECORD: {
                    SearchRecordResult record = (SearchRecordResult) item.getData();
                    bindChat(record.getChatId(), record.getChatType());
                    content = record.getCount() > 1
                            ? StringUtils.format(R.string.search_record_count, record.getCount()) : record.getContent();
                    mAction = 4;
                    break;
                }
                case Searcher.TYPE_CHAT_RECORD: {
                    SearchRecordResult record = (SearchRecordResult) item.getData();
                    bindUser(record.getFrom());
                    content = record.getContent();
                    mAction = 4;
                    break;
                }
                case 10: {
                    SearchRecordResult record = (SearchRecordResult) item.getData();
                    bindChat(record.getChatId(), record.getChatType());
                    content = getContext().getString(R.string.search_chat_records);
                    mAction = 0;
                    break;
                }
                case 13: {
                    SearchResultData result = (SearchResultData) item.getData();
                    RoomObject room = Cache.getRoomRepository().get(result.getRid());
                    mAvatarView.load(room == null ? null : room.getIcon(), false);
                    mTitleView.setText(room == null ? String.valueOf(result.getRid()) : room.getTitle());
                    mAction = 10;
                    break;
                }
                default: {
                    SearchResultData result = (SearchResultData) item.getData();
                    bindUser(result.getUid());
                    mAction = item.getType() == 11 ? 8 : 9;
                    break;
                }
            }
            mContentView.setText(content);
            mContentView.setVisibility(content == null ? View.GONE : View.VISIBLE);
        }

        private void bindUser(int uid) {
            UserObject user = Cache.getUserRepository().get(uid);
            mAvatarView.load(user == null ? null : user.getAvatarUrl(), false);
            mTitleView.setText(Users.getName(uid));
        }

        private void bindChat(String chatId, int chatType) {
            if (chatType == 2) {
                ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), chatId);
                mAvatarView.load(group == null ? null : group.getGroupIcon(), true);
                mTitleView.setText(group == null ? chatId : group.getGroupName());
            } else {
                bindUser(StringUtils.parseInt(chatId));
            }
        }

        @Override
        public void onClick(View v) {
            if (mAction > 0) {
                onViewAction(mAction);
            }
        }
    }
}
