/*
 * Holds one comment in the form Firebase reads it: the no-argument constructor and the getter and
 * setter pairs let the database map each child key to the property of the same name.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A comment under Publicaciones/<key>/Comentarios.
 */
public class Comment {

    /**
     * A stored key with no matching property is ignored, and a property whose key is absent stays
     * null.
     */
    private String uid;
    private String content;
    private String uname;
    private String userId;
    private String uimg;

    public Comment() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUimg() {
        return uimg;
    }

    public void setUimg(String uimg) {
        this.uimg = uimg;
    }
}
