/*
 * Non-instantiable holder for NatTable attribute keys. CELL_WIDTH_CONSTRAINT is the key under
 * which a CellWidthConstraint is registered in, and read from, a config registry.
 */
package com.vector.ctrl.grid.style;

import org.eclipse.nebula.widgets.nattable.style.ConfigAttribute;

//===============================================================================================//

public final class ConfigAttributes
{
	private ConfigAttributes()
	{
	}

	//-----------------------------------------------------------------------------------------------//

	/**
	 * Configuration attribute for {@link CellWidthConstraint}
	 * 
	 */
	public static final ConfigAttribute<CellWidthConstraint> CELL_WIDTH_CONSTRAINT =
			new ConfigAttribute<CellWidthConstraint>();
}
