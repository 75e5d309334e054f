/*
 * Holds one row of the local device table; extending LitePal's DataSupport lets each object be
 * saved and queried through LitePal, with each private field stored as a column. It carries the
 * scalar fields of ContactUserList.DataBean except ID, plus DeviceNumber and DeviceID.
 */
package com.vallerel.Model;

import org.litepal.crud.DataSupport;

/**
 * 通讯录里的设备（本地表）。DeviceNumber 为 "0" 的是我的设备，
 * 其余是 Number 等于 DeviceNumber 的那台设备的好友玩具。
 */
public class ContactDeviceListSqlite extends DataSupport {

    private String Name;
    private String Cover;
    private String Number;
    private int UserID;
    private String VoiceName;
    /**
     * Kept as an int, the same 1-or-0 flag as in ContactUserList.DataBean, not a boolean.
     */
    private int IsAdminDevice;
    private String DeviceNumber;
    private int DeviceID;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    /**
     * The cover is an image address that MyDeviceListAdapter hands straight to Glide.
     */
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

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public String getVoiceName() {
        return VoiceName;
    }

    public void setVoiceName(String VoiceName) {
        this.VoiceName = VoiceName;
    }

    public int getIsAdminDevice() {
        return IsAdminDevice;
    }

    public void setIsAdminDevice(int IsAdminDevice) {
        this.IsAdminDevice = IsAdminDevice;
    }

    public String getDeviceNumber() {
        return DeviceNumber;
    }

    public void setDeviceNumber(String DeviceNumber) {
        this.DeviceNumber = DeviceNumber;
    }

    public int getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(int DeviceID) {
        this.DeviceID = DeviceID;
    }
}
