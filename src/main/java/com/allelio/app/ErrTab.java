package com.allelio.app;

import unnamed.cn;
import unnamed.f10;

/**
 * Package-private, unlike the other enums here. Order follows declaration.
 */
enum ErrTab {

	STORED,

	PENDING,

	PERMANENT,

	ARCHIVE,

	HISTORY;

	private static final f10 $ENTRIES = cn.n(values());

	public static f10 getEntries() {
		return $ENTRIES;
	}
}
