package com.vector.ctrl.grid.schema;

/**
 * Label provider returning an empty label for every value.
 */
public class NullLabelProvider<T> implements ILabelProvider<T> {

   /**
    * {@inheritDoc}
    */
   @Override
   public String getLabel(final Object value) {
      // An empty string for every value, null included; no marker and no underline or hyperlink.
      return "";
   }

   @Override
   public String getMarker(Object value) {
      return null;
   }

   @Override
   public boolean isUnderlined(Object value) {
      return false;
   }

   @Override
   public boolean isHyperlink(Object value) {
      return false;
   }
}
