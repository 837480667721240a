/*
 * Argument objects for contract calls, with no setters: CertInfo registers a certificate under a
 * credit code and name, and Auth gives a file reader an expiry time and a remaining read count.
 */
package com.alvovia.fe.rechain.example;

/**
 * 合约参数
 */
public class Model {

    /**
     * 证书注册参数
     */
    public static class CertInfo {
        private String creditCode;
        private String name;
        /**
         * Declared as Object, so any value is accepted and stored as given.
         */
        private Object cert;

        /**
         * @param creditCode 用户信用代码
         * @param name       证书名
         * @param cert       证书，Peer.Certificate 的 JSON
         */
        public CertInfo(String creditCode, String name, Object cert) {
            this.creditCode = creditCode;
            this.name = name;
            this.cert = cert;
        }

        public String getCreditCode() {
            return creditCode;
        }

        public String getName() {
            return name;
        }

        public Object getCert() {
            return cert;
        }
    }

    /**
     * 文件授权：到期时间与剩余读取次数
     */
    public static class Auth {
        private String expire;
        /**
         * A plain int; nothing here rejects zero or negative counts, and Example grants 3.
         */
        private int surplus;

        /**
         * @param expire  到期时间，格式 yyyy-MM-dd HH:mm:ss
         * @param surplus 剩余读取次数
         */
        public Auth(String expire, int surplus) {
            this.expire = expire;
            this.surplus = surplus;
        }

        public String getExpire() {
            return expire;
        }

        public int getSurplus() {
            return surplus;
        }
    }
}
