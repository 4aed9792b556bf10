package com.vector.ctrl.grid.schema;

/**
 * Turns cell values into display text, an optional marker and decoration flags.
 */
public interface ILabelProvider<D> extends IProvider<D> {

   /**
    * Translates a value into a String representation
    * 
    * @param value
    *           value to get translated
    * @return translated String
    */
   String getLabel(Object value);
   
   /**
    * @return a string which should be appended to the regular cell label if and only if the given value has been marked as variance
    */
   String getMarker(Object value);
   
   /**
    * Whether the label of this value is drawn underlined.
    */
   boolean isUnderlined(Object value);

   /**
    * @return true if the value is a hyperlink
    */
   boolean isHyperlink(Object value);
   
}
