/*
 * Describes the contact-list reply as Gson fills it: the shared IsSuccess and ErrorMessage from
 * BaseEntity, a list of devices in Data and a list of other people's devices in OthersDevice. Each
 * DataBean nests its own friend toys and member users. Both of those nested kinds, and
 * OthersDeviceBean too, reuse DeviceBean's five fields through inheritance. The nested classes are
 * static, so Gson can build them without an outer instance.
 */
package com.vallerel.Model;

import java.util.List;

/**
 * 通讯录（api/ContactUserList 的返回）。
 * Data: 我管理的设备（IsAdminDevice 1）与别人共享给我的设备（0），各带好友玩具 Device 与好友 Users；
 * OthersDevice: 与我共享玩具的人所管理、而我不是成员的设备。
 */
public class ContactUserList extends BaseEntity {

    /**
     * Either list is null when its key is absent from the JSON, so it must be checked before
     * iterating.
     */
    private List<DataBean> Data;
    private List<OthersDeviceBean> OthersDevice;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public List<OthersDeviceBean> getOthersDevice() {
        return OthersDevice;
    }

    public void setOthersDevice(List<OthersDeviceBean> OthersDevice) {
        this.OthersDevice = OthersDevice;
    }

    public static class DataBean {
        private int ID;
        private String Name;
        private String Cover;
        private String Number;
        private int UserID;
        private String VoiceName;
        private int IsAdminDevice;
        /**
         * Friend toys and member users arrive as two separate lists, even though their entries
         * have the same fields.
         */
        private List<DeviceBean> Device;
        private List<UsersBean> Users;

        public int getID() {
            return ID;
        }

        public void setID(int ID) {
            this.ID = ID;
        }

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

        public List<DeviceBean> getDevice() {
            return Device;
        }

        public void setDevice(List<DeviceBean> Device) {
            this.Device = Device;
        }

        public List<UsersBean> getUsers() {
            return Users;
        }

        public void setUsers(List<UsersBean> Users) {
            this.Users = Users;
        }

        /**
         * 该设备的好友玩具。
         */
        public static class DeviceBean {
            /**
             * These five fields describe a toy, a member user and another person's device alike,
             * since UsersBean and OthersDeviceBean add nothing of their own.
             */
            private int ID;
            private String Name;
            private String Image;
            private String Account;
            private String Voice;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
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
        }

        /**
         * 该设备的其他成员（好友）。
         */
        public static class UsersBean extends DeviceBean {
        }
    }

    /**
     * Extending the nested DeviceBean means another person's device has an Image and an Account,
     * rather than the Cover and Number of a DataBean.
     */
    public static class OthersDeviceBean extends DataBean.DeviceBean {
    }
}
