/*
 * Gson-mapped brand record, an id plus a description.
 */
package com.zenlenor.lip.entities;

import com.google.gson.annotations.SerializedName;

public class Brand {
    @SerializedName("marcaId")
    public Long id;

    @SerializedName("descripcion")
    public String description;
}
