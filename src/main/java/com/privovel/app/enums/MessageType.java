/*
 * Defines the message kinds used by chat and account messages, each pairing a string type code, a
 * Chinese display label and a numeric id. Constants are listed alphabetically by name, so their
 * ordinal() does not match id; code that needs the numeric type should read id. Every field is
 * public and has a setter, so these values are mutable, shared state across the whole process.
 */
package com.privovel.app.enums;

/**
 * 消息类型枚举
 * 
 * 
 */
public enum MessageType {
	
	
	/**
	 * Ids are not sequential in this listing, for example BuyMsg is 20 and BuyStaffMsg is 22.
	 */
	BuyMsg("BuyMsg", "店铺订单管理", 20),
	BuyStaffMsg("BuyStaffMsg", "店铺订单管理(员工用)", 22),
	/** 公众号个人图片客服 */
	ClientServiceImage("message_image","图片客服消息",9),
	/** 公众号个人客服 */
	ClientServiceNormal("message","文本客服消息",7),
	/**公众号个人语音客服*/
	ClientServiceVoice("message_voice","语音客服消息",8),
	DraftChat("DF","草稿",14),
	/** 公众号推广 */
	GroupAttention("GA","推广",4),
	/** 公众号推广（父类型） */
	GroupAttentionFather("GAF","推广/客服父类型",5),
	/** 图片分享消息 */
	ImageChat("IC","图片",3),
	/** 公众号二级个人图片客服 */
	NextClientServiceImage("next_message_image","二级图片客服消息",12),
	/** 公众号二级个人客服 */
	NextClientServiceNormal("next_message","二级文本客服消息",10),
	/**公众号二级个人语音客服*/
	NextClientServiceVoice("next_message_voice","二级语音客服消息",11),
	/** 公众号推广（二级） */
	NextGroupAttention("next_GA","推广二级",6),
	/** 普通聊天消息 */
	NormalChat("NC","普通聊天",0),
	SaleMsg("SaleMsg", "我的订单", 21),
	Service_BuyMsg("Service_BuyMsg", "店铺预约管理", 23),
	Service_SaleMsg("Service_SaleMsg", "我的预约", 24),
	/** 分享内容消息 */
	ShareChat("SC","内容分享",2),
	ShareLocation("SLT", "分享位置", 16),
	ShareNameCard("SNC", "分享名片", 17),
	/** 语音聊天消息 */
	VoiceChat("VC","语音聊天",1),
	WelComeChatByCome("WC","欢迎",13),
	WelComeChatBySelf("WCS", "通过好友请求", 15);
	
	
	
	
	/** 类型 */
	public String type_;
	
	/** 描述信息 */
	public String description_;
	
	/** 消息类型ID */
	public int id;

	/**
	 * The description parameter fills description_, so getDescription_ returns the Chinese label
	 * given in each constant.
	 */
	private MessageType(String type_, String description, int id) {
		this.type_ = type_;
		this.description_ = description;
		this.id = id;
	}

	public String getDescription_() {
		return description_;
	}

	/**
	 * Changing a field on a constant changes it for every user of that constant until the process
	 * ends.
	 */
	public void setDescription_(String description_) {
		this.description_ = description_;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType_() {
		return type_;
	}

	public void setType_(String type_) {
		this.type_ = type_;
	}
	
}
