package com.allelio.app;

import unnamed.cn;
import unnamed.f10;

/**
 * Button appearance variants. getEntries is built once from values().
 */
public enum BtnStyle {

	Primary,

	Danger,

	Ghost,

	Outline;

	private static final f10 $ENTRIES = cn.n(values());

	public static f10 getEntries() {
		return $ENTRIES;
	}
}
