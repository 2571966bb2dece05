/*
 * Passes both odd numbers to the commons-lang3 builder as its starting value and per-field
 * multiplier.
 */
package com.privovel.db.common.util;

/**
 * 由各字段算出 hashCode，即 commons-lang3 的 HashCodeBuilder
 */
public class HashCodeBuilder extends org.apache.commons.lang3.builder.HashCodeBuilder {

	public HashCodeBuilder(int initialOddNumber, int multiplierOddNumber) {
		super(initialOddNumber, multiplierOddNumber);
	}
}
