package com.vector.ctrl.grid.context;

import java.util.EnumSet;

/**
 * Kinds of grid change that can be reported.
 */
public enum EGridEvent {

    // before a modification to the grid takes place
    BEFORE_STRUCTURAL_MODIFICATION,

    // after a modification to the grid took place
    AFTER_STRUCTURAL_MODIFICATION,

    USER_PREF_MODIFICATION;

    /**
     * Holds all three constants, for code that needs to react to every kind of change.
     */
    public static final EnumSet<EGridEvent> STRUCTURAL_MODIFICATIONS_AND_USER_PREFS = EnumSet.of(BEFORE_STRUCTURAL_MODIFICATION, AFTER_STRUCTURAL_MODIFICATION, USER_PREF_MODIFICATION);
}
