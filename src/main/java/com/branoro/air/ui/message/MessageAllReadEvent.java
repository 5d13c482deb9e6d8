/*
 * Empty EventBus event that MessageHelper posts after a mark-read request without a message id
 * completes.
 */
package com.branoro.air.ui.message;

public class MessageAllReadEvent {
    public MessageAllReadEvent(){

    }
}
