/*
 * Holds a serializable page of likes keyed by did, parsed from JSON and then edited in place.
 * parse fills it from a response; updateOf, insertOf and appendOf merge another parsed page into
 * it, and addLike and removeLike change single entries locally. Of the merge methods, only
 * updateOf and appendOf copy lastFlag.
 */
package com.zennono.hula.core.data;

import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeListData implements Serializable {

    private static final long     serialVersionUID = -1452600096384718278L;
    private              String   did;
    private              boolean  lastFlag;
    private              List<LikeData> list;

    public LikeListData parse(String params) {
        if (!StringUtils.isEmpty(params)) {
            JSONObject json = JsonUtils.toJsonObj(params);
            parse(json);
        }
        return this;
    }

    /**
     * Overwrites did and lastFlag from the object but replaces list only when a "list" array is
     * present; a null object leaves everything unchanged, which is also what parse(String) gets
     * for unparsable text.
     */
    public LikeListData parse(JSONObject json) {
        if (json != null) {
            this.did = json.optString("did");
            this.lastFlag = json.optBoolean("lastFlag");
            JSONArray array = json.optJSONArray("list");
            if (array != null) {
                list = new ArrayList<LikeData>();
                for (int i = 0, size = array.length(); i < size; i++) {
                    JSONObject o = array.optJSONObject(i);
                    list.add(new LikeData(o));
                }
            }
        }
        return this;
    }

    public void removeLike(int uid) {
        if (list != null) {
            for (LikeData like : list) {
                if (like.getUid() == uid) {
                    // The break after removing is required: continuing the for-each over a
                    // modified ArrayList would throw ConcurrentModificationException. Only the
                    // first match is removed.
                    list.remove(like);
                    break;
                }
            }
        }
    }

    /**
     * Puts an entry holding just the uid at the front; nothing happens when no list exists yet.
     */
    public void addLike(int uid) {
        if (list != null) {
            LikeData like = new LikeData();
            like.setUid(uid);
            list.add(0, like);
        }
    }

    public void updateOf(LikeListData data) {
        setLastFlag(data.isLastFlag());
        List<LikeData> datas = data.getList();
        // An empty or missing incoming list keeps the current entries, though lastFlag is still
        // taken over.
        if (datas != null && !datas.isEmpty()) {
            if (this.list == null) {
                this.list = new ArrayList<LikeData>(datas);
            } else {
                this.list.clear();
                this.list.addAll(datas);
            }
        }
    }

    /**
     * Prepends the other page's entries and leaves lastFlag untouched.
     */
    public void insertOf(LikeListData data) {
        if (data != null) {
            List<LikeData> datas = data.getList();
            if (datas != null && !datas.isEmpty()) {
                if (this.list == null) {
                    this.list = new ArrayList<LikeData>(datas);
                } else {
                    this.list.addAll(0, datas);
                }
            }
        }
    }

    /**
     * A null page is taken as the end, setting lastFlag to true.
     */
    public void appendOf(LikeListData data) {
        if (data != null) {
            setLastFlag(data.isLastFlag());
            List<LikeData> datas = data.getList();
            if (datas != null && !datas.isEmpty()) {
                if (this.list == null) {
                    // A new ArrayList is made so later edits here do not change the other page's
                    // list.
                    this.list = new ArrayList<LikeData>(datas);
                } else {
                    this.list.addAll(datas);
                }
            }
        } else {
            setLastFlag(true);
        }
    }

    public int getSize() {
        return list == null ? 0 : list.size();
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public List<LikeData> getList() {
        return list;
    }

    public void setList(List<LikeData> list) {
        this.list = list;
    }

    public boolean isLastFlag() {
        return lastFlag;
    }

    public void setLastFlag(boolean lastFlag) {
        this.lastFlag = lastFlag;
    }
}
