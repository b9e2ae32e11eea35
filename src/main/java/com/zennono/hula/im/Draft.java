/*
 * Keeps unsent message text per conversation ID in one process-wide map, reached through
 * getInstance, whose holder class creates the single instance on first use.
 */
package com.zennono.hula.im;

import com.zennono.hula.core.utils.StringUtils;

import java.util.HashMap;

/**
 * Draft唯一实例，保留会话未发送内容
 */
public class Draft {

    private static class Holder {
        private static final Draft INSTANCE = new Draft();
    }

    public static Draft getInstance() {
        return Draft.Holder.INSTANCE;
    }

    /**
     * Only non-empty drafts are stored, so contains is true exactly when get returns non-null
     * text.
     */
    private HashMap<String, CharSequence> mDraftMap;

    private Draft() {
        mDraftMap = new HashMap<>();
    }

    /**
     * 保留一个会话未发送内容，会话Id为这个conversationId，草稿内容为draftText
     */
    public void updateDraft(String conversationId, CharSequence draftText) {
        if (StringUtils.isNullOrEmpty(conversationId)) {
            return;
        }
        // Setting null or empty text deletes the stored draft instead of saving an empty one.
        if (draftText == null || StringUtils.isEmpty(draftText.toString())) {
            // 移除草稿内容
            if (mDraftMap.containsKey(conversationId)) {
                mDraftMap.remove(conversationId);
            }
        } else {
            // 添加或替换草稿内容
            mDraftMap.put(conversationId, draftText);
        }
    }

    /**
     * 移除草稿内容
     */
    public void remove(String conversationId) {
        // Works like updateDraft with empty text, and ignores IDs that StringUtils.isNullOrEmpty
        // rejects.
        if (StringUtils.isNullOrEmpty(conversationId)) {
            return;
        }
        if (mDraftMap.containsKey(conversationId)) {
            mDraftMap.remove(conversationId);
        }
    }

    /**
     * 是否包含草稿
     */
    public boolean contains(String conversationId) {
        return mDraftMap.containsKey(conversationId);
    }

    /**
     * 通过conversationId获取对应草稿内容
     */
    public CharSequence get(String conversationId) {
        // Returns null when no draft exists for the ID.
        if (mDraftMap.containsKey(conversationId)) {
            return mDraftMap.get(conversationId);
        }
        return null;
    }

    /**
     * 清空所有草稿数据
     */
    public void clear() {
        if (mDraftMap != null) {
            mDraftMap.clear();
        }
    }
}
