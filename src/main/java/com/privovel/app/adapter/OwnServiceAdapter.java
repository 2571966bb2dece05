/*
 * Declares an adapter class that is empty, with no members or behavior.
 */
package com.privovel.app.adapter;

public class OwnServiceAdapter {}
