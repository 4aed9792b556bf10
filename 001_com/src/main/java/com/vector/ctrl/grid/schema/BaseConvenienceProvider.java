/*
 * Implements every per-column provider role with do-nothing defaults. A subclass overrides only
 * what its column needs, and one instance can fill all roles through
 * DataSchemaBuilder.associateProviderSet. By default the cell data is the row object itself,
 * writes are ignored and cells cannot be changed. There are also no editor, states, styles or menu
 * entries, the image is blank and double clicks return false.
 */
package com.vector.ctrl.grid.schema;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.editing.IContextMenuActionFactory;
import com.vector.ctrl.grid.editing.IContextMenuProvider;
import com.vector.ctrl.grid.editing.IDoubleClickProvider;
import com.vector.ctrl.grid.editing.IEditorSupport;
import com.vector.ctrl.grid.editing.IImageProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.swt.graphics.Image;

public class BaseConvenienceProvider<D> implements ICellDataProvider<D>, IContextMenuProvider<D>, IDoubleClickProvider<D>, IEditorSupport<D>,
      IImageProvider<D>, ICellStateProvider<D>, IGenericHandler<D>, ILabelProvider<D>, IStyleProvider<D> {

   protected static final String VARIANCE_MARKER = "[V]"; //$NON-NLS-1$

   @Override
   public IContributionItem[] getContextMenu(List<D> data, List<?> values, IContextMenuActionFactory contextMenuActionFactory) {
      return IContextMenuProvider.EMPTY_MENU;
   }

   @Override
   public void handle(D datum, Object value) {
   }

   @Override
   public Image getImage(D datum, Object value) {
      // The value is dropped, so a subclass whose image depends only on the row can override the
      // one-argument form.
      return getImage(datum);
   }

   public Image getImage(D datum) {
      // Returns the EGrid.BLANK16 image rather than null.
      return IImageService.getInstance().getImage(EGrid.BLANK16);
   }

   @Override
   public String getDescription() {
      return null;
   }

   @Override
   public boolean isChangeable(D datum, Object value) {
      // Every cell is reported unchangeable unless overridden.
      return false;
   }

   @Override
   public List<ICellState> getCellStates(D datum, Object value) {
      return Collections.emptyList();
   }

   @Override
   public boolean providesCustomStates() {
      return false;
   }

   @Override
   public ICellEditor getCellEditor(D realData, Object dataModel) {
      return null;
   }

   @Override
   public IValidator getCellEditorValidator(D datum, Object value) {
      return null;
   }

   @Override
   public void handleUnhandledEditorActivation(List<D> data, List<?> transformedData) {
   }

   @Override
   public String getLabel(Object value) {
      // String concatenation turns a null value into the label "null".
      return value + ""; //$NON-NLS-1$
   }

   @Override
   public boolean isUnderlined(Object value) {
      return false;
   }

   @Override
   public boolean isHyperlink(Object value) {
      return false;
   }

   @Override
   public Object getCellData(D realData) {
      // The row object itself is the cell value unless overridden.
      return realData;
   }

   /**
    * No-op, so edits are not written back unless a subclass overrides this.
    */
   @Override
   public void setCellData(D realData, Object dataModel) {
   }

   @Override
   public String getMarker(Object value) {
      return null;
   }

   @Override
   public Map<String, Style> getStyleDefinitions() {
      return Collections.emptyMap();
   }

   @Override
   public String getStyleIdentifier(D data, Object value) {
      return null;
   }

   @Override
   public boolean handleDoubleClick(D realData, Object dataValue) {
      return false;
   }
}
