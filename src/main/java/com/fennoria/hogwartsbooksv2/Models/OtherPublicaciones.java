/*
 * Maps the same three fields as MyPublicaciones from Publicaciones children, by property name
 * through the empty constructor and setters; the other children of a post are skipped.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * One of another reader's posts, read from the Publicaciones node.
 */
public class OtherPublicaciones {

    private String picture;
    private String publicacionKey;
    /**
     * Held as stored text; UploadImageActivity writes permitido here for each new post.
     */
    private String messageAdmited;

    public OtherPublicaciones() {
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
