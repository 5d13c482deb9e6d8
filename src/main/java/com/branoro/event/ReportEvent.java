/*
 * Pairs a path action string with a message string as one mutable value. Both are set by the
 * constructor, and either can later be replaced through its setter.
 */
package com.branoro.event;

public class ReportEvent {

    private String pathAction;

    private String msg;
    public ReportEvent(String pathAction, String msg) {
        this.pathAction = pathAction;
        this.msg = msg;
    }

    public String getPathAction() {
        return pathAction;
    }

    public void setPathAction(String pathAction) {
        this.pathAction = pathAction;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
