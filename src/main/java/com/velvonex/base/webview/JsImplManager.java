/*
 * Process-wide registry that relays page-triggered events to native listeners. Listeners subscribe
 * to one of two sets. changeAccount calls onLogout on every logout listener, and jumpToCouponByWeb
 * calls openCoupon on every user-action listener.
 */
package com.velvonex.base.webview;

import com.velvonex.base.callback.JsLogoutListener;
import com.velvonex.base.callback.UserActionListener;

import java.util.HashSet;
import java.util.Set;

public class JsImplManager {

	private volatile static JsImplManager mJsImplManager = null;

	/**
	 * HashSet keeps each listener at most once, judged by its equals/hashCode, so a repeated
	 * subscribe does nothing; notification order is unspecified.
	 */
	private Set<JsLogoutListener> jsLogoutObservers = new HashSet<>();

	private Set<UserActionListener> userActionObservers = new HashSet<>();

	private JsImplManager() {

	}

	/**
	 * Double-checked locking on a volatile field, so at most one instance is ever created.
	 */
	public static JsImplManager getInstance() {
		if (mJsImplManager == null) {
			synchronized(JsImplManager.class) {
				if (mJsImplManager == null) {
					mJsImplManager = new JsImplManager();
				}
			}
		}
		return mJsImplManager;
	}

	public void subscribe(JsLogoutListener observer) {
		jsLogoutObservers.add(observer);
	}

	public void subscribe(UserActionListener observer) {
		userActionObservers.add(observer);
	}

	public void unSubscribe(JsLogoutListener observer) {
		try {
			jsLogoutObservers.remove(observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unSubscribe(UserActionListener observer) {
		try {
			userActionObservers.remove(observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void changeAccount() {
		// A missing set is replaced with an empty one, so the loop then notifies no one.
		if (jsLogoutObservers == null) {
			jsLogoutObservers = new HashSet<>();
		}
		for (JsLogoutListener listener : jsLogoutObservers) {
			listener.onLogout();
		}
	}

	public void jumpToCouponByWeb() {
		if (userActionObservers == null) {
			userActionObservers = new HashSet<>();
		}
		for (UserActionListener listener : userActionObservers) {
			listener.openCoupon();
		}
	}
}
