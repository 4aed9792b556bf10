package com.vector.ctrl.grid.schema;

/**
 * A label provider which provides a custom label string for sorting.<br>
 * This enables a more flexible sort-handling then only by using {@link ILabelProvider#getLabel(Object)} or a data objects natural order.
 *
 */
public interface ICustomSortLabelProvider {

   /**
    * Returns the string used as the sort key for the given datum.
    */
   String getSortLabel(Object datum);
}
