package com.vector.ctrl.grid.layers;

import com.vector.cfg.util.exceptions.InterruptedRuntimeException;
import com.vector.cfg.util.log.ILogger;
import com.vector.cfg.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import org.eclipse.nebula.widgets.nattable.persistence.IPersistable;
import org.eclipse.nebula.widgets.nattable.sort.ISortModel;
import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

/**
* Implementation of {@link IPersistable} that saves and restores the
* sort state of an ISortModel.
*/
public class NeutralSortStatePersistor implements IPersistable
{
	/** The {@link ILogger} to use. */
	private static final ILogger LOGGER = Logger.INSTANCE.createLogger(NeutralSortStatePersistor.class);

	/** The Constant PERSISTENCE_KEY_SORTING_STATE. */
	public static final String PERSISTENCE_KEY_SORTING_STATE = ".SortHeaderLayer.sortingState"; //$NON-NLS-1$

	/** The sort model. */
	private final ISortModel sortModel;

	/**
	 * Instantiates a new sort state persistor.
	 * 
	 * @param sortModel
	 *          the sort model
	 */
	public NeutralSortStatePersistor(ISortModel sortModel)
	{
		this.sortModel = sortModel;
	}

	@Override
	public void saveState(String prefix, Properties properties)
	{
		StringBuffer buf = new StringBuffer();
		for (int i : this.sortModel.getSortedColumnIndexes())
		{
			SortDirectionEnum sortDirection = this.sortModel.getSortDirection(i);
			int sortOrder = this.sortModel.getSortOrder(i);

			// Each sorted column is written as index:direction:order followed by "|", e.g.
			// "2:ASC:0|". Parsing back with valueOf needs toString to return the enum constant
			// name.
			buf.append(i);
			buf.append(":"); //$NON-NLS-1$
			buf.append(sortDirection.toString());
			buf.append(":"); //$NON-NLS-1$
			buf.append(sortOrder);
			buf.append("|"); //$NON-NLS-1$
		}
		String persistentStore = buf.toString();
		// The key is written only when at least one column is sorted.
		if ((persistentStore != null) && persistentStore.length() > 0)
		{
			properties.put(prefix + PERSISTENCE_KEY_SORTING_STATE, persistentStore);
		}
	}

	@Override
	public void loadState(String prefix, Properties properties)
	{
		Object property = properties.get(prefix + PERSISTENCE_KEY_SORTING_STATE);
		// A missing key leaves the current sort untouched.
		if (property == null)
		{
			return;
		}
		// Cleared first, so the restored state replaces the current sort instead of merging with
		// it.
		this.sortModel.clear();
		try
		{
			// split drops the trailing empty entry after the last "|"; an empty property yields
			// one empty entry, which fails to parse and is caught below.
			String[] sortStates = property.toString().split("\\|"); //$NON-NLS-1$
			List<SortState> sortedStates = new ArrayList<SortState>();
			for (String sortState : sortStates)
			{
				sortedStates.add(getSortStateFromString(sortState));
			}

			// Applied in saved sort order, so the accumulating sort calls rebuild the original
			// priority; the stable sort keeps the file order on ties.
			Collections.sort(sortedStates, new SortStateComparator());

			for (SortState sortState : sortedStates)
			{
				// Passing true adds each column to the sort already built instead of replacing it.
				this.sortModel.sort(sortState.columnIndex, sortState.sortDirection, true);
			}

		}
		catch (Exception e)
		{
			// A failure caused by an interrupt is thrown again instead of being logged.
			InterruptedRuntimeException.throwExceptionIfRootCauseWasInterruptedException(e);

			// Any malformed entry discards the whole restored sort; a partial sort is never kept.
			this.sortModel.clear();
			LOGGER.error("Error while restoring sorting state: " + e.getLocalizedMessage(), e);//$NON-NLS-1$
		}
	}

	/**
	 * Gets the sort state from string.
	 * 
	 * @param persistentState
	 *          the persistent state
	 * @return the sort state from string
	 */
	protected SortState getSortStateFromString(String persistentState)
	{
		// Expects exactly index, direction and order; missing fields or bad numbers throw and are
		// handled in loadState.
		String[] props = persistentState.split(":"); //$NON-NLS-1$
		int colIndex = Integer.parseInt(props[0]);
		SortDirectionEnum direction = SortDirectionEnum.valueOf(props[1]);
		int sortOrder = Integer.parseInt(props[2]);
		return new SortState(colIndex, direction, sortOrder);
	}

	/**
	 * Holder for the current sort state.
	 */
	public class SortState
	{

		/** The column index. */
		public int columnIndex;

		/** The sort direction. */
		public SortDirectionEnum sortDirection;

		/** The sort order. */
		public int sortOrder;

		/**
		 * Instantiates a new sort state.
		 * 
		 * @param columnIndex
		 *          the column index
		 * @param sortDirection
		 *          the sort direction
		 * @param sortOrder
		 *          the sort order
		 */
		public SortState(int columnIndex, SortDirectionEnum sortDirection, int sortOrder)
		{
			this.columnIndex = columnIndex;
			this.sortDirection = sortDirection;
			this.sortOrder = sortOrder;
		}
	}

	/**
	 * {@link Comparator} to sort the {@link SortState}s.
	 *
	 * @see NeutralSortStatePersistor.SortState
	 */
	class SortStateComparator implements Comparator<SortState>
	{

		private SortStateComparator()
		{
		}

		@Override
		public int compare(SortState sortState1, SortState sortState2)
		{
			// Orders states by ascending sort order.
			return Integer.valueOf(sortState1.sortOrder).compareTo(Integer.valueOf(sortState2.sortOrder));
		}

	}

}
