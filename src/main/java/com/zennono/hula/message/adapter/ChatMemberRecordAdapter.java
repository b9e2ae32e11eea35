/*
 * Lists the messages one member sent in a group, a page at a time, and opens the group chat at a
 * message when its row is tapped. initData stores the group and user and loads the first page;
 * nextPage appends further pages keyed on the time of the last loaded message until a query comes
 * back empty. updateUser resolves one avatar and one display name that every row shares, so it
 * should run before rows are bound, and again followed by a rebind when user data changes. Each
 * row's text replaces non-text message types with a localized label.
 */
package com.zennono.hula.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.FriendDBManager;
import com.zennono.hula.core.db.mgt.IMMemberDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMExtendN;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.game.GameText;
import com.zennono.hula.message.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMemberRecordAdapter extends RecyclerView.Adapter<ChatMemberRecordAdapter.ChatMemberRecordViewHolder> {

    /**
     * Page size for both the first load and each nextPage call.
     */
    private static final int COUNT = 20;

    private Context mContext;

    private List<IMMessage> mDataList;

    private String mGroupId;

    /**
     * The member whose messages are listed; updateUser also uses it for the cache, remark and
     * alias lookups.
     */
    private int mUserId;

    /**
     * Shared by all rows; stays null until updateUser finds the user in the cache.
     */
    private String mAvatar;

    private String mName;

    /**
     * Cleared for good once a page comes back empty, so later nextPage calls skip the query.
     */
    private boolean mHaveMore = true;

    public ChatMemberRecordAdapter(Context context) {
        this.mContext = context;

        mDataList = new ArrayList<>();

        mHaveMore = true;
    }

    public void initData(String groupId, int uid) {
        this.mGroupId = groupId;
        this.mUserId = uid;

        // Appends without clearing, so the adapter expects a single initData call.
        List<IMMessage> list = IMMessageDBManager.getInstance().getList(AppData.getUid(), groupId, uid, COUNT);
        // A null or empty result leaves the list empty; nextPage then does nothing, because it
        // needs at least one item.
        if (list == null || list.isEmpty()) {
            return;
        }
        mDataList.addAll(list);
    }

    public void updateUser() {
        // When the user is not cached nothing changes, so earlier values (null at first) stay.
        UserObject userObject = Cache.getUserRepository().get(mUserId);
        if (userObject != null) {
            mAvatar = userObject.getAvatarUrl();
            // Name order: friend remark, then the member's alias in this group, then the nickname.
            mName = FriendDBManager.getInstance().getRemark(AppData.getUid(), mUserId);
            if (StringUtils.isEmpty(mName)) {
                mName = IMMemberDBManager.getInstance().getAlias(AppData.getUid(), mGroupId, mUserId);
                if (StringUtils.isEmpty(mName)) {
                    mName = userObject.getNickName();
                }
            }
        }
    }

    public boolean nextPage() {
        if (mHaveMore && getItemCount() > 0) {
            // The last item's time anchors the next query. The method returns true only when rows
            // were appended; the caller then notifies the adapter.
            IMMessage message = getItem(getItemCount() - 1);

            List<IMMessage> list = IMMessageDBManager.getInstance().getLastList(AppData.getUid(), mGroupId, mUserId, COUNT, message.getTime());
            if (!list.isEmpty()) {
                mDataList.addAll(list);
                return true;
            } else {
                mHaveMore = false;
            }
        }
        return false;
    }

    @Override
    public ChatMemberRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_chat_member_record_layout, parent, false);
        return new ChatMemberRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatMemberRecordViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    private IMMessage getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public class ChatMemberRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView record_icon_iv;
        private TextView record_name_tv;
        private TextView record_content_tv;
        private TextView record_time_tv;

        private IMMessage mMessage;

        ChatMemberRecordViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            record_icon_iv = (ImageView) itemView.findViewById(R.id.chat_member_record_icon_iv);
            record_name_tv = (TextView) itemView.findViewById(R.id.chat_member_record_name_tv);
            record_content_tv = (TextView) itemView.findViewById(R.id.chat_member_record_content_tv);
            record_time_tv = (TextView) itemView.findViewById(R.id.chat_member_record_time_tv);
        }

        public void bind(IMMessage message) {
            this.mMessage = message;

            // Every row shows the same avatar and name from updateUser; only content and time
            // differ per message.
            ImageLoader.loadNormal(mContext, mAvatar, record_icon_iv);
            record_name_tv.setText(mName);
            record_content_tv.setText(getContent(message.getContent()));
            record_time_tv.setText(DateTime.getDateTime(message.getTime()));
        }

        /**
         * Types not listed keep their raw content. Example: an audio message with an IMExtendM
         * gets the audio label followed by its formatted duration; without the extend it gets only
         * the label.
         */
        private String getContent(String text) {
            int contentType = mMessage.getContentType();
            switch (contentType) {
                case 5:
                    text = mContext.getString(R.string.image_prefix);
                    break;
                case 15:
                    text = mContext.getString(R.string.smilie_prefix);
                    break;
                case 2:
                    text = mContext.getString(R.string.audio_prefix);
                    IMExtendM extendM = mMessage.getIMExtend(IMExtendM.class);
                    if (extendM != null) {
                        text += StringUtils.format(R.string.audio_time_mark, extendM.getAudioTime());
                    }
                    break;
                case 6:
                    // Link rows show the label followed by the content passed through
                    // GameText.parse.
                    text = mContext.getString(R.string.link_prefix) + GameText.parse(mMessage.getContent());
                    break;
                case 11:
                    text = mContext.getString(R.string.name_card_prefix);
                    IMExtendN extendN = mMessage.getIMExtend(IMExtendN.class);
                    if (extendN != null) {
                        text += extendN.getName();
                    }
                    break;
            }

            return text;
        }

        @Override
        public void onClick(View v) {
            // Opens the chat as type 2 at this message id with an empty keyword; the context must
            // be a BaseActivity or the cast throws ClassCastException.
            Navigation.startChatRoomActivity((BaseActivity) mContext, mGroupId, 2, mMessage.getMoid(), "");
        }
    }

}
