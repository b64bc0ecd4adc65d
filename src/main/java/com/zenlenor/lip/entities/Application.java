/*
 * Gson-mapped application entry: an id, a description and the models it covers.
 */
package com.zenlenor.lip.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Application {
    @SerializedName("aplicacionId")
    public Long id;

    @SerializedName("descripcion")
    public String description;

    @SerializedName("modelos")
    public List<Model> models;
}
