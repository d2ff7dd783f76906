/*
 * Firebase fills it from one UsersVIP child by property name, through the empty constructor and
 * setters. Like Comment, it keeps uid and userId as separate fields.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A member of the VIP room (UsuariosVIP node).
 */
public class UsersVIP {

    private String uid;
    private String userId;
    private String uname;

    public UsersVIP() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
