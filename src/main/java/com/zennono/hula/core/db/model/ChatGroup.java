package com.zennono.hula.core.db.model;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.CacheObject;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat group record. gid, icon, name, owner, type and memberCount come from storage or JSON;
 * iconArr and defaultName are only filled by update().
 */
public class ChatGroup extends DBModel implements CacheObject {
	private static final long serialVersionUID = 2572712393370444164L;
	public static final int STATE_ACTIVE = 0;
	public static final int STATE_DELETED = 1;
	public static final int STATE_EXITED = 2;
	public static final int STATE_INACTIVE = -1;
	public static final int TYPE_GENERAL = 1;
	public static final int TYPE_FANTASY = 2;
	/**
	 * defaultName is rebuilt by update() from the cached members' names joined with "、", and stays
	 * null until update() runs.
	 */
	private String gid, icon, name, defaultName;// defaultName as a substitution of name
	private int type, owner, state, memberCount;
	// cached
	private boolean complete;// indicate whether all members of icon are synchronized
	private String[] iconArr;//cache icon avatars

	public ChatGroup() {
	}

	public ChatGroup(String gid) {
		this.gid = gid;
	}

	public ChatGroup(JSONObject json) {
		setGid(json.optString("gid"));
		setIcon(json.optString("icon"));
		setName(json.optString("name"));
		// The owner id is read from the "guid" key, not "owner".
		setOwner(json.optInt("guid"));
		setType(json.optInt("type"));
		setMemberCount(json.optInt("memberCount"));
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getOwner() {
		return owner;
	}

	public void setOwner(int owner) {
		this.owner = owner;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDefaultName() {
		return defaultName;
	}

	/**
	 * Appends one member name, using "、" as the separator once defaultName is non-empty. For
	 * example, "A" then "B" gives "A、B". defaultName must be non-null, which update() ensures by
	 * resetting it to "" first.
	 */
	private void setGroupName(String nickname) {
		if (this.defaultName.length() > 0) {
			this.defaultName += "、";
		}
		this.defaultName += nickname;
	}

	public String getGroupName() {
		// An empty or null name falls back to the generated member list, which is null before the
		// first update().
		return StringUtils.isEmpty(name) ? this.defaultName : name;
	}

	/**
	 * Null until update() parses icon. Slots for members missing from the user cache are null.
	 */
	public String[] getGroupIcon() {
		return iconArr;
	}

	/**
	 * update group details in the model, if there is not any icon in the model, there will not be any group icon and
	 * group name.
	 * Members missing from the user cache are requested from the user repository.
	 */
	public void update() {
		update(true);
	}

	/**
	 * update group details in the model, if there is not any icon in the model, there will not be any group icon and
	 * group name.
	 * @param fetch whether members missing from the user cache are requested from the user repository
	 */
	public void update(boolean fetch) {
		// Once a pass has found every member cached, later calls return at once. setIcon does not
		// clear this flag.
		if (complete)
			return;
		complete = true;// assume all user details are valid
		// Reset so that a repeated pass does not append the same names twice.
		this.defaultName = "";
		// icon holds a JSON array of member guids. When it does not parse, iconArr keeps its
		// previous value and the generated name stays empty.
		JSONArray JSArray = JsonUtils.toJsonArr(icon);
		if (JSArray != null) {
			UserRepository userRepository = Cache.getUserRepository();
			iconArr = new String[JSArray.length()];
			for (int i = 0, len = JSArray.length(); i < len; i++) {
				final int guid = JSArray.optInt(i);
				UserObject userObject = userRepository.get(guid);
				if (userObject == null) {// if user is not in cache
					complete = false;// mark the icon as incomplete
					if (fetch) {
						// A member fetched here is not seen in this pass. Because complete is
						// false, the next update() retries the lookup.
						userRepository.update(guid);
					}
				} else {
					iconArr[i] = userObject.getAvatarUrl();
					setGroupName(Users.getName(userObject));
				}
			}
		}
	}
}
