/*
 * Holds the description of one item to be shared: its content type and subclass codes, the sharing
 * user, title, game id, optional dynamic and IM extensions, a list of messages, text content, a
 * list of media and an arbitrary payload object. The int constants for share ways, results, types
 * and subclasses sit alongside the fields, but no setter checks values against them. The message
 * and media lists can be replaced whole or reset to a single entry, and the media accessors read
 * only the first entry.
 */
package com.zennono.hula.core.bean;

import com.zennono.hula.core.db.model.DyExtend;
import com.zennono.hula.core.db.model.IMExtend;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShareInfo implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the field layout remains compatible.
     */
    private static final long serialVersionUID = -1269239393536528727L;
    /**
     * Share-way codes 1 to 5; nothing in this class reads them.
     */
    public static final int SHARE_WAY_HULA = 1;
    public static final int SHARE_WAY_MOMENTS = 2;
    public static final int SHARE_WAY_PLAZA = 3;
    public static final int SHARE_WAY_FACEBOOK = 4;
    public static final int SHARE_WAY_MESSAGER = 5;

    /**
     * Result codes: canceled is -1, error is 0 and ok is 1.
     */
    public static final int RESULT_CANCELED = -1;
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_OK = 1;

    /**
     * Content type codes; message jumps to 10, leaving 5 to 9 unused here.
     */
    public static final int TYPE_NAME_CARD = 1;
    public static final int TYPE_LINK = 2;
    public static final int TYPE_IMAGE = 3;
    public static final int TYPE_VIDEO = 4;
    public static final int TYPE_MESSAGE = 10;

    /**
     * Subclass codes start at 0, so a subclass field that was never set (int default 0) reads the
     * same as SUBCLASS_DYNAMIC.
     */
    public static final int SUBCLASS_DYNAMIC = 0;
    public static final int SUBCLASS_GAME = 1;
    public static final int SUBCLASS_ROOM = 2;
    public static final int SUBCLASS_URL = 3;
    public static final int SUBCLASS_ADVERTISING = 4;

    private String id;
    /**
     * Only its emptiness matters to isForward; the text itself is just stored and returned.
     */
    private String forward;
    private int type;
    private int subclass;
    private int userId;
    private String title;
    private int gameId;
    private DyExtend extend1;
    private IMExtend extend2;
    private List<IMMessage> messages;
    private String content;
    private ArrayList<MediaInfo> mediaList;
    /**
     * Serializing this holder succeeds only if this field and the other reference fields hold
     * serializable values at that time.
     */
    private Object object;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubclass() {
        return subclass;
    }

    public void setSubclass(int subclass) {
        this.subclass = subclass;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public DyExtend getDyExtend() {
        return extend1;
    }

    public void setDyExtend(DyExtend dyExtend) {
        this.extend1 = dyExtend;

    }
    public IMExtend getIMExtend() {
        return extend2;
    }

    public void setIMExtend(IMExtend imExtend) {
        this.extend2 = imExtend;

    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    /**
     * The given list is stored by reference, so a later setMessage clears and refills the caller's
     * own list.
     */
    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
    }
    /**
     * Leaves exactly one message in the list, creating the list if none exists yet.
     */
    public void setMessage(IMMessage message) {
        if (messages == null) {
            messages = new ArrayList<>();
        } else {
            messages.clear();
        }
        messages.add(message);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<MediaInfo> getMediaList() {
        return mediaList;
    }

    /**
     * Stored by reference; resetMediaList and setMediaInfo later clear this same list.
     */
    public void setMediaList(ArrayList<MediaInfo> list) {
        mediaList = list;
    }

    /**
     * Afterwards the list is non-null and empty, which is the state addMediaInfo needs.
     */
    public void resetMediaList() {
        if (mediaList != null) {
            mediaList.clear();
        } else {
            mediaList = new ArrayList<>();
        }
    }

    /**
     * Precondition: the list must already exist (via setMediaList, resetMediaList or
     * setMediaInfo), otherwise add throws NullPointerException.
     */
    public void addMediaInfo(MediaInfo info) {
        mediaList.add(info);
    }

    /**
     * Replaces any existing media with this single entry.
     */
    public void setMediaInfo(MediaInfo info) {
        resetMediaList();
        mediaList.add(info);
    }

    public String getMediaFile() {
        MediaInfo info = getMediaInfo();
        return info != null ? info.getFile() : null;
    }

    public String getMediaUrl() {
        MediaInfo info = getMediaInfo();
        return info != null ? info.getUrl() : null;
    }

    /**
     * Returns the first entry, or null when the list is null or empty; getMediaFile and
     * getMediaUrl return null in those same cases.
     */
    public MediaInfo getMediaInfo() {
        if (mediaList != null && !mediaList.isEmpty()) {
            return mediaList.get(0);
        }
        return null;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * True unless StringUtils.isEmpty reports the forward text as empty.
     */
    public boolean isForward() {
        return !StringUtils.isEmpty(forward);
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getForward() {
        return forward;
    }
}
