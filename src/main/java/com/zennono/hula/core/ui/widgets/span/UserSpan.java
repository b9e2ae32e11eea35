package com.zennono.hula.core.ui.widgets.span;

/**
 * Link to a user, e.g. a name in a comment or a system tip. The click listener opens that user.
 */
public class UserSpan extends LinkSpan {

    private final int mUserId;

    public UserSpan(int linkType, int userId, LinkSpanClickListener listener) {
        super(linkType, listener);
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }
}
