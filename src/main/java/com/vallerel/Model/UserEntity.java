/*
 * Holds the parsed user reply: the BaseEntity reply fields plus one DataBean with the account's
 * details. LoginActivity builds it with BeanParser.parser from the login response text and checks
 * it with BeanParser.checkIsSuccess. The raw response text, not this object, is what gets stored
 * as the current user. Both activities later get the user back from appContext.CurrentUser and
 * read Account, EncryptoPWD and ID from it.
 */
package com.vallerel.Model;

import java.io.Serializable;

/**
 * 用户
 *
 */

public class UserEntity extends BaseEntity {

    /**
     * Stays null when the reply carries no user object. Callers such as LoginActivity and
     * EditUserPasswordActivity call getData() and then read fields from the result without a null
     * check.
     */
    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    /**
     * Implements Serializable, so an instance can go into a Bundle or be written with Java
     * serialization. Its nested fields have no other conversion code.
     */
    public static class DataBean implements Serializable {
        /**
         * Account ----->账号名
         * PWD --->密码
         * EncryptoPWD -->加密的密码，用于登录IM
         * Name --->用户昵称
         * Image --->用户图标
         * Sex --->性别
         * ID --->用户ID
         */

        private String Account;
        private String PWD;
        /**
         * LoginActivity passes this value as the IM password, both when logging in to EMClient and
         * when asking the server to reset the IM password.
         */
        private String EncryptoPWD;
        private String Name;
        private String Image;
        private int Sex;
        /**
         * Phone and Devices have no concrete type here, so they hold whatever object the parser
         * produces, and each caller must cast them.
         */
        private Object Phone;
        private Object Devices;
        private boolean IsDeviceAdmin;
        private int Audit;
        private String Voice;
        private String Source;
        /**
         * LoginActivity sends this value to ApiClient.ContactUserList to fetch the friend list.
         */
        private int ID;
        private int VoiceTime;
        private String CreateTime;

        public String getAccount() {
            return Account;
        }

        public void setAccount(String Account) {
            this.Account = Account;
        }

        public String getPWD() {
            return PWD;
        }

        public void setPWD(String PWD) {
            this.PWD = PWD;
        }

        public String getEncryptoPWD() {
            return EncryptoPWD;
        }

        public void setEncryptoPWD(String EncryptoPWD) {
            this.EncryptoPWD = EncryptoPWD;
        }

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

        public int getSex() {
            return Sex;
        }

        public void setSex(int Sex) {
            this.Sex = Sex;
        }

        public Object getPhone() {
            return Phone;
        }

        public void setPhone(Object Phone) {
            this.Phone = Phone;
        }

        public Object getDevices() {
            return Devices;
        }

        public void setDevices(Object Devices) {
            this.Devices = Devices;
        }

        /**
         * The getter name has a doubled "Is" because the boolean getter prefix is added to a field
         * that already starts with Is.
         */
        public boolean isIsDeviceAdmin() {
            return IsDeviceAdmin;
        }

        public void setIsDeviceAdmin(boolean IsDeviceAdmin) {
            this.IsDeviceAdmin = IsDeviceAdmin;
        }

        public int getAudit() {
            return Audit;
        }

        public void setAudit(int Audit) {
            this.Audit = Audit;
        }

        public String getVoice() {
            return Voice;
        }

        public void setVoice(String Voice) {
            this.Voice = Voice;
        }

        public String getSource() {
            return Source;
        }

        public void setSource(String Source) {
            this.Source = Source;
        }

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

        public int getVoiceTime() {
            return VoiceTime;
        }

        public void setVoiceTime(int VoiceTime) {
            this.VoiceTime = VoiceTime;
        }

        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }
    }
}
