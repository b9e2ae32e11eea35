/*
 * Adapts a chat IMMessage into MediaInfo by copying its URL and its content as source, plus
 * duration and image size when an IMExtendM extension exists. It also carries a caller-set time
 * string and title flag.
 */
package com.zennono.hula.message.item;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.model.IMExtendM;
import com.zennono.hula.core.db.model.IMMessage;

public class MediaRecord extends MediaInfo {
    private static final long serialVersionUID = 8234096491009291316L;

    private IMMessage message;
    private String time;
    private boolean title;


    public MediaRecord() {

    }

    /**
     * The message must be non-null. Content type 5 maps to media type 1 and type 3 to type 2; for
     * any other type setType is not called.
     */
    public MediaRecord(IMMessage message) {
        super();
        this.message = message;

        setUrl(this.message.getUrl());
        setSource(this.message.getContent());
        IMExtendM extend = message.getIMExtend(IMExtendM.class);
        if (extend != null) {
            setDuration(extend.getDuration());
            setWidth(extend.getImageWidth());
            setHeight(extend.getImageHeight());
        }

        // 设置类型
        if (this.message.getContentType() == 5) {
            setType(1);

        } else if (this.message.getContentType() == 3) {
            setType(2);
        }

    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Null when no message is set, such as after the no-argument constructor.
     */
    public String getMoId() {
        return this.message == null ? null : this.message.getMoid();
    }

    public IMMessage getMessage() {
        return this.message;
    }

    /**
     * Only replaces the reference; the URL, source, size and type copied by the constructor are
     * not refreshed.
     */
    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
