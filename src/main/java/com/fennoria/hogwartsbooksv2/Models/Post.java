/*
 * Carries one book as Firebase maps it from the Libros node, by property name, through the empty
 * constructor and setters. A key that is missing from the stored book leaves its String field null
 * and its int field 0.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A book of the Libros node.
 */
public class Post {

    private String title;
    private String picture;
    private String description;
    /**
     * postKey holds the book's key as a field of its own, so the object still carries that key
     * once it has been mapped.
     */
    private String postKey;
    private String url;
    /**
     * precio is counted in galeones. A value of 0, or an absent value that maps to 0, makes the
     * book free in PostDetailActivity.
     */
    private int precio;
    private String lecturas;
    private String fechaPublicacion;

    public Post() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getPostKey() {
        return postKey;
    }

    public void setPostKey(String postKey) {
        this.postKey = postKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPrecio() {
        return precio;
    }

    public void setPrecio(int precio) {
        this.precio = precio;
    }

    public String getLecturas() {
        return lecturas;
    }

    public void setLecturas(String lecturas) {
        this.lecturas = lecturas;
    }

    public String getFechaPublicacion() {
        return fechaPublicacion;
    }

    public void setFechaPublicacion(String fechaPublicacion) {
        this.fechaPublicacion = fechaPublicacion;
    }
}
