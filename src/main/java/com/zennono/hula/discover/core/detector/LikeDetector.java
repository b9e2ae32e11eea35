package com.zennono.hula.discover.core.detector;

/**
 * The first page of likes (88, GetLikeRespData).
 */
public class LikeDetector extends Detector {

    public LikeDetector(String dynamicId, int start, int type) {
        super(dynamicId, start, type);
    }

    @Override
    byte getCode() {
        return (byte) 88;
    }
}
