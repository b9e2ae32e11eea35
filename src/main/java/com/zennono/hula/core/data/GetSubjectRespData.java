package com.zennono.hula.core.data;

import com.zennono.hula.core.db.model.Subject;

import org.json.JSONObject;

/**
 * One topic: {subject}. A subject is {tid, title, content, image, desc, extend, icon, index,
 * posts, time, state}.
 */
public class GetSubjectRespData extends BaseRespData {

    private Subject mSubject;

    /**
     * Null when the reply has no subject.
     */
    public Subject getSubject() {
        return mSubject;
    }

    @Override
    protected void onParse(JSONObject json) {
        JSONObject subject = json.optJSONObject("subject");
        if (subject != null) {
            mSubject = parseSubject(subject);
        }
    }

    static Subject parseSubject(JSONObject json) {
        Subject subject = new Subject();
        subject.setTid(json.optString("tid"));
        subject.setTitle(json.optString("title"));
        subject.setContent(json.optString("content"));
        subject.setImage(json.optString("image"));
        subject.setDesc(json.optString("desc"));
        subject.setExtend(json.optString("extend"));
        subject.setIcon(json.optString("icon"));
        subject.setIndex(json.optInt("index"));
        subject.setPosts(json.optInt("posts"));
        subject.setTime(json.optLong("time"));
        subject.setState(json.optInt("state"));
        return subject;
    }

}
