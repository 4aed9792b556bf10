package com.vector.ctrl.grid;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks code that overrides NatTable behaviour. */
@Retention(RetentionPolicy.SOURCE)
public @interface NatTableOverride {
    /**
     * Free text describing the overridden behaviour; it is dropped at compile time.
     */
    String value();
}
