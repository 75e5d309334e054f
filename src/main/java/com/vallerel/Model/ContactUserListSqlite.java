/*
 * Stores one friend of a device as a LitePal record in the local table. It has the same name,
 * image, account and voice as ContactUserList.UsersBean, plus a UserID and the DeviceNumber that
 * ties the friend to a device row.
 */
package com.vallerel.Model;

import org.litepal.crud.DataSupport;

/**
 * 通讯录里的好友（本地表），DeviceNumber 是所属设备的 Number。
 */
public class ContactUserListSqlite extends DataSupport {

    private String Name;
    private String Image;
    private int UserID;
    private String Account;
    private String Voice;
    /**
     * Holds the same kind of value as ContactDeviceListSqlite.Number, and the two strings must be
     * equal for a friend to belong to that device.
     */
    private String DeviceNumber;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getVoice() {
        return Voice;
    }

    public void setVoice(String Voice) {
        this.Voice = Voice;
    }

    public String getDeviceNumber() {
        return DeviceNumber;
    }

    public void setDeviceNumber(String DeviceNumber) {
        this.DeviceNumber = DeviceNumber;
    }
}
