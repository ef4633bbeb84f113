/*
 * Names the device kinds BT, BLE, WIFI and DEMO, with getEntries returning them as a cached
 * EnumEntries list.
 */
package com.allelio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum DevKind {

	BT,

	BLE,

	WIFI,

	DEMO;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
