package com.vector.ctrl.grid.schema;

import com.vector.ctrl.grid.schema.internal.ColumnGroup;

import java.util.List;

/**
 * Describes one grid type: offered and frozen columns, the group hierarchy, the initial sort and
 * the schema interpreting rows. dispose must leave SWT resources alone.
 */
public interface ITableSchema<D> {

   /**
    * @return list of all columns that are offered to the user on the UI for this type of grid
    */
   List<IColumn<D>> getColumns();

   /**
    * @return a list of all the columns that are frozen in the UI
    */
   List<IColumn<D>> getFrozenColumns();

   /**
    * @return the schema interpreting row objects
    */
   IDataSchema<D> getSchema();

   /**
    * {@link IColumnGroup IColumnGroups} are contained in this group.<br>
    * Hence, the return value is the root node of the full hierarchy of groups (if there is any grouping at all).
    * 
    * @return the root column group, not necessarily contains the elements returned by {@link #getColumns()}
    */
   ColumnGroup getRootGroup();

   /**
    * Gets the initial sort column.
    * 
    * @return sort column
    */
   IColumn<D> getInitialSortColumn();

   /**
    * Specifies if an initial sorting is necessary for this type of grid.
    * 
    * @return <code>true</code> if an initial sorting is necessary
    */
   boolean performInitialSort();

   /**
    * Called when the grid is disposed, to release resources occupied by the table schema. Must not dispose any SWT resources.
    */
   void dispose();
}
