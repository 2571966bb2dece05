package com.privovel.smartcar.obj;

import com.baidu.mapapi.model.LatLng;

import java.util.Date;

/**
 * Position pushed over the car socket (carCmdType "car_upload_position"). lat and lng are GPS
 * coordinates; latLng holds the point after conversion to map coordinates and is not on the wire.
 */
public class CarUploadLocation extends BaseCmdObj {

    private String carIeee;
    private double lat;
    private double lng;
    private String speed;
    private String direction;
    private Date createDate;
    private LatLng latLng;

    public String getCarIeee() {
        return carIeee;
    }

    public void setCarIeee(String carIeee) {
        this.carIeee = carIeee;
    }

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

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
