package app.json.config;

import java.io.Serializable;

/**
 * Allocates a counter array with one slot per value of an SDK enumeration.
 */
public final class EnumCounts implements Serializable
{
    /**
     * Fixed once at class initialization, so every counts array has one slot per value.
     */
    public final static int enumCount = com.alibaba.idst.nui.a_2._values().length;

    public EnumCounts() {
        int[] counts = new int[enumCount];
    }
}
