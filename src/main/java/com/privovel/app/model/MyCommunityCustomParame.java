package com.privovel.app.model;

/**
 * 首页社区参数
 */
public class MyCommunityCustomParame {
}
