package com.zennono.hula.core.db.model;

import org.json.JSONObject;

/**
 * @ClassName: Quest
 */
public class Quest {
	/**
	 * Value groups overlap: RANDOM_TASK, STATE_OPEN, TYPE_DAILY, GAME and COND_LEVEL all equal 1.
	 * Compare a field only against constants of its own group.
	 */
	public static final int RANDOM_TASK = 1; //随机任务
	public static final int DAILY_TASK = 2; //每日任务
	/**
	 * STATE_CLOSED is the only negative state; the other states run from 1 to 4.
	 */
	public static final int STATE_OPEN = 1; 	//状态: 开启
	public static final int STATE_CLOSED = -1; 	//状态: 关闭
	public static final int STATE_DOING = 2 ;	//状态: 进行中
	public static final int STATE_COMPLETE = 3; 	//状态: 已完成
	public static final int STATE_FINISH = 4; 	//状态: 完成并提交
	public static final int TYPE_DAILY = 1; //任务类型: 1每日任务
	
	/**
	 * These run from 0 to 10 without gaps; a new entry needs a value not yet used here.
	 */
	public static final int GENERAL = 0;
	public static final int GAME = 1;
	public static final int DYNAMIC = 2;
	public static final int MESSAGE = 3;
	public static final int CONTACT = 4;
	public static final int LIVE = 5; //直播间（观战）
	public static final int DICE = 6;
	public static final int LUDO = 7;
	public static final int BALOTE = 8;
	public static final int DRAW = 9;
	public static final int SPY = 10;
	
	public static final int COND_LEVEL = 1; //等级
	public static final int COND_MODE = 2; //角色
	public static final int COND_PLAY = 3; //进入房间
	public static final int COND_FINISH = 4; //完成
	public static final int COND_VICTORY = 5; //胜利
	public static final int COND_GET = 6; //收取
	public static final int COND_REWARD = 7; //领取
	public static final int COND_GIVE = 8; 	//赠送
	public static final int COND_OPERATE = 9; 	//操作
	public static final int COND_ROLE = 10; 	//公布身份
	public static final int COND_POSTS = 11;	//发帖
	public static final int COND_DYNAMIC = 12;	//动态
	public static final int COND_COMMENT = 13;	//回复
	public static final int COND_CHAT = 14;	//私信
	public static final int COND_GROUP = 15;	//建群
	public static final int COND_APPLY = 16;	//应聘
	public static final int COND_PASS = 17;	//通过
	/**
	 * COMBINATION through LIKE have no COND_ prefix but continue the same numbering from 18 to 23.
	 * New codes need a value not already used in this run.
	 */
	public static final int COMBINATION = 18;	//组局
	public static final int INVITE = 19;	//邀请
	public static final int ACHIEVE = 20;	//成就
	public static final int STANDINGS = 21;	//排行榜
	public static final int SHARE	= 22; //分享
	public static final int LIKE = 23; //点亮
	
	private int qid; //任务id
	private int type; //任务类型1-随机任务,2-每日任务,3-剧本任务
	private int subclass; //子分类
	private int gameId; //游戏/相关id
	private String name; //名称
	private String icon; //图标
	private String desc; //描述
	private String params; //参数
	private String reward; //奖励
	private String extend; //动画类型
	private int index;

	public Quest() {
		
	}
	
	/**
	 * Missing keys become 0 or "" through the opt getters. A null json leaves every string null
	 * and every number 0. The description is read from the key "des", not "desc".
	 */
	public Quest(final JSONObject json) {
		if(json != null){
			this.qid = json.optInt("qid");
			this.type = json.optInt("type");
			this.subclass = json.optInt("subclass");
			this.gameId = json.optInt("gameId");
			this.name = json.optString("name");
			this.icon = json.optString("icon");
			this.desc = json.optString("des");
			this.params = json.optString("params");
			this.reward = json.optString("reward");
			this.extend = json.optString("extend");
			this.index = json.optInt("index");
		}
	}

	/**
	 * @return the qid
	 */
	public int getQid() {
		return qid;
	}

	/**
	 * @param qid the qid to set
	 */
	public void setQid(int qid) {
		this.qid = qid;
	}


	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	

	/**
	 * @return the subclass
	 */
	public int getSubclass() {
		return subclass;
	}

	/**
	 * @param subclass the subclass to set
	 */
	public void setSubclass(int subclass) {
		this.subclass = subclass;
	}
	

	/**
	 * @return the gameId
	 */
	public int getGameId() {
		return gameId;
	}

	/**
	 * @param gameId the gameId to set
	 */
	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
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
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}


	/**
	 * @return the params
	 */
	public String getParams() {
		return params;
	}
	/**
	 * @param params the params to set
	 */
	public void setParams(String params) {
		this.params = params;
	}
	/**
	 * @return the reward
	 */
	public String getReward() {
		return reward;
	}
	/**
	 * @param reward the reward to set
	 */
	public void setReward(String reward) {
		this.reward = reward;
	}
	

	/**
	 * @return the extend
	 */
	public String getExtend() {
		return extend;
	}

	/**
	 * @param extend the extend to set
	 */
	public void setExtend(String extend) {
		this.extend = extend;
	}
	
	
	/**
	 * @return the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

}
