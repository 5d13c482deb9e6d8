package com.branoro.air.ui.event;

/**
 * EventBus signal between screens; msg is the code: 10010 scene created, 10011/10012 scene edited/deleted, 10013
 * weather unit or data changed, 10014 show weather, 10015 close HomeActivity, 10016 privacy answered, 10017
 * permission tips closed, 10018 functions refreshed.
 */
public class MessageEvent {

    /**
     * Any int is accepted; nothing checks it against the codes listed above.
     */
    public int msg;

    public MessageEvent(int msg) {
        this.msg = msg;
    }
}
