package com.vector.ctrl.grid.schema;

public interface IColumn<D> {
   /**
    * @return the label of this column
    */
   String getLabel();

   /**
    * Sets the label. Might be called with null to reset the title to the value provided by label resolving.
    * 
    * @param newLabel
    */
   void setLabel(String newLabel);

   /**
    * @return a non-user-visible internal identifier for the content of this column
    */
   String getIdentifier();

   /**
    * @return the index of this column within the overall set; "0-based" indexing; must be unique within the entire table schema
    */
   int getIndex();

   /**
    * @return the type of the value contained in cells of this column
    */
   EValueType getType();

   /**
    * Whether sorting and filtering are offered; disableSortAndFilter switches both off together.
    */
   boolean supportSortAndFilter();

   void disableSortAndFilter();
}
