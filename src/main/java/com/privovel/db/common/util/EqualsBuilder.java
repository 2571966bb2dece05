package com.privovel.db.common.util;

/**
 * 逐个字段比较两个对象（equals 用），即 commons-lang3 的 EqualsBuilder
 */
public class EqualsBuilder extends org.apache.commons.lang3.builder.EqualsBuilder {
}
