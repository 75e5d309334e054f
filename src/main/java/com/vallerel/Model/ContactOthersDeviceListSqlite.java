/*
 * Stores one row of the local table for other people's devices as a LitePal record. It has the
 * same name, cover, number, voice and device id as ContactDeviceListSqlite, but no user, admin or
 * parent-device fields.
 */
package com.vallerel.Model;

import org.litepal.crud.DataSupport;

/**
 * 通讯录里别人的设备（本地表），显示在“我的好友”下。
 */
public class ContactOthersDeviceListSqlite extends DataSupport {

    private String Name;
    private String Cover;
    private String Number;
    private String VoiceName;
    /**
     * An int, so a record where it was never set holds 0.
     */
    private int DeviceID;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String Cover) {
        this.Cover = Cover;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String Number) {
        this.Number = Number;
    }

    public String getVoiceName() {
        return VoiceName;
    }

    public void setVoiceName(String VoiceName) {
        this.VoiceName = VoiceName;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(int DeviceID) {
        this.DeviceID = DeviceID;
    }
}
