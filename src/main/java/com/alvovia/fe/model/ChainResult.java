/*
 * Node reply to a submitted transaction; the class has no setters or constructor of its own.
 * failed() tests only err, so a reply carrying neither err nor result still counts as success.
 */
package com.alvovia.fe.model;

/**
 * 链端对交易的应答：{"txid":…, "result":{"reason":…}} 或 {"txid":…, "err":…}
 */
public class ChainResult {
    private String txid;
    private String err;
    private Result result;

    public boolean failed() {
        return err != null;
    }

    public String getTxid() {
        return txid;
    }

    public String getErr() {
        return err;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String reason;

        public String getReason() {
            return reason;
        }
    }
}
