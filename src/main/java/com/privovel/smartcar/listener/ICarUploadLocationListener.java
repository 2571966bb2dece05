/*
 * Callback interface that passes a received car location upload to its implementer.
 */
package com.privovel.smartcar.listener;

import com.privovel.smartcar.obj.CarUploadLocation;

public interface ICarUploadLocationListener {
    void carUploadLocationReceived(CarUploadLocation carUploadLocation);
}
