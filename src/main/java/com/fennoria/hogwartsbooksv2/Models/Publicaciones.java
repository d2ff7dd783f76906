/*
 * The full shape of a post as UploadImageActivity writes it. The six keys it puts in its map match
 * these six properties, so Firebase can read a child back into this class through the empty
 * constructor and setters.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A reader's post of the Publicaciones node; fechaPublicacion is epoch milliseconds as text.
 */
public class Publicaciones {

    private String picture;
    private String description;
    /**
     * Written as the same timestamp string as publicacionKey, for example 1234567890123 for both.
     * For posts made by UploadImageActivity, the key and the date therefore always match.
     */
    private String fechaPublicacion;
    private String userId;
    private String publicacionKey;
    /**
     * UploadImageActivity sets this to permitido on each new post.
     */
    private String messageAdmited;

    public Publicaciones() {
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(String fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
