/*
 * Callback pair for signalling the start and end of progress.
 */
package com.dalvenix.ships.api;

public interface IProgressTracker {
    public void onStartProgress();
    public void onStopProgress();
}
