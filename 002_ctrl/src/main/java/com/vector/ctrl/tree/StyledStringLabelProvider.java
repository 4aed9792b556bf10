package com.vector.ctrl.tree;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

/**
 * A label provider that can implement both an {@link ILabelProvider} and
 * {@link ITableLabelProvider}, checking for {@link StyledStringLabelProvider}.
 */
public class StyledStringLabelProvider extends StyledCellLabelProvider implements ILabelProvider, ITableLabelProvider {

	/**
	 * Extracts the text from an {@link IBaseLabelProvider}: uses
	 * {@link #getStyledText(Object, int, IStyledStringBuilder)} if it is a
	 * {@link StyledStringLabelProvider} that produces a styled string,
	 * otherwise {@link ITableLabelProvider#getColumnText(Object, int)}
	 * if it is an {@link ITableLabelProvider}, otherwise
	 * {@link ILabelProvider#getText(Object)}.
	 */
	public static String getLabelFromLabelProvider(
			IBaseLabelProvider baseLabelProvider, Object element, int columnIndex) {
		// A styled provider whose getStyledText appends nothing yields null and falls through to
		// the plain-text lookups below.
		if (baseLabelProvider instanceof StyledStringLabelProvider) {
			StyledStringBuilder styledStringBuilder = new StyledStringBuilder();
			((StyledStringLabelProvider) baseLabelProvider).getStyledText(
					element, columnIndex, styledStringBuilder);
			StyledString styledString = styledStringBuilder.build();
			if (styledString != null) {
				return styledString.getString();
			}
		}
		if (baseLabelProvider instanceof ITableLabelProvider) {
			return ((ITableLabelProvider) baseLabelProvider).getColumnText(element, columnIndex);
		} else {
			// A provider that is neither kind must be an ILabelProvider, or this cast throws
			// ClassCastException.
			return ((ILabelProvider) baseLabelProvider).getText(element);
		}
	}

	public StyledStringLabelProvider() {
		super();
	}

	public StyledStringLabelProvider(int style) {
		super(style);
	}

	/**
	 * Only column 0 has an image; any other index returns null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex != 0) {
			return null;
		}
		return getImage(element);
	}

	/**
	 * Only column 0 is supported. update() reaches this for any column whose getStyledText appends
	 * nothing, so such columns throw.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if (columnIndex != 0) {
			throw new UnsupportedOperationException();
		}
		return getText(element);
	}

	public Image getImage(Object element) {
		return null;
	}

	public String getText(Object element) {
		return null;
	}

	protected Image getImage(ViewerCell cell) {
		return getColumnImage(cell.getElement(), cell.getColumnIndex());
	}

	/**
	 * By default this appends nothing, which makes update() and getLabelFromLabelProvider use the
	 * plain column text. Subclasses append here to supply styled text.
	 */
	public void getStyledText(Object element, int columnIndex, IStyledStringBuilder styledStringBuilder) {
	}

	public void update(ViewerCell viewerCell) {
		viewerCell.setImage(getImage(viewerCell));

		StyledStringBuilder styledStringBuilder = new StyledStringBuilder();
		getStyledText(viewerCell.getElement(), viewerCell.getColumnIndex(), styledStringBuilder);
		StyledString styledString = styledStringBuilder.build();
		// A null build means nothing was appended. The style ranges are cleared so that ranges
		// from an earlier styled update are not kept with plain text.
		if (styledString == null) {
			viewerCell.setText(getColumnText(viewerCell.getElement(), viewerCell.getColumnIndex()));
			viewerCell.setStyleRanges(null);
		} else {
			viewerCell.setText(styledString.getString());
			viewerCell.setStyleRanges(styledString.getStyleRanges());
		}

		// This runs last, after the image, text and style ranges for the cell are set.
		super.update(viewerCell);
	}

}
