package com.fennoria.hogwartsbooksv2.Models;

/**
 * An entry of a reader's Siguiendo or Seguidores list.
 */
public class UsersFollowing {

    private String id;
    private String names;

    /**
     * Firebase needs this to build entries; id and names must match the stored keys.
     */
    public UsersFollowing() {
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
