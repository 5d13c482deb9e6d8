package com.branoro.ac.meisdk.model;

/**
 * Reply of the backend text service: its code ("0", or "30003" for a device command it carried out), the service it
 * chose (music, smarthome, alarmClock, telephone, message, else chat), the operation, and the answer and parameters as
 * JSON text.
 */
public class MsgReceiveModel {
    /**
     * The code is held as text, so compare it with "0" or "30003" as strings.
     */
    private String code;
    private String answer;
    private String service;
    private String operation;
    /**
     * Raw JSON text, left unparsed here.
     */
    private String params;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
}
