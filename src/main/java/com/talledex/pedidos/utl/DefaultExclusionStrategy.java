package com.talledex.pedidos.utl;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes only the fields named with @SerializedName; helper and cached fields stay out.
 */
public class DefaultExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // A field without @SerializedName is skipped both ways, so a new field stays out of the
        // JSON until it is annotated.
        return f.getAnnotation(SerializedName.class) == null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
