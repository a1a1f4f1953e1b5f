/*
 * Server answer handed on unparsed: the response body the screen parses.
 */
package com.i7391.i7391App.model;

public class SafetyCodePayModel extends BaseModel {

    private String data;

    public SafetyCodePayModel(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
