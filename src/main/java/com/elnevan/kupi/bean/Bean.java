package com.elnevan.kupi.bean;

/**
 * Envelope of every server answer: code 1 means success, message is shown to the user,
 * data holds the payload (left raw by callers that only read the code).
 */
public class Bean<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public void setData(T data) {
        this.data = data;
    }
}
