/*
 * Renders a chat conversation in a RecyclerView, picking a layout and view holder for each message
 * by its content type and by whether the current user sent it. Messages and their count come only
 * from the IChatDataRepository given to setRepository, so that call must come before the adapter
 * is asked for its count or creates holders. getItemViewType turns a message into a TYPE_ constant
 * from ChatMessageContract, and onCreateViewHolder turns that constant into a layout and holder.
 * onBindViewHolder then fills the holder and decides whether it shows a time, and each holder
 * receives the repository and the listener when it is created.
 */
package com.zennono.hula.message.chat2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.holder.ChatDynamicViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftAudioViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftCallViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftEventViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftGiftViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftImageViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftInviteViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftLinkViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftLiveRoomViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftNameCardViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftSmilieViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftTextViewHolder;
import com.zennono.hula.message.chat2.holder.ChatLeftVideoViewHolder;
import com.zennono.hula.message.chat2.holder.ChatMessageViewHolder;
import com.zennono.hula.message.chat2.holder.ChatOtherViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightAudioViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightCallViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightGiftViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightImageViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightLinkViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightLiveRoomViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightNameCardViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightSmilieViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightTextViewHolder;
import com.zennono.hula.message.chat2.holder.ChatRightVideoViewHolder;
import com.zennono.hula.message.chat2.holder.ChatSimUserViewHolder;
import com.zennono.hula.message.chat2.holder.ChatSystemTipViewHolder;

import static com.zennono.hula.message.chat2.ChatMessageContract.*;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {

    /**
     * The gap below which a message's time is not shown: 2 * 60 * 1000 = 120000, which is two
     * minutes when times are in milliseconds.
     */
    private static final int TIME_DURATION = 2 * 60 * 1000;

    private Context mContext;

    private SimpleViewListener mListener;

    /**
     * Holds the messages. It is null until setRepository is called, and getItem, getItemCount and
     * every holder creation depend on it.
     */
    private IChatDataRepository mRepository;

    /**
     * The repository is not set here; setRepository supplies it.
     */
    ChatMessageAdapter(Context context, SimpleViewListener listener) {
        this.mContext = context;
        mListener = listener;
    }

    /**
     * Holders created before this call were given the previous value, because onCreateViewHolder
     * passes the field's current value into each new holder.
     */
    public void setRepository(IChatDataRepository repository) {
        mRepository = repository;
    }

    @Override
    public int getItemViewType(int position) {
        IMMessage item = getItem(position);
        // A message sent by the user whose id equals AppData.getUid() maps to a negative RIGHT_
        // type, and a message from anyone else to a positive LEFT_ type. System tip, sim user,
        // group invite, friend dynamic and link event each get one type whoever sent them. A
        // content type not listed, such as 4, keeps TYPE_OTHER.
        int type = TYPE_OTHER;
        // For example, content type 5 from the current user gives TYPE_RIGHT_IMAGE (-12), and from
        // anyone else TYPE_LEFT_IMAGE (12).
        switch (item.getContentType()) {
            case 1: // text
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_TEXT : TYPE_LEFT_TEXT;
                break;
            case 2: // audio
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_AUDIO : TYPE_LEFT_AUDIO;
                break;
            case 15: // smilie
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_SMILIE : TYPE_LEFT_SMILIE;
                break;
            case 5: // image
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_IMAGE : TYPE_LEFT_IMAGE;
                break;
            case 11: // name card
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_NAME_CARD : TYPE_LEFT_NAME_CARD;
                break;
            case 3: // video
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_VIDEO : TYPE_LEFT_VIDEO;
                break;
            case 9: // system tip
                type = TYPE_SYSTEM;
                break;
            case 14: // sim user
                type = TYPE_SIM_USER;
                break;
            case 10: // group invite
                type = TYPE_GROUP_INVITE;
                break;
            case 6: // shared link
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_SHARE : TYPE_LEFT_SHARE;
                break;
            case 19: // friend dynamic
                type = TYPE_FRIEND_DYNAMIC;
                break;
            case 17: // gift
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_GIFT : TYPE_LEFT_GIFT;
                break;
            case 25: // call
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_CALLING : TYPE_LEFT_CALLING;
                break;
            case 26: // link event
                type = TYPE_LINK_EVENT;
                break;
            case 29: // live room
                type = item.getFrom() == AppData.getUid() ? TYPE_RIGHT_LIVE : TYPE_LEFT_LIVE;
                break;
        }
        return type;
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatMessageViewHolder holder = null;
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new content type needs a case both here and in getItemViewType; without one here, it
        // falls through to the default branch.
        switch (viewType) {
            case TYPE_RIGHT_TEXT:
                itemView = inflater.inflate(R.layout.item_chat_message_right_text_layout, parent, false);
                holder = new ChatRightTextViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_AUDIO:
                itemView = inflater.inflate(R.layout.item_chat_message_right_audio_layout, parent, false);
                holder = new ChatRightAudioViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_SMILIE:
                itemView = inflater.inflate(R.layout.item_chat_message_right_smilie_layout, parent, false);
                holder = new ChatRightSmilieViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_IMAGE:
                itemView = inflater.inflate(R.layout.item_chat_message_right_image_layout, parent, false);
                holder = new ChatRightImageViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_NAME_CARD:
                itemView = inflater.inflate(R.layout.item_chat_message_right_name_card_layout, parent, false);
                holder = new ChatRightNameCardViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_VIDEO:
                itemView = inflater.inflate(R.layout.item_chat_message_right_video_layout, parent, false);
                holder = new ChatRightVideoViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_SHARE:
                itemView = inflater.inflate(R.layout.item_chat_message_right_share_layout, parent, false);
                holder = new ChatRightLinkViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_SHARE:
                itemView = inflater.inflate(R.layout.item_chat_message_left_share_layout, parent, false);
                holder = new ChatLeftLinkViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_TEXT:
                itemView = inflater.inflate(R.layout.item_chat_message_left_text_layout, parent, false);
                holder = new ChatLeftTextViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_AUDIO:
                itemView = inflater.inflate(R.layout.item_chat_message_left_audio_layout, parent, false);
                holder = new ChatLeftAudioViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_IMAGE:
                itemView = inflater.inflate(R.layout.item_chat_message_left_image_layout, parent, false);
                holder = new ChatLeftImageViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_NAME_CARD:
                itemView = inflater.inflate(R.layout.item_chat_message_left_name_card_layout, parent, false);
                holder = new ChatLeftNameCardViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_VIDEO:
                itemView = inflater.inflate(R.layout.item_chat_message_left_video_layout, parent, false);
                holder = new ChatLeftVideoViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_SMILIE:
                itemView = inflater.inflate(R.layout.item_chat_message_left_smilie_layout, parent, false);
                holder = new ChatLeftSmilieViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_SYSTEM:
                itemView = inflater.inflate(R.layout.item_chat_message_tip_layout, parent, false);
                holder = new ChatSystemTipViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LINK_EVENT:
                itemView = inflater.inflate(R.layout.item_chat_message_left_event_layout, parent, false);
                holder = new ChatLeftEventViewHolder(itemView, mRepository, mListener);
                break;
            // Sim-user messages reuse the left text layout but are bound by their own holder
            // class.
            case TYPE_SIM_USER:
                itemView = inflater.inflate(R.layout.item_chat_message_left_text_layout, parent, false);
                holder = new ChatSimUserViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_GROUP_INVITE:
                itemView = inflater.inflate(R.layout.item_chat_message_left_invite_layout, parent, false);
                holder = new ChatLeftInviteViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_FRIEND_DYNAMIC:
                itemView = inflater.inflate(R.layout.item_chat_message_dynamic_layout, parent, false);
                holder = new ChatDynamicViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_GIFT:
                itemView = inflater.inflate(R.layout.item_chat_message_left_gift_layout, parent, false);
                holder = new ChatLeftGiftViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_GIFT:
                itemView = inflater.inflate(R.layout.item_chat_message_right_gift_layout, parent, false);
                holder = new ChatRightGiftViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_CALLING:
                itemView = inflater.inflate(R.layout.item_chat_message_left_call_layout, parent, false);
                holder = new ChatLeftCallViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_CALLING:
                itemView = inflater.inflate(R.layout.item_chat_message_right_call_layout, parent, false);
                holder = new ChatRightCallViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_LEFT_LIVE:
                itemView = inflater.inflate(R.layout.item_chat_message_left_live_room_layout, parent, false);
                holder = new ChatLeftLiveRoomViewHolder(itemView, mRepository, mListener);
                break;
            case TYPE_RIGHT_LIVE:
                itemView = inflater.inflate(R.layout.item_chat_message_right_live_room_layout, parent, false);
                holder = new ChatRightLiveRoomViewHolder(itemView, mRepository, mListener);
                break;
            // Reached by TYPE_OTHER (100) and by any other value not listed. These use the left
            // text layout with ChatOtherViewHolder, so every path assigns a holder and null is
            // never returned.
            default:
                itemView = inflater.inflate(R.layout.item_chat_message_left_text_layout, parent, false);
                holder = new ChatOtherViewHolder(itemView, mRepository, mListener);
                break;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(ChatMessageViewHolder holder, int position) {
        IMMessage message = getItem(position);
        holder.updateInfo(message);
        holder.bindData(position, message);
        // setTime gets either the message's own timestamp or 0, chosen by getItemTime from this
        // message and the one at the next position.
        holder.setTime(getItemTime(position, message.getTime()));
    }

    /**
     * Returns 0 when this message is less than TIME_DURATION newer than the message at the next
     * position, and its own time otherwise. For times 1,000,000 and 950,000 the difference is
     * 50,000 < 120,000, so the result is 0. With the next message at 800,000 the difference is
     * 200,000 and the time is kept. A next message with a later time gives a negative difference
     * and also 0.
     */
    private long getItemTime(int position, long timestamp) {
        int nextPos = position + 1;
        // The last (oldest) position always keeps its time, as it has no next item. The same check
        // keeps getItem(nextPos) in bounds.
        if (nextPos >= getItemCount()) {
            return timestamp;
        }
        long nextTimestamp = getItem(nextPos).getTime();
        if (timestamp - nextTimestamp < TIME_DURATION) {
            return 0;
        }
        return timestamp;
    }

    /**
     * Reads straight through to the repository on every call and keeps no copy, so positions
     * always reflect what the repository holds at that moment.
     */
    public IMMessage getItem(int position) {
        return mRepository.getMessageItem(position);
    }

    /**
     * Also the bound that getItemTime checks before looking up the neighbouring message.
     */
    @Override
    public int getItemCount() {
        return mRepository.getMessageCount();
    }

}
