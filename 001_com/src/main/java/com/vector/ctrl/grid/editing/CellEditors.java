/*
 * Static factory for the NatTable cell editors the grid uses; the private constructor blocks
 * instances. createCheckbox returns a tri-state checkbox and createReadOnly a read-only editor.
 * The no-argument combo starts with no items, while the varargs and list overloads use the given
 * strings as the choices.
 */
package com.vector.ctrl.grid.editing;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;

public final class CellEditors {

   private CellEditors() {}

   public static ICellEditor createCheckbox() {
      return new TriStateCheckBoxCellEditor();
   }

   /**
    * The true argument makes the up and down arrow keys commit the edit.
    */
   public static ICellEditor createText() {
      return new TextCellEditor(true);
   }

   public static ICellEditor createCombo() {
      return new ComboBoxCellEditor(Collections.emptyList());
   }

   public static ICellEditor createReadOnly() {
      return new ReadOnlyCellEditor();
   }

   public static ICellEditor createCombo(String... values) {
      return new ComboBoxCellEditor(Arrays.asList(values));
   }

   public static ICellEditor createCombo(List<String> values) {
      return new ComboBoxCellEditor(values);
   }
}
