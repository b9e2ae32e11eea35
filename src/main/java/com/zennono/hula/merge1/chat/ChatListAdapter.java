/*
 * Keeps the chat list for the current user, built from the chat rows that IMChatDBManager returns.
 * The list can hold one header row (type 0, group "header") and one row per chat (type 1, grouped
 * by chat id). mChatMap tracks which chat ids are listed, so every path that clears chat rows
 * clears it as well. The update methods change the Chat object inside the matching row in place
 * and never reorder anything, so sortList has to be called for new top or sort-key values to move
 * a row.
 */
package com.zennono.hula.merge1.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.model.Chat;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.merge1.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatListAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {
    /**
     * Maps chat id to chat type, but only the keys are read: addChat uses them to refuse a chat
     * that is already listed.
     */
    private Map<String, Integer> mChatMap = new HashMap<>();

    public ChatListAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    public void initData() {
        mChatMap.clear();

        // Clears every row, header included, so setHeader has to be called again after initData to
        // get the header back.
        mDataList.clear();
        loadPage();

        sortList();
    }

    public void setHeader(Object object) {
        // Looks the header up by group "header" and type 0, so a second call replaces the data
        // instead of adding a second header.
        ViewData viewData = findItem("header", 0);
        if (viewData == null) {
            viewData = new ViewData();
            viewData.setViewType(0);
            viewData.setGroupId("header");
            viewData.setData(object);

            mDataList.add(0, viewData);
        } else {
            viewData.setData(object);
        }
    }

    private void loadPage() {
        List<Chat> dataList = IMChatDBManager.getInstance().getList(AppData.getUid());
        if (dataList != null && !dataList.isEmpty()) {
            for (Chat item : dataList) {
                mChatMap.put(item.getChatId(), item.getChatType());
                // The chat id string becomes the row's group id, which is what findItem and
                // deleteGroup match on later.
                mDataList.add(new ViewData(item, 1, String.valueOf(item.getChatId())));
            }
        }
    }

    public void updateList() {
        mChatMap.clear();
        // Unlike initData, only rows of type 1 are cleared here, so an existing header row stays
        // in place.
        clearList(1);

        loadPage();

        sortList();
    }

    public void sortList() {
        // Type comes first, so the header (0) sorts before the chats (1). Two regular chats sort
        // by higher top first, then by higher sortKey. Any other pair compares ranks from
        // getChatType. For example, a type 3 chat (rank 1) sorts ahead of a type 1 chat (rank 3).
        // Collections.sort is stable, so equal ranks keep their current order.
        Collections.sort(mDataList, (t1, t2) -> {
            if (t1 != null && t2 != null) {
                if (t1.getType() != t2.getType()) {
                    return Integer.compare(t1.getType(), t2.getType());
                }

                // Both rows share one type at this point, and since there is only one header, that
                // type is 1 and the data is a Chat.
                Chat item1 = (Chat) t1.getData();
                Chat item2 = (Chat) t2.getData();

                if (isChatType(item1.getChatType()) && isChatType(item2.getChatType())) {
                    if (item1.getTop() != item2.getTop()) {
                        return Long.compare(item2.getTop(), item1.getTop());
                    } else {
                        return Long.compare(item2.getSortKey(), item1.getSortKey());
                    }
                } else {
                    return Integer.compare(getChatType(item1), getChatType(item2));
                }
            }

            return 0;
        });
    }

    // Sort rank for chats that are not of a regular chat type
    private int getChatType(Chat item) {
        // Lower ranks sort first. Regular chat types -1, 1 and 2 also fall to rank 3 when they are
        // compared against a special type.
        switch (item.getChatType()) {
            case 3:
                return 1;
            case 9:
                return 2;
            case -1:
            default:
                return 3;
        }
    }

    public void addChat(String chatId) {
        // A chat id that is already listed is ignored, even when its data has changed.
        if (!mChatMap.containsKey(chatId)) {
            Chat item = IMChatDBManager.getInstance().getItem(AppData.getUid(), chatId);
            if (item != null) {
                mChatMap.put(chatId, item.getChatType());
                // Index 0 puts the new row ahead of any header until sortList runs again.
                addItem(0, new ViewData(item, 1, chatId));
            }
        }
    }

    public void removeChat(String chatId) {
        if (!StringUtils.isEmpty(chatId)) {
            mChatMap.remove(chatId);
            deleteGroup(chatId, 1);
        }
    }

    public void clearChat() {
        mChatMap.clear();
        clearList(1);
    }

    public Chat getChat(int position) {
        // A negative position, such as RecyclerView's NO_POSITION (-1), gives null. Otherwise the
        // row is assumed to hold a Chat.
        if (position >= 0) {
            ViewData viewData = getItem(position);
            return (Chat) viewData.getData();
        }

        return null;
    }

    public void updateUnread(String chatId, String msgId, int unread) {
        if (!StringUtils.isEmpty(chatId)) {
            ViewData viewData = findItem(chatId, 1);
            if (viewData != null) {
                Chat item = (Chat) viewData.getData();
                item.setMoId(msgId);
                item.setUnreadCount(unread);
            }
        }
    }

    public void updateUnread(String chatId, int unread) {
        if (!StringUtils.isEmpty(chatId)) {
            ViewData viewData = findItem(chatId, 1);
            if (viewData != null) {
                Chat item = (Chat) viewData.getData();
                item.setUnreadCount(unread);
            }
        }
    }

    public void updateSortKey(String chatId, String msgId, long sortKey) {
        if (!StringUtils.isEmpty(chatId)) {
            ViewData viewData = findItem(chatId, 1);
            if (viewData != null) {
                Chat item = (Chat) viewData.getData();
                item.setMoId(msgId);
                item.setSortKey(sortKey);
                // The unread count is read back from the database, not taken from the caller.
                item.setUnreadCount(IMChatDBManager.getInstance().getUnreadCount(AppData.getUid(), chatId));
            }
        }
    }

    public void updateTop(String chatId, long top) {
        if (!StringUtils.isEmpty(chatId)) {
            ViewData viewData = findItem(chatId, 1);
            if (viewData != null) {
                Chat item = (Chat) viewData.getData();
                item.setTop(top);
            }
        }
    }

    public void updateMessage(String chatId, String msgId) {
        if (!StringUtils.isEmpty(chatId)) {
            ViewData viewData = findItem(chatId, 1);
            if (viewData != null) {
                Chat item = (Chat) viewData.getData();
                item.setMoId(msgId);
            }
        }
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<ViewData> viewHolder = null;

        View view;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Type 0 gets the header holder, and every other view type gets a chat row.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_chat_header_layout2, parent, false);
            viewHolder = new ChatHeaderViewHolderV3(view, mListener);
        } else {
            view = inflater.inflate(R.layout.item_chat_item_layout, parent, false);
            viewHolder = new ChatItemViewHolder(view, mListener);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        ViewData viewData = getItem(position);
        holder.bind(viewData, position);
    }

    /**
     * Regular chats, the ones ordered by top and then by sortKey inside sortList.
     */
    private boolean isChatType(int chatType) {
        return chatType == -1 || chatType == 1 || chatType == 2;
    }
}
