/*
 * Server answer handed on unparsed, with the pay type it was requested for.
 */
package com.i7391.i7391App.model;

public class RechargeTWLModel extends BaseModel {

    private String data;
    private String type;

    public RechargeTWLModel(String data, String type) {
        this.data = data;
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }
}
