package com.vector.ctrl.grid.editing;

import com.vector.ctrl.grid.context.GridControlContext;
import com.vector.ctrl.grid.data.ICellDataProvider;
import com.vector.ctrl.grid.schema.IColumn;
import com.vector.ctrl.grid.schema.IDataSchema;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.ICellEditHandler;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.IEditErrorHandler;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.widget.EditModeEnum;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This internal CellEditor instance is responsible for allowing multiple types per column. Note that each column may
 * have just one editor provider that has no possibility to allow the registration of an editor by row element.
 * <p>
 * This editor instance handles the matching editor according to {@link IEditorSupport} and the concrete data object.
 *
 * @param <D>
 */
public class PolymorphicCellEditor<D> implements ICellEditor
{
	/**
	 * The concrete editor for the cell being edited, or null when no edit is active.
	 * determineMatchingInstance sets it, and commit and close clear it. Delegating methods without
	 * a null check require an active edit.
	 */
	private ICellEditor currentInstance;
	private final GridControlContext<D> context;
	/**
	 * The editor support is needed if no editor is supported at all. The editor support is then triggered to handle the
	 * case of unsupported cell editors.
	 */
	private IEditorSupport<D> editorSupport;

	/**
	 * @return the {@link #currentInstance.getColumnIndex()}
	 */
	public int getColumnIndex()
	{
		return currentInstance.getColumnIndex();
	}

	/**
	 * @return the {@link #currentInstance.getRowIndex()}
	 */
	public int getRowIndex()
	{
		return currentInstance.getRowIndex();
	}

	/**
	 * @return the {@link #currentInstance.getColumnPosition()}
	 */
	public int getColumnPosition()
	{
		return currentInstance.getColumnPosition();
	}

	/**
	 * @return the {@link #currentInstance.getRowPosition()}
	 */
	public int getRowPosition()
	{
		return currentInstance.getRowPosition();
	}

	/**
	 * @return the {@link #currentInstance.getEditorValue()}
	 */
	public Object getEditorValue()
	{
		return currentInstance.getEditorValue();
	}

	/**
	 * @param newEditorValue {@link #currentInstance.setEditorValue(Object)}
	 */
	public void setEditorValue(Object newEditorValue)
	{
		currentInstance.setEditorValue(newEditorValue);
	}

	/**
	 * @param errorHandler the {@link #currentInstance.getCanonicalValue(IEditErrorHandler)}
	 */
	public Object getCanonicalValue(IEditErrorHandler errorHandler)
	{
		return currentInstance.getCanonicalValue(errorHandler);
	}

	/**
	 * @param value the {@link #currentInstance.validateCanonicalValue(Object)}
	 */
	public boolean validateCanonicalValue(Object value)
	{
		return currentInstance.validateCanonicalValue(value);
	}

	/**
	 * @param canonicalValue
	 * @param errorHandler {@link #currentInstance.validateCanonicalValue(Object, IEditErrorHandler)}
	 */
	public boolean validateCanonicalValue(Object canonicalValue, IEditErrorHandler errorHandler)
	{
		return currentInstance.validateCanonicalValue(canonicalValue, errorHandler);
	}

	/**
	 * @param direction the {@link #currentInstance.commit(MoveDirectionEnum)}
	 * @return the result from commit()
	 */
	public boolean commit(SelectionLayer.MoveDirectionEnum direction)
	{
		try
		{
			return currentInstance.commit(direction);
		}
		finally
		{
			// Cleared even when commit throws or returns false, so every commit ends the edit.
			// Later calls then see no active editor.
			currentInstance = null;
		}
	}

	/**
	 * @param direction
	 * @param newValue
	 * @param matchCellEditor
	 * @return the result from commit()
	 */
	public boolean commit(SelectionLayer.MoveDirectionEnum direction, boolean newValue, boolean matchCellEditor)
	{
		try {
			return currentInstance.commit(direction, newValue, matchCellEditor);
		}
		finally
		{
			currentInstance = null;
		}
	}


	/**
	 * @return the {@link #currentInstance.getEditorControl()}
	 */
	public Control getEditorControl()
	{
		// Returns null when no edit is active instead of failing.
		if (currentInstance == null)
		{
			return null;
		}
		return currentInstance.getEditorControl();
	}

	/**
	 * @param parent the {@link #currentInstance.createEditorControl(Composite)}
	 */
	public Control createEditorControl(Composite parent)
	{
		return currentInstance.createEditorControl(parent);
	}


	@Override
	public boolean openInline(IConfigRegistry configRegistry, List<String> configLabels) {
		// Inline editing and multi-edit are reported for every cell, whatever the concrete editor
		// behind it.
		return true;
	}

	@Override
	public boolean supportMultiEdit(IConfigRegistry configRegistry, List<String> configLabels) {
		return true;
	}

	@Override
	public boolean openMultiEditDialog() {
		// The multi-edit dialog is offered only when an editor is resolved and it is not a
		// TriStateCheckBoxCellEditor. Passing null checks the current editor without resolving it
		// again.
		return currentInstance != null && !isAboutToPerformCheckboxEdit(null);
	}

	@Override
	public boolean openAdjacentEditor()
	{
		return currentInstance.openAdjacentEditor();
	}

	@Override
	public boolean activateAtAnyPosition()
	{
		if (currentInstance == null)
		{
			return true;
		}
		return currentInstance.activateAtAnyPosition();
	}

	@Override
	public void addEditorControlListeners()
	{
		currentInstance.addEditorControlListeners();
	}

	@Override
	public void removeEditorControlListeners()
	{
		currentInstance.removeEditorControlListeners();
	}

	@Override
	public Rectangle calculateControlBounds(Rectangle cellBounds)
	{
		if (currentInstance != null)
		{
			return currentInstance.calculateControlBounds(cellBounds);
		}
		// With no active editor, the cell bounds are used unchanged.
		return cellBounds;
	}

	public PolymorphicCellEditor(GridControlContext<D> context)
	{
		this.context = context;
	}

	@Override
	public Control activateCell(Composite parent, Object originalCanonicalValue, EditModeEnum editMode,
		ICellEditHandler editHandler, ILayerCell cell, IConfigRegistry configRegistry)
	{
		// in case there is already an active editor close it first
		if (currentInstance != null)
		{
			currentInstance.close();
			// Cleared before resolving, so if determineMatchingInstance throws, the closed editor
			// is not left as current.
			currentInstance = null;
		}
		determineMatchingInstance(cell);
		// No editor for this cell. The last resolved editor support gets the whole current
		// selection, both rows and cell data, and no control is created.
		if (currentInstance == null)
		{
			if (editorSupport != null)
			{
				// The selection provider must supply a GridControlSelection here, or the cast
				// fails.
				GridControlSelection selection = (GridControlSelection) context.getSelectionProvider().getSelection();
				editorSupport.handleUnhandledEditorActivation(selection.toList(), selection.getCellData());
			}
			return null;
		}
		return currentInstance.activateCell(parent, originalCanonicalValue, editMode, editHandler, cell, configRegistry);
	}

	/**
	 * Package private for {@link ICellEditDialogFactory} for resolution of the right editor instance during active edit
	 * dialog.
	 *
	 * @param cell is the cell for which the editor is used.
	 */
	void determineMatchingInstance(ILayerCell cell)
	{
		// Finds the column from the cell's column index and the row object from its row index,
		// then asks that column's editor support for an editor. The previous editor is replaced
		// without being closed. The column's editor support must not be null.
		IDataSchema dataSchema = context.getDataSchema();
		IColumn columnByIndex = context.columnAtIndex(cell.getColumnIndex());
		IEditorSupport<D> editorSupport = dataSchema.getEditorSupport(columnByIndex);
		ICellDataProvider dataProvider = dataSchema.getDataProvider(columnByIndex);
		D rowElement = context.getDataProvider().getRowObject(cell.getRowIndex());
		Object cellData = dataProvider.getCellData(rowElement);

		// Kept even when no editor is returned, so activateCell can still report the unhandled
		// activation.
		this.editorSupport = editorSupport;
		currentInstance = editorSupport.getCellEditor(rowElement, cellData);
	}

	@Override
	public void setCanonicalValue(Object canonicalValue)
	{
		currentInstance.setCanonicalValue(canonicalValue);
	}

	@Override
	public Object getCanonicalValue()
	{
		if (currentInstance == null)
		{
			return null;
		}
		return currentInstance.getCanonicalValue();
	}

	@Override
	public boolean commit(SelectionLayer.MoveDirectionEnum direction, boolean closeEditor)
	{
		// With no active edit there is nothing to commit, and false is returned.
		if (currentInstance == null)
		{
			return false;
		}
		ICellEditor editor = currentInstance;
		try
		{
			return editor.commit(direction, closeEditor);
		}
		finally
		{
			if (currentInstance == editor && editor.isClosed())
			{
				currentInstance = null;
			}
		}
	}

	@Override
	public void close()
	{
		try
		{
			if (currentInstance != null)
			{
				currentInstance.close();
			}
		}
		finally
		{
			// Cleared even if close throws, so isClosed then reports true.
			currentInstance = null;
		}
	}

	@Override
	public boolean isClosed()
	{
		// Having no editor counts as closed.
		return currentInstance == null || currentInstance.isClosed();
	}

	/**
	 * Checks whether the current editor instance is a {@link TriStateCheckBoxCellEditor}.
	 * @param cell can be null, in which case the current instance is checked without resolving it again
	 * @return true if a {@link TriStateCheckBoxCellEditor} implementation is behind
	 */
	public boolean isAboutToPerformCheckboxEdit(ILayerCell cell) {
		if (cell != null) {
			// Given a cell, this replaces the current editor with that cell's editor and does not
			// close the previous one.
			determineMatchingInstance(cell);
		}
		return currentInstance instanceof TriStateCheckBoxCellEditor;
	}

	@Override
	public boolean activateOnTraversal(IConfigRegistry configRegistry, List<String> configLabels) {

		if (currentInstance == null)
		{
			return true;
		}
		return currentInstance.activateOnTraversal(configRegistry, configLabels );

	}

	/**
	 * @return the currentInstance
	 */
	public ICellEditor getCurrentInstance()
	{
		// May be null, for example when no edit is active or the cell has no editor.
		return currentInstance;
	}
}
