/*
 * Holds one saved group entry read from JSON and derives display data from its icon field, a JSON
 * array of uids. updateIcon looks up each uid in the user cache, collecting avatar URLs and
 * joining cached user names into defaultName. getName falls back to that joined name when no name
 * is set, so it returns null until updateIcon has run at least once.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.cache.Cache;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.cache.UserRepository;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 组局保存表对应的实体
 */
public class SavedGroup {
	
	
	/**
	 * 生成该组局的唯一id
	 */
	private String gid;
	/**
	 * 组局头像：uid组合（数组）
	 */
	private String icon;
	/**
	 * 组局名称
	 */
	private String name;
	/**
	 * 当前uid对该组局的权限
	 */
	private int right;
	
	
	/**
	 * 根据icon动态获取的用户名
	 */
	private String defaultName;
	/**
	 * Avatar URLs from the last updateIcon call, one slot per uid in icon order; slots stay null
	 * for uids that were not cached.
	 */
	private String[] array;

	public SavedGroup() {
		
	}
	public SavedGroup(JSONObject savedGroup) {
		if(savedGroup != null){
			this.gid = savedGroup.optString("gid");
			this.icon = savedGroup.optString("icon");
			this.name = savedGroup.optString("name");
			this.right = savedGroup.optInt("right");
		}
	}


	/**
	 * @return the gid
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * @param gid the gid to set
	 */
	public void setGid(String gid) {
		this.gid = gid;
	}
	
	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	

	/**
	 * @return the right
	 */
	public int getRight() {
		return right;
	}

	/**
	 * @param right the right to set
	 */
	public void setRight(int right) {
		this.right = right;
	}

	/**
	 * A null icon gives an empty array, so updateIcon then returns an empty array and an empty
	 * defaultName.
	 */
	private JSONArray getIconArray() {
		return icon == null ? new JSONArray(): JsonUtils.toJsonArr(icon);
	}
	/**
	 * Example: icon "[11,22]" with user 11 cached and 22 not gives [avatar of 11, null] and a
	 * defaultName of only 11's name, and requests a cache update for 22; calling again once 22 is
	 * cached fills both.
	 */
	public String[] updateIcon() {
		defaultName = "";
		array = null;
		final JSONArray uids = getIconArray();
		if(uids != null) {
			final UserRepository repo = Cache.getUserRepository();
			array = new String[uids.length()];
			for (int i = 0, ii = uids.length(); i < ii; i++) {
				// optInt yields 0 for entries that are not numbers.
				int uid = uids.optInt(i);
				UserObject user = repo.get(uid);
				if(user == null) {
					repo.update(uid);
				} else {
					array[i] = user.getAvatarUrl();
					setGroupName(Users.getName(user));
				}
			}
		}
		return array;
	}
	private void setGroupName(String name) {
		// The separator is added only between names, so none leads or trails.
		if(defaultName.length() > 0) {
			defaultName += "、";
		}
		defaultName += name;
	}
	public String getName() {
		return StringUtils.isNullOrEmpty(name) ? defaultName : name;
	}
}
