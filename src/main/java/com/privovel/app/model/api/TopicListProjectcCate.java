package com.privovel.app.model.api;

/**
 * 话题分类
 */
public class TopicListProjectcCate {
}
