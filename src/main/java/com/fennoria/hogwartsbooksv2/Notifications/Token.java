/*
 * Holds a single token string. The no-argument constructor serves Firebase mapping, and the
 * one-argument constructor builds a value to store.
 */
package com.fennoria.hogwartsbooksv2.Notifications;

/**
 * A device's messaging token, stored under Tokens/<uid>.
 */
public class Token {

    private String token;

    public Token() {
    }

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
