package com.branoro.ac.oversea.beans;

/**
 * The cloud's reply to a request sent to the base server: errCode ("0" = success), errMsg, and
 * result as JSON text for the caller to parse further.
 */
public class ResultModel {
    /**
     * A string, so test success with "0".equals(errCode), not by number.
     */
    private String errCode;
    private String errMsg;
    private String result;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        // result is printed without quotes, being JSON text itself.
        return "ResultModel{errCode='" + errCode + "', errMsg='" + errMsg + "', result=" + result + "}";
    }
}
