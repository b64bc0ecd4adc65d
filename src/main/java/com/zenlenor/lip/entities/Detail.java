/*
 * Gson-mapped label and value pair that DetailComponent displays.
 */
package com.zenlenor.lip.entities;

import com.google.gson.annotations.SerializedName;

public class Detail {
    @SerializedName("detalle")
    public String detail;

    @SerializedName("valor")
    public String value;
}
