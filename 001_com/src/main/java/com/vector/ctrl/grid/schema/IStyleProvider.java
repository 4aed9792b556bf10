package com.vector.ctrl.grid.schema;

import java.util.Map;

/**
 * getStyleIdentifier names a key of getStyleDefinitions; BaseConvenienceProvider pairs a null
 * identifier with an empty map.
 */
public interface IStyleProvider<D> extends IProvider<D> {
   /**
    * @return all style definitions available for this type of data. The identifiers must be all unique!
    */
   Map<String, Style> getStyleDefinitions();

   /**
    * @return the identifier of the style to use for the given datum and its value
    */
   String getStyleIdentifier(D datum, Object value);
}
