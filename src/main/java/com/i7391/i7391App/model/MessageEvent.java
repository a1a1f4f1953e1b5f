package com.i7391.i7391App.model;

/**
 * EventBus event between the promotion screens: a code (0 closes the search screen) and a message.
 */
public class MessageEvent {
    private int code;
    private String message;

    public MessageEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
