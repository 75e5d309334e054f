/*
 * Holds one row of the shortcut-key contact list. Its Image, Account, Name and Voice fields match
 * those of ContactUserList's DeviceBean, so a friend toy or a friend user can be copied into it
 * field by field, and ShortcutKeyAdapter shows its name, account and image.
 */
package com.vallerel.Model;

/**
 * 快捷键可选的联系人：好友玩具或好友，合在一个列表里。
 */
public class UserAndDeviceAll {

    private String Image;
    private String Account;
    private String Name;
    private String Voice;

    public String getImage() {
        return Image;
    }

    public void setImage(String Image) {
        this.Image = Image;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getVoice() {
        return Voice;
    }

    public void setVoice(String Voice) {
        this.Voice = Voice;
    }
}
