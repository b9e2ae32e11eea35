/*
 * Builds and edits the flat row list for one post's detail screen. The list has a content row and
 * an interact row, then a comment group made of a title row, comment rows and, after the last
 * page, an ending row. setGamePosts clears the list, so it must run before comments are added.
 * insertComments and appendComments place new comment rows after the title or after the first
 * comment row. The delete, lookup and time helpers search that group by group id and view type,
 * and onCreateViewHolder builds a holder from each row's view type.
 */
package com.zennono.hula.lobby.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennono.hula.core.data.CommentData;
import com.zennono.hula.core.data.CommentListData;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.ui.base.BaseViewAdapter;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.base.ViewData;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.lobby.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GamePostsAdapter extends BaseViewAdapter<BaseViewHolder<ViewData>> {

    public GamePostsAdapter(Context context, SimpleViewListener listener) {
        super(context, listener);
    }

    /**
     * Resets the list to exactly two rows that both hold the same post object, so the content and
     * interact rows read from one source.
     */
    public void setGamePosts(Dynamic posts) {
        clearList();
        addItem(new ViewData<>(posts, GamePosts.VIEW_TYPE_CONTENT, GamePosts.GROUP_CONTENT));
        addItem(new ViewData<>(posts, GamePosts.VIEW_TYPE_INTERACT, GamePosts.GROUP_INTERACT));
    }

    /**
     * Swaps the data in the existing interact row only; when no such row exists, for example
     * before setGamePosts, nothing is added.
     */
    public void updateInteract(Dynamic posts) {
        ViewData<Dynamic> data = findItem(GamePosts.GROUP_INTERACT, GamePosts.VIEW_TYPE_INTERACT);
        if (data != null) {
            data.setData(posts);
        }
    }

    /**
     * Replaces the post held by the comment title row so its count text can follow the new post; a
     * list with no title row is left unchanged.
     */
    public void updateComment(Dynamic posts) {
        ViewData<Dynamic> data = findItem(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_TITLE);
        if (data != null) {
            data.setData(posts);
        }
    }

    /**
     * With two or more comment rows, removes the first comment row whose cid matches. With one or
     * none, drops the whole comment group, title and ending rows included, so deleting the last
     * comment clears the section whatever cid was passed.
     */
    public void deleteComment(String cid) {
        int count = getItemCount(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_CONTENT);
        if (count > 1) {
            // Matching is by view type and cid, and the loop stops at the first hit, so a
            // duplicate cid leaves later rows in place.
            Iterator<ViewData> iterator = mDataList.iterator();
            while (iterator.hasNext()) {
                ViewData data = iterator.next();
                if (data.getType() == GamePosts.VIEW_TYPE_COMMENT_CONTENT) {
                    CommentData comment = (CommentData) data.getData();
                    if (comment != null && StringUtils.equals(comment.getCid(), cid)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        } else {
            deleteGroup(GamePosts.GROUP_COMMENT);
        }
    }

    /**
     * Returns the adapter position of the first comment row in the comment group with this cid, or
     * -1 when none matches.
     */
    public int getCommentIndex(String cid) {
        int size = mDataList.size();
        for (int i = 0; i < size; i++) {
            ViewData data = mDataList.get(i);
            if (data.getType() == GamePosts.VIEW_TYPE_COMMENT_CONTENT && StringUtils.equals(GamePosts.GROUP_COMMENT, data.getGroupId())) {
                CommentData commentData = (CommentData) data.getData();
                if (commentData != null && StringUtils.equals(commentData.getCid(), cid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Reads the time of the first comment row found in the group; returns 0 when there is no
     * comment row or its data is null.
     */
    public double getFirstCommentTime() {
        ViewData<CommentData> data = findItem(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_CONTENT);
        if (data != null) {
            CommentData comment = data.getData();
            if (comment != null) {
                return comment.getTime();
            }
        }
        return 0D;
    }

    /**
     * Same as getFirstCommentTime, but reads the last comment row in the group.
     */
    public double getLastCommentTime() {
        ViewData<CommentData> data = findLastItem(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_CONTENT);
        if (data != null) {
            CommentData comment = data.getData();
            if (comment != null) {
                return comment.getTime();
            }
        }
        return 0D;
    }

    public CommentData getFirstComment() {
        ViewData<CommentData> data = findItem(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_CONTENT);
        if (data != null) {
            CommentData comment = data.getData();
            if (comment != null) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Adds one page of comments directly under the title row; a null or empty list changes
     * nothing. When the page's last flag is false, the comment group is rebuilt first, dropping
     * old comments and any ending row. When it is true, existing rows stay and the new ones go
     * above them.
     */
    public void insertComments(Dynamic posts, CommentListData data) {
        List<CommentData> comments = data.getCommentList();
        if (comments != null && !comments.isEmpty()) {
            if (data.isLastFlag()) {
                if (!contains(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_TITLE)) {
                    addItem(new ViewData<>(posts, GamePosts.VIEW_TYPE_COMMENT_TITLE, GamePosts.GROUP_COMMENT));
                }
            } else {
                deleteGroup(GamePosts.GROUP_COMMENT);
                addItem(new ViewData<>(posts, GamePosts.VIEW_TYPE_COMMENT_TITLE, GamePosts.GROUP_COMMENT));
            }
            // New rows go at the title index plus one. With content at 0, interact at 1 and the
            // title at 2, the first new comment lands at position 3.
            int index = findIndex(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_TITLE);
            if (index >= 0 && index < getItemCount()) {
                List<ViewData> viewList = new ArrayList<>();
                for (CommentData item : comments) {
                    viewList.add(new ViewData<>(item, GamePosts.VIEW_TYPE_COMMENT_CONTENT, GamePosts.GROUP_COMMENT));
                }
                addList(index + 1, viewList);
            }
        }
    }

    /**
     * Adds a page of comments and creates the title row if it is missing. Rows go right after the
     * first existing comment row, or after the title when there are none. For [content, interact,
     * title, c1, c2], new rows start at position 4, between c1 and c2.
     */
    public void appendComments(Dynamic posts, CommentListData data) {
        List<CommentData> comments = data.getCommentList();
        if (comments != null && !comments.isEmpty()) {
            if (!contains(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_TITLE)) {
                addItem(new ViewData<>(posts, GamePosts.VIEW_TYPE_COMMENT_TITLE, GamePosts.GROUP_COMMENT));
            }
            int index = findIndex(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_CONTENT);
            if (index < 0) {
                index = findIndex(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_TITLE);
            }
            if (index >= 0 && index < getItemCount()) {
                List<ViewData> viewList = new ArrayList<>();
                for (CommentData item : comments) {
                    viewList.add(new ViewData<>(item, GamePosts.VIEW_TYPE_COMMENT_CONTENT, GamePosts.GROUP_COMMENT));
                }
                addList(index + 1, viewList);
            }

            // On the last page, adds one ending row; the contains check keeps a second ending row
            // out when several last pages arrive.
            if (data.isLastFlag() && !contains(GamePosts.GROUP_COMMENT, GamePosts.VIEW_TYPE_COMMENT_ENDING)) {
                addItem(new ViewData<>(null, GamePosts.VIEW_TYPE_COMMENT_ENDING, GamePosts.GROUP_COMMENT));
            }
        }
    }

    @Override
    public BaseViewHolder<ViewData> onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each view type maps to one layout and holder class, and every holder gets the adapter's
        // listener, so all row actions reach the same receiver.
        switch (viewType) {
            case GamePosts.VIEW_TYPE_CONTENT: {
                View itemView = inflater.inflate(R.layout.item_game_posts_content_layout, parent, false);
                holder = new PostsContentViewHolder(itemView, mListener);
                break;
            }
            case GamePosts.VIEW_TYPE_INTERACT: {
                View itemView = inflater.inflate(R.layout.item_game_posts_interact_layout, parent, false);
                holder = new PostsInteractViewHolder(itemView, mListener);
                break;
            }
            case GamePosts.VIEW_TYPE_COMMENT_TITLE: {
                View itemView = inflater.inflate(R.layout.item_game_posts_comment_title_layout, parent, false);
                holder = new PostsCommentTitleViewHolder(itemView, mListener);
                break;
            }
            case GamePosts.VIEW_TYPE_COMMENT_CONTENT: {
                View itemView = inflater.inflate(R.layout.item_game_posts_comment_content_layout, parent, false);
                holder = new PostsCommentContentViewHolder(itemView, mListener);
                break;
            }
            case GamePosts.VIEW_TYPE_COMMENT_ENDING: {
                View itemView = inflater.inflate(R.layout.item_game_posts_comment_ending_layout, parent, false);
                holder = new PostsCommentEndViewHolder(itemView, mListener);
                break;
            }
        }
        return (BaseViewHolder<ViewData>) holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<ViewData> holder, int position) {
        // Passes the whole row, not just its payload, so each holder unpacks its own data type
        // with getData.
        holder.bind(getItem(position), position);
    }
}
