/*
 * Callback interface that passes a received car notice to its implementer.
 */
package com.privovel.smartcar.listener;

import com.privovel.smartcar.obj.CarNotice;

public interface ICarNoticeListener {
    void carNoticeReceived(CarNotice carNotice);
}
