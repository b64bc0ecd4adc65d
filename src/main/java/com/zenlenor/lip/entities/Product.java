/*
 * Gson-mapped product with its code, detail rows, applications and the id of its line.
 */
package com.zenlenor.lip.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Product {

    @SerializedName("articuloId")
    public Long id;

    @SerializedName("descripcion")
    public String description;

    @SerializedName("codigo")
    public String code;

    public String line;

    @SerializedName("detalles")
    public List<Detail> details;

    @SerializedName("aplicaciones")
    public List<Application> aplications;

    @SerializedName("lineaId")
    public Long idLine;
}
