/*
 * Package-private set of error tabs STORED, PENDING, PERMANENT, ARCHIVE and HISTORY, exposed in
 * declaration order through getEntries.
 */
package com.allelio.app;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum ErrTab {

	STORED,

	PENDING,

	PERMANENT,

	ARCHIVE,

	HISTORY;

	private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

	public static EnumEntries getEntries() {
		return $ENTRIES;
	}
}
