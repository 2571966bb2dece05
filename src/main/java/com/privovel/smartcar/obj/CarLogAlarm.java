package com.privovel.smartcar.obj;

import java.util.Date;

/**
 * One alarm log line of a car, as answered in CarLogsResult.carLogAlarms.
 */
public class CarLogAlarm {

    private String content;
    private Date createDate;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
