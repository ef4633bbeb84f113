package com.allelio.app;

import unnamed.cn;
import unnamed.f10;

/**
 * Device kinds. DEMO sits alongside the transport kinds.
 */
public enum DevKind {

	BT,

	BLE,

	WIFI,

	DEMO;

	private static final f10 $ENTRIES = cn.n(values());

	public static f10 getEntries() {
		return $ENTRIES;
	}
}
