/*
 * Holds the reply to a user lookup: the shared success flag and error message, and in Data the
 * user's account, display name and image. Data is one object, and it is null if the key is
 * missing.
 */
package com.vallerel.Model;

/**
 * 用户信息（api/GetUserInfo 与 api/GetUserInfo1 的返回）。
 */
public class UserInfo extends BaseEntity {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {
        private String Account;
        private String Name;
        private String Image;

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

        public String getImage() {
            return Image;
        }

        public void setImage(String Image) {
            this.Image = Image;
        }
    }
}
