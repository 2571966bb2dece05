package com.privovel.app.model;

/**
 * 社区话题
 */
public class CommunityTopicModle {
}
