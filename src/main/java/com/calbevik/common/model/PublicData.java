package com.calbevik.common.model;

/**
 * The backend's reply shape: a code (200 is success), a message and the data.
 */
public class PublicData<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
