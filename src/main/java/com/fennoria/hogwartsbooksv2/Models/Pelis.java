/*
 * Firebase fills it through the empty constructor and setters. price is an int, so a stored 30
 * maps to 30, and a missing price stays 0.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * A film of the Peliculas node.
 */
public class Pelis {

    private String image;
    private String url;
    private int price;

    public Pelis() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
