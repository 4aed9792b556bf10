package com.vector.ctrl.grid.context;

import java.util.EnumSet;

public interface IGridListener {

    /**
     * Emitted in case of one of the event types registered in {@link #getSubjects()}.
     *
     * @param event
     *            the event which took place
     */
    void onEvent(EGridEvent event);


    /**
     * Only events in this set are delivered to onEvent; an empty set receives nothing.
     */
    EnumSet<EGridEvent> getSubjects();
}
