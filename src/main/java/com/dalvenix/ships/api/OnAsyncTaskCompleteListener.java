/*
 * Generic callback with one method for a typed result, one for an exception.
 */
package com.dalvenix.ships.api;

public interface OnAsyncTaskCompleteListener<T> {
    public void onTaskCompleteSuccess(T appModel);

    public void onTaskFailed(Exception exception);
}
