/*
 * Plain mutable holder for one battery reading, filled field by field by its users; its text form
 * shows only status and plug type.
 */
package com.jalrilio.applock.ads.battery.utils;

public class BatteryData {
    public int health;
    public int level;
    public int plugType;
    public int status;
    public String technology;
    public int temperature;
    public int voltage;

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("status:");
        sb.append(this.status);
        sb.append(", plugType:");
        sb.append(this.plugType);
        return sb.toString();
    }
}
