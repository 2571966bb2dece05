/*
 * Track point for display. It has the same time, speed, direction and stop fields as CarGpsInfo,
 * but holds the position as one Baidu map LatLng instead of separate lat and lng doubles. The
 * class only stores what its setters receive and converts nothing itself, so latLng must already
 * be in map coordinates when it is set.
 */
package com.privovel.smartcar.obj;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;

/**
 * A track point of the history screen, already converted to map coordinates.
 */
public class CarLocationDetail {

    /**
     * This field is null until setLatLng is called, so a reader must check it before using the
     * point.
     */
    private LatLng latLng;
    private Date createDate;
    private String speed;
    private String direction;
    /**
     * These have the same types and units as in CarGpsInfo: two dates and a stop length in
     * milliseconds.
     */
    private Date stopStartDate;
    private Date stopEndDate;
    private long stopTime;

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public Date getStopStartDate() {
        return stopStartDate;
    }

    public void setStopStartDate(Date stopStartDate) {
        this.stopStartDate = stopStartDate;
    }

    public Date getStopEndDate() {
        return stopEndDate;
    }

    public void setStopEndDate(Date stopEndDate) {
        this.stopEndDate = stopEndDate;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }
}
