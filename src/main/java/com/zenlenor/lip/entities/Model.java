/*
 * Gson-mapped model with an id, a description and the brand it belongs to.
 */
package com.zenlenor.lip.entities;

import com.google.gson.annotations.SerializedName;

public class Model {
    @SerializedName("modeloId")
    public Long id;

    @SerializedName("descripcion")
    public String description;

    @SerializedName("marca")
    public Brand brand;
}
