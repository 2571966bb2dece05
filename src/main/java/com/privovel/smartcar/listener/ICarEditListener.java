/*
 * Callback interface that passes a received car edit command to its implementer.
 */
package com.privovel.smartcar.listener;

import com.privovel.smartcar.obj.BaseCarEdit;

public interface ICarEditListener {
    void carEditReceived(BaseCarEdit baseCarEdit);
}
