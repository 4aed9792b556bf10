package com.vector.ctrl.grid.schema;

import java.util.Set;

/**
 * Named set of columns within the hierarchy under ITableSchema.getRootGroup.
 */
public interface IColumnGroup {

   /**
    * @return the label of this column group
    */
   String getLabel();

   /**
    * @return set of all columns forming this group
    */
   Set<IColumn<?>> getGroupedColumns();
}
