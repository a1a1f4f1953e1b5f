/*
 * Pairs an int id with a name, readable only through getters; the no-argument constructor leaves
 * id 0 and name null.
 */
package com.i7391.i7391App.fragment.main;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public IdNamePair() {
    }
}
