/*
 * Lists the categories PIDs are filed under, each bound to a string resource for its title;
 * getEntries returns them in declaration order.
 */
package com.allelio.app.obd;

import com.allelio.app.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PidGroup {
   ENGINE(R.string.grp_engine),
   FUEL(R.string.grp_fuel),
   AIR(R.string.grp_air),
   EXHAUST(R.string.grp_exhaust),
   OTHER(R.string.grp_other);

   private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
   private final int title;

   PidGroup(int title) {
      this.title = title;
   }

   public static EnumEntries getEntries() { return $ENTRIES; }

   public final int getTitle() { return title; }
}
