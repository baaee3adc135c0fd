package com.lorradex.annotation;

/** Tags a bridge class with its type path. */
public @interface TypeTag {
    int[] values();
}
