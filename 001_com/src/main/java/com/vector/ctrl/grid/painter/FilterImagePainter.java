package com.vector.ctrl.grid.painter;

import com.vector.cfg.gui.core.image.service.IImageService;
import com.vector.cfg.gui.core.image.service.IImageSpec;
import com.vector.cfg.gui.core.image.service.specification.EGrid;
import com.vector.ctrl.grid.context.ISortAndFilterContext;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.painter.cell.ImagePainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleUtil;
import org.eclipse.nebula.widgets.nattable.style.IStyle;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/**
 * Image painter for the icons to activate the filter popup.
 */
public class FilterImagePainter extends ImagePainter {

	/**
	 * Each state maps to an image spec. NOT_AVAILABLE yields a blank image rather than no image.
	 */
	enum EFilterState {
		ACTIVE(EGrid.FILTER_ACTIVE_SMALL2),
		INACTIVE(EGrid.FILTER_GRAY_SMALL2),
		INACTIVE_HOVER(EGrid.FILTER_SMALL2),
		NOT_AVAILABLE(EGrid.BLANK8);

		private IImageSpec imageSpec;

		private EFilterState(IImageSpec imageSpec) {
			this.imageSpec = imageSpec;
		}

		public IImageSpec getImageSpec() {
			return this.imageSpec;
		}
	}

	/**
	 * This map is static, so all painter instances share it and each state's image is fetched only
	 * once.
	 */
	private static final Map<EFilterState, Image> images = new HashMap<EFilterState, Image>();

	private IStyle cellStyle;

	private final ISortAndFilterContext<?> filterContext;
	private final boolean filterEnabled;

	/**
	 * @param filterContext The filter context the painter is operating on.
	 * @param filterEnabled flag indicating if the filters are generally enabled.
	 *            If the filters are disabled or the context does not support
	 *            filtering for a column, the painter returns a blank image
	 *            (except for the first column while a filter is active).
	 */
	public FilterImagePainter(ISortAndFilterContext<?> filterContext, boolean filterEnabled) {
		// There is no fixed image, because getImage chooses one per cell from the filter state.
		// This painter does not paint the background.
		super(null, false);
		this.filterContext = filterContext;
		this.filterEnabled = filterEnabled;
	}

	@Override
	protected Image getImage(ILayerCell cell, IConfigRegistry configRegistry) {
		// The style is taken from the first cell asked for and then kept for every later cell.
		if (this.cellStyle == null) {
			this.cellStyle = CellStyleUtil.getCellStyle(cell, configRegistry);
		}

		final LabelStack labelStack = cell.getConfigLabels();

		if (labelStack.hasLabel("COLUMN_GROUP_HEADER")) {
			// the image painter is also present for column group layers
			// we do not want to draw the image in this case, so we can skip here
			return null;
		}

		EFilterState state = EFilterState.INACTIVE;

		final int columnIndex = cell.getColumnIndex();
		// A column index of -1 gets no image.
		if (columnIndex == -1) {
			return null;
		} else if (this.filterEnabled && this.filterContext.filterSupported(columnIndex)) {
			// A column with a filter set shows ACTIVE, whatever its hover labels are.
			if (this.filterContext.getColumnFilter(cell.getColumnIndex()) != null) {
				state = EFilterState.ACTIVE;
			} else if (labelStack.hasLabel("HOVER_FILTER")) {
				state = EFilterState.INACTIVE_HOVER;
			} else if (labelStack.hasLabel("HOVER")) {
				// INACTIVE is already the default, so plain HOVER leaves the state unchanged.
				state = EFilterState.INACTIVE;
			}
		} else if (columnIndex == 0 && this.filterContext.isFilterActive()) {
			state = EFilterState.ACTIVE;
		} else {
			state = EFilterState.NOT_AVAILABLE;
		}

		return getStateImage(state);
	}

	@Override
	public int getPreferredHeight(ILayerCell cell, GC gc, IConfigRegistry configRegistry) {
		return super.getPreferredHeight(cell, gc, configRegistry);
	}

	/**
	 * Internal caches the images for each state.
	 * 
	 * @param state The {@link EFilterState} for which the image will be
	 *            returned.
	 * @return The image for the given {@link EFilterState}.
	 */
	private Image getStateImage(EFilterState state) {
		// Because containsKey is checked, a null image from the service is cached as well and not
		// requested again.
		if (!images.containsKey(state)) {
			Image image = IImageService.getInstance().getImage(state.getImageSpec());
			images.put(state, image);
		}
		return images.get(state);
	}

}
