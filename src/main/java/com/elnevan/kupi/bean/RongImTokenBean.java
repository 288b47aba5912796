package com.elnevan.kupi.bean;

/**
 * The IM token of the signed-in user.
 */
public class RongImTokenBean {
    private String token;

    public String getToken() {
        return token;
    }
}
