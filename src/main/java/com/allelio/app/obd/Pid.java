/*
 * Immutable holder for one PID's metadata and its decoder. Pids builds every instance and indexes
 * it by code. The constructor stores each argument as given, and the getters return those fields
 * unchanged.
 */
package com.allelio.app.obd;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.ClosedFloatingPointRange;

/**
 * One supported PID: code, metadata and decoder lambda.
 */
public final class Pid {
   private final int code;
   /**
    * A string resource id for the display name, as Pids passes it, not text.
    */
   private final int name;
   private final Kind kind;
   private final PidGroup group;
   private final double min;
   private final double max;
   /**
    * Null when the PID has no normal band; Pids passes null for most entries.
    */
   private final ClosedFloatingPointRange<Double> normal;
   private final int decimals;
   /**
    * Maps the reply's data bytes to a value; Pids's decoders read 0 for missing bytes, so short or
    * empty arrays do not throw.
    */
   private final Function1<int[], Double> decode;

   public Pid(int code, int name, Kind kind, PidGroup group,
              double min, double max, ClosedFloatingPointRange<Double> normal, int decimals,
              Function1<int[], Double> decode) {
      this.code = code;
      this.name = name;
      this.kind = kind;
      this.group = group;
      this.min = min;
      this.max = max;
      this.normal = normal;
      this.decimals = decimals;
      this.decode = decode;
   }

   public final int getCode() { return code; }
   public final int getName() { return name; }
   public final Kind getKind() { return kind; }
   public final PidGroup getGroup() { return group; }
   public final double getMin() { return min; }
   public final double getMax() { return max; }
   public final ClosedFloatingPointRange<Double> getNormal() { return normal; }
   public final int getDecimals() { return decimals; }
   public final Function1<int[], Double> getDecode() { return decode; }

   /**
    * Two uppercase hex digits, zero-padded, e.g. 0x0C gives "0C" and 0x5 gives "05".
    */
   public final String getHex() {
      return String.format("%02X", code);
   }
}
