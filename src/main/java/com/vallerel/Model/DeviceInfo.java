/*
 * Holds the reply to a device lookup: the shared success flag and error message, and in Data the
 * device's serial number, nickname, icon and voice. Data is a single object, not a list, and stays
 * null if the reply has no Data key, so it must be checked before use.
 */
package com.vallerel.Model;

/**
 * 设备信息（api/GetDivice 的返回）。
 */
public class DeviceInfo extends BaseEntity {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {
        /**
         * Number ---> 设备SN
         * Name ---> 设备昵称
         * Cover ---> 设备图标
         * VoiceName ---> 设备语音
         */
        private String Number;
        private String Name;
        private String Cover;
        private String VoiceName;

        public String getNumber() {
            return Number;
        }

        public void setNumber(String Number) {
            this.Number = Number;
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

        public String getVoiceName() {
            return VoiceName;
        }

        public void setVoiceName(String VoiceName) {
            this.VoiceName = VoiceName;
        }
    }
}
