/*
 * Holds one attendance row's type, time and address as display strings for CheckDateAdapter; each
 * field stays null until it is set.
 */
package com.zaltavio.hbzy.Check;

public class CheckRecord {

    private String type;
    private String time;
    private String address;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
