package com.allelio.app;

import unnamed.cn;
import unnamed.f10;

/**
 * One tab per connection transport, in declaration order.
 */
public enum ConnTab {

	BT,

	WIFI,

	USB;

	private static final f10 $ENTRIES = cn.n(values());

	public static f10 getEntries() {
		return $ENTRIES;
	}
}
