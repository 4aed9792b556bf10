package com.vector.ctrl.grid.layers;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;

/**
* RowHeaderLayerStack. This class wraps the row header of a NatTable.
*/
public class RowHeaderLayerStack extends AbstractLayerTransform
{

	/**
	 * @param pDataProvider
	 *          the data provider.
	 * @param pBodyLayer
	 *          the body layer
	 */
	public RowHeaderLayerStack(IDataProvider pDataProvider, IBodyLayer<?> pBodyLayer)
	{
		super();

		// The header data layer uses a default column width of 50 and a row height of 20 pixels.
		DataLayer rowHeaderColumnLayer = new DataLayer(pDataProvider, 50, 20);

		// Linked to the body's top layer for row positions and to its selection layer for
		// highlighting selected rows.
		setUnderlyingLayer(new RowHeaderLayer(rowHeaderColumnLayer, pBodyLayer.getTopLayer(),
			pBodyLayer.getSelectionLayer()));
	}
}
