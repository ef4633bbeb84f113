/*
 * Enumerates connection states in the order IDLE, CONNECTING, INIT, CONNECTED, FAILED, with
 * getEntries returning them as a cached list.
 */
package com.allelio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ConnState {

	IDLE,

	CONNECTING,

	INIT,

	CONNECTED,

	FAILED;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
