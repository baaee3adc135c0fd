package org.apache.commons.math3.optim.nonlinear.scalar.noderiv;

import android.util.SparseArray;

/** Shrinker-outlined helper of the ad bridges in com.lorradex.adn. */
public final class a_2 {
    /** Puts the method code at codeIndex and its argument at argIndex. */
    public static void r(int code, SparseArray map, int codeIndex, int argIndex, Object arg) {
        map.put(codeIndex, code);
        map.put(argIndex, arg);
    }
}
