package com.zennono.hula.discover.common;

import android.graphics.Rect;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.ui.base.BaseViewAdapter;

/**
 * The list screen of a dynamic list: rows, swipe, dialogs and the comment panel.
 */
public interface IDynamicListViewModel {

    void onCreate();

    void setPresenter(IDynamicListPresenter presenter);

    void setAdapter(BaseViewAdapter adapter);

    void swipeFinish();

    void showDeleteDialog(String dynamicId);

    void showDynamicMenuDialog(Dynamic dynamic);

    void showCommentMenuDialog(CommentData data);

    void showCommentPanel(String dynamicId, String topicId, String replyId, int targetUserId, String targetNick);

    void scrollToPosition(int position);

    /** True when an open panel was closed. */
    boolean hideCommentPanel();

    /** Closes the panel when it belongs to this dynamic. */
    void closeCommentPanel(String dynamicId);

    void showPromptDialog(int content);

    void showConfirmDialog(String tips, Rect location, Item item, Dynamic dynamic);

    void sendFlower(Rect location);

    void onDestroy();
}
