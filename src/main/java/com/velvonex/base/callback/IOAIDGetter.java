/*
 * Callback receiving either the obtained OAID string or the exception that ended retrieval.
 */
package com.velvonex.base.callback;

public interface IOAIDGetter {
    void onOAIDGetComplete(String oaid);
    void onOAIDGetError(Exception error);
}
