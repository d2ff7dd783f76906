/*
 * Mapped by Firebase from a Lectores child through the empty constructor and setters. UserFilter
 * reads name and username from it when it matches a search.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A reader of the Lectores node as the users list shows it.
 */
public class UsersModel {

    private String uid;
    /**
     * UserFilter matches a query against both name and username, so renaming either property
     * changes what the search finds.
     */
    private String name;
    private String nameandlastname;
    private String username;
    private String verificado;
    private String image;
    private String imagePortada;
    /**
     * Every field is a String and stays null when the stored record lacks that key.
     */
    private String typingTo;

    public UsersModel() {
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameandlastname() {
        return nameandlastname;
    }

    public void setNameandlastname(String nameandlastname) {
        this.nameandlastname = nameandlastname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVerificado() {
        return verificado;
    }

    public void setVerificado(String verificado) {
        this.verificado = verificado;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePortada() {
        return imagePortada;
    }

    public void setImagePortada(String imagePortada) {
        this.imagePortada = imagePortada;
    }

    public String getTypingTo() {
        return typingTo;
    }

    public void setTypingTo(String typingTo) {
        this.typingTo = typingTo;
    }
}
