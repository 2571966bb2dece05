/*
 * Plain data holder for a notice about one car, with a notice type string, an int op code, the car
 * identifier and a note.
 */
package com.privovel.smartcar.obj;

public class CarNotice {
    private String carNoticeType;
    /**
     * Defaults to 0 when unset, while the three string fields default to null.
     */
    private int opCode;
    private String carIeee;
    private String note;

    public String getCarNoticeType() {
        return carNoticeType;
    }

    public void setCarNoticeType(String carNoticeType) {
        this.carNoticeType = carNoticeType;
    }

    public int getOpCode() {
        return opCode;
    }

    public void setOpCode(int opCode) {
        this.opCode = opCode;
    }

    public String getCarIeee() {
        return carIeee;
    }

    public void setCarIeee(String carIeee) {
        this.carIeee = carIeee;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
