/*
 * Callback with a single no-argument hook for a logout.
 */
package com.velvonex.base.callback;

public interface JsLogoutListener {
  void onLogout();
}
