package com.branoro.ac.meisdk.model;

/**
 * Inner envelope of an SDK server reply, {"errCode":"0","errMsg":...,"result":"<json text>"}, plus the request's URL,
 * the reply's text and whatever the callback's asyncExecute made of it.
 */
public class Result {
    /**
     * The code is text and is "0" in a successful reply.
     */
    private String errCode;
    private String errMsg;
    /**
     * JSON text still to be parsed, nested inside the envelope.
     */
    private String result;
    private String url;
    private String json;
    /**
     * Holds what asyncExecute returned, which is null with BaseActivity's default.
     */
    private Object dataModel;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public Object getDataModel() {
        return dataModel;
    }

    public void setDataModel(Object dataModel) {
        this.dataModel = dataModel;
    }
}
