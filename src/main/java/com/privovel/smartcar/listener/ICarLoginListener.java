/*
 * Callback interface that passes a received car login command to its implementer.
 */
package com.privovel.smartcar.listener;

import com.privovel.smartcar.obj.BaseCarAppLogin;

public interface ICarLoginListener {
    void carLoginReceived(BaseCarAppLogin baseCarAppLogin);
}
