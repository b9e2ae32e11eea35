package com.zennono.hula.merge1.chat;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.mgt.IMGroupDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.mgt.OfficialDBManager;
import com.zennono.hula.core.db.mgt.SimpleChatDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.Official;
import com.zennono.hula.core.db.model.SimpleChat;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.ui.widgets.ximage.GroupImageView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.merge1.R;
import com.zennono.hula.message.utils.ChatTextBuilder;
import com.zennono.hula.message.utils.SimpleChatText;

/**
 * One chat of the list: icon, name, the last message (or the draft), time, unread count; pinned
 * chats have their own background. A tap sends action 1, a long press action 2.
 */
public class ChatItemViewHolder extends BaseViewHolder<ViewData> implements View.OnClickListener, View.OnLongClickListener {

    private GroupImageView mIconView;
    private TextView mNameView, mContentView, mTimeView, mUnreadView;
    private ChatTextBuilder mTextBuilder;

    public ChatItemViewHolder(View itemView, SimpleViewListener listener) {
        super(itemView, listener);
        mIconView = itemView.findViewById(R.id.chat_list_item_icon_iv);
        mNameView = itemView.findViewById(R.id.chat_list_item_name_tv);
        mContentView = itemView.findViewById(R.id.chat_list_item_content_tv);
        mTimeView = itemView.findViewById(R.id.chat_list_item_time_tv);
        mUnreadView = itemView.findViewById(R.id.chat_list_item_unread_tv);
        mTextBuilder = new ChatTextBuilder(itemView.getContext());
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void bind(ViewData item, int position) {
        Chat chat = (Chat) item.getData();
        getItemView().setBackgroundResource(chat.getTop() > 0 ? R.color.colorChatTopBackground : R.color.white);
        mTimeView.setText(chat.getSortKey() > 0 ? DateTime.getShortDateTime(chat.getSortKey()) : "");
        int unread = chat.getUnreadCount();
        mUnreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        mUnreadView.setText(unread > 99 ? "99+" : String.valueOf(unread));
        if (chat.getChatType() == -1) {
            bindSimpleChat(chat);
            return;
        }
        setTitle(chat);
        IMMessage message = IMMessageDBManager.getInstance().getItem(AppData.getUid(), chat.getMoId());
        UserObject user = message == null ? null : Cache.getUserRepository().get(message.getFrom());
        mContentView.setText(mTextBuilder.set(new SpannableStringBuilder(), true, message, chat, user).build());
    }

    private void setTitle(Chat chat) {
        switch (chat.getChatType()) {
            case 1: {
                int uid = StringUtils.parseInt(chat.getChatId());
                UserObject user = Cache.getUserRepository().get(uid);
                if (user == null) {
                    // not stored yet (a friend's new moment, or synced while away): asked for, the
                    // list redraws on its arrival
                    Cache.getUserRepository().update(uid);
                }
                mIconView.load(user == null ? null : user.getAvatarUrl(), false);
                mNameView.setText(Users.getName(uid));
                break;
            }
            case 2: {
                ChatGroup group = IMGroupDBManager.getInstance().getSimple(AppData.getUid(), chat.getChatId());
                if (group != null) {
                    group.update(false);
                    mIconView.load(group.getGroupIcon(), true);
                    mNameView.setText(group.getGroupName());
                } else {
                    mIconView.load((String) null, true);
                    mNameView.setText(R.string.chat_list_group);
                    // not stored yet (synced while away): asked for, the list redraws on its arrival
                    Cache.getGroupRepository().update(chat.getChatId());
                }
                break;
            }
            case 3: {
                Official official = OfficialDBManager.getInstance().getItem(AppData.getUid(), chat.getChatId());
                mIconView.load(official == null ? null : official.getIcon(), false);
                mNameView.setText(OfficialDBManager.getInstance().getName(AppData.getUid(), chat.getChatId()));
                break;
            }
            default: {
                mIconView.load(R.drawable.chat_list_system_icon);
                mNameView.setText(R.string.chat_list_system);
                break;
            }
        }
    }

    /**
     * A local notice: its title and content are keys of the simple chat texts.
     */
    private void bindSimpleChat(Chat chat) {
        SimpleChat simpleChat = SimpleChatDBManager.getInstance().getItem(AppData.getUid(), chat.getChatId());
        mIconView.load(R.drawable.chat_list_system_icon);
        if (simpleChat != null) {
            mNameView.setText(SimpleChatText.getText(StringUtils.parseInt(simpleChat.getTitle())));
            mContentView.setText(SimpleChatText.getText(StringUtils.parseInt(simpleChat.getContent())));
        } else {
            mNameView.setText("");
            mContentView.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        onViewAction(1);
    }

    @Override
    public boolean onLongClick(View v) {
        onViewAction(2);
        return true;
    }
}
