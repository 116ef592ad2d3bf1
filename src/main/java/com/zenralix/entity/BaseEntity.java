package com.zenralix.entity;

/**
 * The fields every server reply carries: whether the call succeeded, a message for the user and a
 * status code for the cases a screen tells apart.
 */
public class BaseEntity {
    private boolean success;
    private String msg;
    private int states;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public int getStates() {
        return states;
    }
}
