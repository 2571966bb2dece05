/*
 * Callback interface that passes a received car alarm notice to its implementer.
 */
package com.privovel.smartcar.listener;

import com.privovel.smartcar.obj.CarAlarmNotice;

public interface ICarAlarmNoticeListener {
    void carAlarmNoticeReceived(CarAlarmNotice carAlarmNotice);
}
