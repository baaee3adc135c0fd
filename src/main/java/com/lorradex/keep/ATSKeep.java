package com.lorradex.keep;

/** Marks a class the shrinker must keep. */
public @interface ATSKeep {
}
