/*
 * Error report parameters kept in the inherited params map. The constructor presets "type" to "0",
 * and the setters add code, sub-code and message strings.
 */
package com.branoro.iot.sdk;

public class ErrorReport extends DefaultConfigParams {

    public ErrorReport() {
        super();
        this.params.put("type", "0");
    }

    public void setErrCode(String errCode) {
        this.params.put("errCode", errCode);
    }

    public void setErrMsg(String errMsg) {
        this.params.put("errMsg", errMsg);
    }
    public void setErrSubCode(final String errSubCode) {
        this.params.put("errSubCode", errSubCode);
    }
}
