/*
 * Two no-argument callbacks: one says more pages may exist, the other says none remain.
 */
package com.dalvenix.ships.interfaces;

public interface NotifyHasMorePages {

	public void mayHasMorePages();

	public void notifyNoMorePages();
}
