package com.vector.ctrl.grid;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks code that patches NatTable behaviour.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NatTablePatch {
    /**
     * Source retention only, so the marker is dropped from class files and cannot be seen through
     * reflection.
     */
    String comment() default "Patched";
}
