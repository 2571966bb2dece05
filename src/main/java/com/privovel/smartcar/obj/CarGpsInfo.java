/*
 * Stores one GPS sample of a car. The class only holds what its setters receive and returns it
 * through its getters, with no logic of its own. Any field that is never set keeps the Java
 * default: 0.0 for the coordinates, 0 for status and stopTime, and null for the dates and strings.
 */
package com.privovel.smartcar.obj;

import java.util.Date;

/**
 * One stored GPS point of a car, as answered in CarLocationResult.carLocations. status 2 marks a
 * stop, described by stopStartDate, stopEndDate and stopTime (milliseconds).
 */
public class CarGpsInfo {

    /**
     * Latitude and longitude in degrees, kept as two doubles and never converted here, unlike
     * CarLocationDetail, which holds one already converted map LatLng.
     */
    private double lat;
    private double lng;
    /**
     * Speed and direction are kept as text, so a reader that needs numbers must parse them and
     * handle text that is not a number.
     */
    private String speed;
    private String direction;
    private Date createDate;
    private int status;
    /**
     * These three are set for stop points (status 2); for other points they keep their defaults,
     * null dates and a stopTime of 0.
     */
    private Date stopStartDate;
    private Date stopEndDate;
    private long stopTime;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
