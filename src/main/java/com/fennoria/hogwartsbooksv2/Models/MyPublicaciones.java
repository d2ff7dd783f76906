/*
 * Data holder for Firebase mapping. The empty constructor and the property accessors let a
 * Publicaciones child be read into it, keeping only the picture, key and messageAdmited fields and
 * skipping the rest.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * One of the signed-in reader's posts, read from the Publicaciones node.
 */
public class MyPublicaciones {

    private String picture;
    private String publicacionKey;
    private String messageAdmited;

    public MyPublicaciones() {
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getPublicacionKey() {
        return publicacionKey;
    }

    public void setPublicacionKey(String publicacionKey) {
        this.publicacionKey = publicacionKey;
    }

    public String getMessageAdmited() {
        return messageAdmited;
    }

    public void setMessageAdmited(String messageAdmited) {
        this.messageAdmited = messageAdmited;
    }
}
