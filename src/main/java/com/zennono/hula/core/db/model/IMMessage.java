/*
 * Models one chat message that is read from a JSON object, stored, and written back out as JSON in
 * several shapes. The constructor fills the plain fields, then wraps the body text in an IMContent
 * and the extend text in an IMExtend subclass chosen by contentType, so contentType must be set
 * before extend is parsed. Callers read the extend either as the stored object or converted to a
 * requested subclass through getIMExtend(Class). The serializers differ in which keys they write:
 * toJsonStr writes a short set, while toJsonStr2, toJsonData and toString also write routing
 * fields and the optional member array.
 */
package com.zennono.hula.core.db.model;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM 消息对应的实体
 */
public class IMMessage extends DBModel {
	
	private static final long serialVersionUID = -5215416965101694457L;

	/**
	 * 聊天ID 好友为对方的uid，群组时为群聊的聊天ID
	 */
	private String chatId;
	/**
	 * 发送人的角色类型（普通用户、游戏管理员等）
	 * 0 普通用户
	 * 2 游戏管理员
	 * 3 游戏记录员
	 */
	private int fromType;
	/**
	 * 发起人uid
	 * 可以为 0（系统：游戏管理员、记录员）
	 */
	private int from;
	/**
	 * 接收人的角色类型（普通用户、游戏管理员等）。
	 * 0 普通用户
	 * 1 游戏分组 （多人和观战都是分组）
	 * 2 群聊天组
	 * 3 游戏观战
	 * 5 全体玩家
	 * 6 局内全部对象
	 */
	private int toType;
	/**
	 * 接收人id
	 * toType In (1,2) : gid;
	 * toType In (0,3) : uid;
	 * toType In (5) : 0 
	 */
	private String to;
	/**
	 * 内容类型
	 */
	private int contentType;
	/**
	 * 图片/视频消息的URL
	 * 可能为空
	 */
	private String url;
	/**
	 * 消息发起时间
	 */
	private long time;
	/**
	 * 消息的唯一标识
	 * uuid
	 */
	private String moId;
	/**
	 * 消息个数类型
	 * 0 单人
	 * 1 多人
	 */
	private int msgType;
	/**
	 * 消息样式
	 * 如带标签的用户名、特殊字体等
	 */
	private String style;
	/**
	 * 动画
	 */
	private String animation;
	
	/**
	 * false(未读)
	 * true(已读)
	 */
	private boolean read;
	/**
	 * 0 未读
	 * 1 已读未接受完
	 * 2 已接收
	 */
	private int state;
	/**
	 * 针对toType=2的消息，表示消息发送的目标用户，为uid的数组字符串
	 */
	private String member;

	/**
	 * Body text wrapper, created on the first setContent call, so getContent returns an empty
	 * string until then.
	 */
	private IMContent content;
	/**
	 * Typed wrapper of the extend string; parseExtend picks its class from contentType at the
	 * moment setExtend runs, and it stays null while no non-empty extend has been set.
	 */
	private IMExtend extend;

	public IMMessage() {
		
	}
	public IMMessage(JSONObject msgJson) {
		if(msgJson != null){
			// optString and optInt give an empty string or 0 for missing keys, so every field is
			// filled even from a sparse object.
			this.chatId = msgJson.optString("chatId");
			this.fromType = msgJson.optInt("fromType");
			this.from = msgJson.optInt("from");
			this.toType = msgJson.optInt("toType");
			this.to = msgJson.optString("to");
			this.contentType = msgJson.optInt("contentType");
			this.setContent(msgJson.optString("content"));
			this.url = msgJson.optString("url");
			this.time = msgJson.optLong("time");
			this.moId = msgJson.optString("moid");
			this.msgType = msgJson.optInt("msgType");
			this.style = msgJson.optString("style");
			this.animation = msgJson.optString("animation");
			this.setExtend(msgJson.optString("extend"));
		}
	}
	
	/**
	 * Matches messages by moId only: two null ids count as the same message, one null and one set
	 * do not, and two set ids match when they are equal strings.
	 */
	public boolean isThis(IMMessage msg) {
		if(msg == null) {
			return false;
		}
		
		if(msg.getMoid() == null && moId == null) {
			return true;
		}
		
		if(msg.getMoid() != null && moId != null) {
			return moId.equals(msg.getMoid());
		}
		
		return false;
	}
	

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getToType() {
		return toType;
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	/**
	 * Returns the body text held by the IMContent, or an empty string when no content object
	 * exists, so the serializers never receive null here.
	 */
	public String getContent() {
		if(content == null) {
			return "";
		}
		return content.getExtend();
	}

	public IMContent getIMContent() {
		return content;
	}
	
	public void setIMContent(IMContent content) {
		this.content = content;
	}
	
	/**
	 * Creates the IMContent only the first time and afterwards reuses the same object, replacing
	 * just its text.
	 */
	public void setContent(String content) {
		if(this.content == null) {
			this.content = new IMContent();
		}
		this.content.setExtend(content, false);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getMoid() {
		return moId;
	}

	public void setMoid(String moid) {
		this.moId = moid;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
	
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}
	
	/**
	 * Returns the stored object itself when it already is a T; otherwise builds a new T with its
	 * no-argument constructor and gives it the same raw string. The converted copy is not stored
	 * back, so changes to it do not reach this message. A missing extend, or a class that cannot
	 * be built, yields null, and in the second case the error is printed.
	 */
	public <T extends IMExtend> T getIMExtend(Class<T> clazz) {
		if(extend != null) {
			if(clazz.isInstance(extend)) {
				return (T) extend;
			} else {
				try {
					T ext = clazz.newInstance();
					ext.setExtend(extend.getExtend());
					return ext;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		return null;
	}
	
	public IMExtend getIMExtend() {
		return extend;
	}

	public void setIMExtend(IMExtend ext) {
		this.extend = ext;
	}
	
	public String getExtend(){
		return extend != null ? extend.getExtend() : null;
	}

	/**
	 * Empty input is ignored, leaving any earlier extend object in place rather than clearing it.
	 */
	public void setExtend(String extend) {
		if(!StringUtils.isEmpty(extend)) {
			parseExtend(extend);
		}
	}
	
	/**
	 * Example: contentType 3 builds an IMExtendM, 20 builds an IMExtendD, and an unlisted value
	 * such as 7 builds a plain IMExtend.
	 */
	private void parseExtend(String ext) {
		switch (contentType) {
			case 2:
			case 3:
			case 4:
			case 5:
				extend = new IMExtendM(ext);
				break;
			case 6:
				extend = new IMExtendS(ext);
				break;
			case 10:
				extend = new IMExtendI(ext);
				break;
			case 11:
				extend = new IMExtendN(ext);
				break;
			case 13:
				extend = new IMExtendF(ext);
				break;
			case 17:
				extend = new IMExtendA(ext);
				break;
			case 19:
			case 20:
			case 21:
				extend = new IMExtendD(ext);
				break;
			case 25:
				extend = new IMExtendC(ext);
				break;
			case 26:
				extend = new IMExtendE(ext);
				break;
			default:
				extend = new IMExtend(ext);
				break;
		}
	}
	

	/**
	 * Writes only the id, sender, content type, body, url, extend and time. putOpt drops null
	 * values, so a null url or a missing extend leaves its key out, while the int and long fields
	 * are always written. The id key here is spelled "moId".
	 */
	public String toJsonStr(){
		JSONObject msg = new JSONObject();
		try {
			msg.putOpt("moId", this.moId);
			msg.putOpt("from", this.from);
			msg.putOpt("contentType", this.contentType);
			msg.putOpt("content", this.getContent());
			msg.putOpt("url", this.url);
			msg.putOpt("extend", this.getExtend());
			msg.putOpt("time", this.time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg.toString();
	}
	
	public String toJsonStr2() {
		JSONObject msg = new JSONObject();
		try {
			msg.putOpt("chatId", this.chatId);
			msg.putOpt("fromType", this.fromType);
			msg.putOpt("from", this.from);
			msg.putOpt("toType", this.toType);
			msg.putOpt("to", this.to);
			msg.putOpt("contentType", this.contentType);
			msg.putOpt("content", this.getContent());
			msg.putOpt("url", this.url);
			msg.putOpt("extend", this.getExtend());
			msg.putOpt("time", this.time);
			msg.putOpt("msgType", this.msgType);
			// member must be JSON array text such as "[11,22]"; text that is not an array throws
			// JSONException, which is caught below, so the output still holds every earlier key
			// but has no member.
			if(!StringUtils.isEmpty(member)) {
				msg.putOpt("member", new JSONArray(member));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg.toString();
	}

	/**
	 * 消息发送打包成JSON
	 */
	public String toJsonData() {
		JSONObject msg = new JSONObject();
		try {
			// For toType 2 the stored chatId is sent; for every other toType it is replaced by
			// AppData.getUid().
			msg.putOpt("chatId", this.toType == 2 ? this.chatId : AppData.getUid());
			msg.putOpt("fromType", this.fromType);
			msg.putOpt("from", this.from);
			msg.putOpt("toType", this.toType);
			msg.putOpt("to", this.to);
			msg.putOpt("contentType", this.contentType);
			msg.putOpt("content", this.getContent());
			msg.putOpt("url", this.url);
			msg.putOpt("extend", this.getExtend());
			msg.putOpt("time", this.time);
			msg.putOpt("msgType", this.msgType);
			if(!StringUtils.isEmpty(member)) {
				msg.putOpt("member", new JSONArray(member));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg.toString();
	}
	
	/**
	 * DB存储打包成字符串
	 */
	@Override
	public String toString(){
		// Writes the same keys as toJsonStr2 and differs from toJsonData only in writing chatId
		// unchanged.
		JSONObject msg = new JSONObject();
		try {
			msg.putOpt("chatId", this.chatId);
			msg.putOpt("fromType", this.fromType);
			msg.putOpt("from", this.from);
			msg.putOpt("toType", this.toType);
			msg.putOpt("to", this.to);
			msg.putOpt("contentType", this.contentType);
			msg.putOpt("content", this.getContent());
			msg.putOpt("url", this.url);
			msg.putOpt("extend", this.getExtend());
			msg.putOpt("time", this.time);
			msg.putOpt("msgType", this.msgType);
			if(!StringUtils.isEmpty(member)) {
				msg.putOpt("member", new JSONArray(member));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg.toString();
	}

}
