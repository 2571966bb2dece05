/*
 * Declares a single no-argument callback, notityData, that signals a data update.
 */
package com.privovel.wsn.smarthome.listener;

/**
 * 数据更新
 */

public interface NotifyDataListener {
    void notityData();
}
