/*
 * Names the connection tabs BT, WIFI and USB, with getEntries returning them as a cached
 * EnumEntries list.
 */
package com.allelio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnTab {

	BT,

	WIFI,

	USB;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
