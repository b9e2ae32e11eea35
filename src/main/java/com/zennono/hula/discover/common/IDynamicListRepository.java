package com.zennono.hula.discover.common;

import com.zennono.hula.core.api2.HttpReceiver;

/**
 * The server calls of a dynamic list. Page bounds: start > 0 gives items older than start, end > 0
 * items from end on (newer); both 0 the newest page.
 */
public interface IDynamicListRepository {

    /** A page of the list older than time; 0 for the first page. */
    void getDynamicList(HttpReceiver receiver, double time);

    void addComment(HttpReceiver receiver, String dynamicId, String topicId, String replyId, int target, String content);

    void deleteDynamic(HttpReceiver receiver, String dynamicId);

    void deleteComment(HttpReceiver receiver, String dynamicId, String commentId);

    void getCommentList(HttpReceiver receiver, double start, double end, String dynamicId);

    /** Likes, or takes the like back when given already. */
    void likeDynamic(HttpReceiver receiver, String dynamicId);

    void getLikeList(HttpReceiver receiver, double start, double end, String dynamicId);
}
