package com.allelio.app;

import unnamed.cn;
import unnamed.f10;

/**
 * Connection states IDLE, CONNECTING, INIT, CONNECTED, plus FAILED.
 */
public enum ConnState {

	IDLE,

	CONNECTING,

	INIT,

	CONNECTED,

	FAILED;

	private static final f10 $ENTRIES = cn.n(values());

	public static f10 getEntries() {
		return $ENTRIES;
	}
}
