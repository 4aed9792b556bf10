package com.vector.ctrl.grid.editing;

public interface ITransactionProvider
{
	/**
	 * Runs the given operation as a transaction.
	 *
	 * @param operation
	 */
	void runTransaction(Runnable operation);

	/**
	 * Runs the operation directly on the calling thread with no transaction around it. Exceptions
	 * propagate to the caller.
	 */
	ITransactionProvider DEFAULT = new ITransactionProvider()
	{
		@Override
		public void runTransaction(Runnable operation)
		{
			operation.run();
		}
	};


}
