/*
 * Holds one seller entry that Firebase maps from the Socios node through the empty constructor and
 * setters. All four fields are strings, so a phone number stored as text keeps any leading + or
 * zeros.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A seller of galeones packs (Socios node).
 */
public class Socios {

    private String name;
    private String pais;
    private String method;
    private String phone;

    public Socios() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
