/*
 * Holds one share request as shown among new friends: its id, whether it was handled, the device
 * it concerns, the sender's account and image, and when it was created. Unlike the reply classes
 * it does not extend BaseEntity, so it carries no success flag of its own.
 */
package com.vallerel.Model;

/**
 * 共享请求（新的朋友）。Manage: 0 未处理，1 已同意，2 已拒绝。
 */
public class NewFriendMagess {

    private int Id;
    /**
     * An int, so a value that was never set reads as 0, the same as an unhandled request.
     */
    private int Manage;
    private String DeviceName;
    /**
     * The sender's account.
     */
    private String FromUserName;
    private String FromUserImage;
    /**
     * Kept as the string the server sent; it is not parsed into a date here.
     */
    private String CreateTime;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getManage() {
        return Manage;
    }

    public void setManage(int Manage) {
        this.Manage = Manage;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public String getFromUserName() {
        return FromUserName;
    }

    public void setFromUserName(String FromUserName) {
        this.FromUserName = FromUserName;
    }

    public String getFromUserImage() {
        return FromUserImage;
    }

    public void setFromUserImage(String FromUserImage) {
        this.FromUserImage = FromUserImage;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }
}
