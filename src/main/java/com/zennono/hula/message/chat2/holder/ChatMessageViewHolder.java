/*
 * Base holder for one chat row. It finds the optional avatar, name and date views and sends taps
 * on the avatar and the row to a SimpleViewListener as numbered actions. It fills the avatar and
 * name from the IChatDataRepository according to the repository's chat type. Subclasses find their
 * own content views, override bindData, onClick and onLongClick, and report through onViewAction.
 * A per-holder map keeps the last value bound under each key, so isChanged lets a recycled row
 * skip reloading data it already shows.
 */
package com.zennono.hula.message.chat2.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.IChatDataRepository;

import java.util.HashMap;
import java.util.Map;

public class ChatMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private Context mContext;
    private SimpleViewListener mListener;

    private TextView mNameView, mDateView;
    private ImageView mIconView;

    /**
     * Package-visible so subclasses can ask the repository for chat type, game info, the highlight
     * keyword and names.
     */
    IChatDataRepository mRepository;
    /**
     * Holds the last value for each key, such as "avatar" here and "moId" in the link holder, and
     * keeps it across rebinds for the life of the holder.
     */
    private Map<String, Object> mCacheMap = new HashMap<>();

    ChatMessageViewHolder(View itemView, IChatDataRepository repository, SimpleViewListener listener) {
        super(itemView);
        mContext = itemView.getContext();
        mRepository = repository;
        mListener = listener;

        mIconView = itemView.findViewById(R.id.chat_item_icon_iv);
        mNameView = itemView.findViewById(R.id.chat_item_name_tv);
        mDateView = itemView.findViewById(R.id.chat_item_date_tv);


        // Row layouts may leave out the avatar, so its listeners are attached only when it exists;
        // the row itself always gets clicks.
        if (mIconView != null) {
            mIconView.setOnClickListener(this);
            mIconView.setOnLongClickListener(this);
        }
        itemView.setOnClickListener(this);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Empty in the base; each row type declares its own bindData with the same signature to fill
     * its views.
     */
    public void bindData(int position, IMMessage message) {

    }

    public void updateInfo(IMMessage message) {
        // Types 1 and 2 both look up the sender by user id and differ only in the isGroup flag
        // given to the name lookup. Type 3 uses the official account icon for the chat id. Any
        // other type leaves the avatar and name untouched.
        int chatType = mRepository.getChatType();
        switch (chatType) {
            case 1:
                setUserInfo(message.getFrom(), message.getChatId(), false);
                break;
            case 2:
                setUserInfo(message.getFrom(), message.getChatId(), true);
                break;
            case 3:
                setOfficialInfo(message.getChatId());
                break;
        }
    }

    private void setOfficialInfo(String chatId) {
        Official official = mRepository.getOfficialInfo(chatId);
        if (official != null) {
            setAvatarInfo(official.getIcon());
        }
    }

    private void setUserInfo(int userId, String chatId, boolean isGroup) {
        UserObject user = mRepository.getUserInfo(userId);

        if (user != null) {
            setAvatarInfo(user.getAvatarUrl());

            setName(user, chatId, isGroup);
        } else {
            // With no user yet, the avatar and name are still set so a recycled row does not keep
            // the previous sender's. The repository get call's result is ignored here.
            setAvatarInfo(null);
            setName(null, chatId, isGroup);
            Cache.getUserRepository().get(userId);
        }
    }

    /**
     * Returns true and stores the value when the key is new or the value differs by equals, with
     * null counted as its own value. Example: isChanged("avatar","a") gives true, "a" again gives
     * false, then null gives true, then null again gives false.
     */
    boolean isChanged(String key, Object value) {
        if (!mCacheMap.containsKey(key)) {
            mCacheMap.put(key, value);
            return true;
        }
        Object old = mCacheMap.get(key);
        if (old == null ? value != null : !old.equals(value)) {
            mCacheMap.put(key, value);
            return true;
        }
        return false;
    }

    private void setName(UserObject user, String chatId, boolean isGroup) {
        if (mNameView != null) {
            if (mRepository.isShowName()) {
                mNameView.setVisibility(View.VISIBLE);
                mNameView.setText(mRepository.getMemberName(user, chatId, isGroup));
            } else {
                mNameView.setVisibility(View.GONE);
            }
        }
    }

    public void setTime(long time) {
        if (time > 0) {
            mDateView.setText(DateTime.getShortDateTime(time));
            mDateView.setVisibility(View.VISIBLE);
        } else {
            mDateView.setVisibility(View.GONE);
        }
    }

    private void setAvatarInfo(String icon) {
        if (mIconView != null) {
            // The image load is skipped when the same URL, or null, was already loaded into this
            // holder.
            if (isChanged("avatar", icon)){
                ImageLoader.loadNormal(getContext(), icon, mIconView);
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.chat_item_icon_iv) {
            int chatType = mRepository.getChatType();
            // Avatar taps report action 1 only for chat types 1 and 2; other types ignore them.
            if (chatType == 2 || chatType == 1)
            onViewAction(1);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.chat_item_icon_iv) {
            int chatType = mRepository.getChatType();
            if (chatType == 2) {
                onViewAction(2);
            }
        }
        // Always returns true, so the long press is consumed even when no action is sent.
        return true;
    }

    void onViewAction(int action, Object... args) {
        if (mListener != null) {
            // The position is read from the adapter when the action fires, not when the row was
            // bound.
            mListener.onAction(action, getAdapterPosition(), itemView, args);
        }
    }

}
