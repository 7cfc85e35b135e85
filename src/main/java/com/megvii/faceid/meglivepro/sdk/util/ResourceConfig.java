/*
 * Maps resource names to identifiers in the app's own package, by type.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import android.content.Context;

/**
 * Finds a resource by the name a key_* string gives; 0 when there is none.
 */
public class ResourceConfig {

    private final Context context;

    private ResourceConfig(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new instance; nothing is cached between lookups.
     */
    public static ResourceConfig getInstance(Context context) {
        return new ResourceConfig(context);
    }

    public int getColorId(String name) {
        return getId(name, "color");
    }

    public int getDrawableId(String name) {
        return getId(name, "drawable");
    }

    public int getStringId(String name) {
        return getId(name, "string");
    }

    /**
     * Looks only among drawables.
     */
    public int getResourceId(String name) {
        return getDrawableId(name);
    }

    /**
     * getIdentifier searches by name and type in this package and returns 0 when nothing matches.
     */
    private int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
