/*
 * Holds the reply that lists a device's shortcut keys: the shared success flag and error message,
 * and in Data one account string per key. There are six keys, Father, Mom and A to D, each a
 * separate field rather than an entry in a list. Adding a key therefore means adding a field whose
 * name matches the JSON key.
 */
package com.vallerel.Model;

/**
 * 设备的快捷键（api/GetShortcutKeys 的返回）。每个键存一个账号，未设置为 null。
 */
public class ShortcutKeys extends BaseEntity {

    private DataBean Data;

    public DataBean getData() {
        return Data;
    }

    public void setData(DataBean Data) {
        this.Data = Data;
    }

    public static class DataBean {
        private String Father;
        private String Mom;
        private String A;
        private String B;
        private String C;
        private String D;

        public String getFather() {
            return Father;
        }

        public void setFather(String Father) {
            this.Father = Father;
        }

        public String getMom() {
            return Mom;
        }

        public void setMom(String Mom) {
            this.Mom = Mom;
        }

        public String getA() {
            return A;
        }

        public void setA(String A) {
            this.A = A;
        }

        public String getB() {
            return B;
        }

        public void setB(String B) {
            this.B = B;
        }

        public String getC() {
            return C;
        }

        public void setC(String C) {
            this.C = C;
        }

        public String getD() {
            return D;
        }

        public void setD(String D) {
            this.D = D;
        }
    }
}
