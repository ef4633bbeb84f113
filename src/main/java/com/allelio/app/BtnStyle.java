/*
 * Lists the four visual variants a button can take, exposed through getEntries as a cached
 * EnumEntries list.
 */
package com.allelio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BtnStyle {

	Primary,

	Danger,

	Ghost,

	Outline;

	private static final EnumEntries<BtnStyle> $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries<BtnStyle> getEntries() {
		return $ENTRIES;
	}
}
