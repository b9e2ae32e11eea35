package com.zennono.hula.discover.core.detector;

/**
 * The first page of comments (82, GetCommentRespData).
 */
public class CommentDetector extends Detector {

    public CommentDetector(String dynamicId, int start, int type) {
        super(dynamicId, start, type);
    }

    @Override
    byte getCode() {
        return (byte) 82;
    }
}
