/*
 * Firebase maps each Likes entry into it by its id and names keys, through the empty constructor
 * and setters; it has the same shape as UsersFollowing.
 */
package com.fennoria.hogwartsbooksv2.Models;

/**
 * An entry of a post's Likes list.
 */
public class UsersLikesMyPublicacion {

    private String id;
    private String names;

    public UsersLikesMyPublicacion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNames() {
        return names;
    }

    public void setNames(String names) {
        this.names = names;
    }
}
