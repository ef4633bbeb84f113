/*
 * Holds the fixed table of supported PIDs and answers lookups by code. Static initialization runs
 * in textual order: the twoBytes set, then the list all, then the static block that indexes all
 * into byCode. dataLen and get both read byCode, so they give correct answers once class
 * initialization has finished. byCode's iteration order follows the list.
 */
package com.allelio.app.obd;

import com.allelio.app.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.ranges.RangesKt;

/**
 * Registry of supported PIDs.
 */
public final class Pids {
   /**
    * Created before every other static field; the empty private constructor reads none of them, so
    * this early construction does not depend on their values.
    */
   public static final Pids INSTANCE = new Pids();

   private Pids() {}

   /** PIDs whose data field is two bytes (big-endian). */
   private static final Set<Integer> twoBytes = SetsKt.setOf(
           0x0C, 0x10, 0x14, 0x15, 0x1F, 0x21, 0x31, 0x3C, 0x42, 0x5E // RPM, MAF, O2B1S1, O2B1S2,
                                                                 // RUNTIME, DIST_MIL, DIST_CLR,
                                                                 // CAT_TEMP, MODULE_V, FUEL_RATE
   );

   /**
    * Gives the data-field length of a PID by checking the two-byte set before the registry, e.g.
    * 0x0C gives 2, 0x0D gives 1 and the unregistered 0x01 gives null.
    */
   public static Integer dataLen(int code) {
      if (twoBytes.contains(code)) return 2;
      if (byCode.containsKey(code)) return 1;
      // Null, not 0, marks an unknown code, so a caller that unboxes the result into an int
      // without checking gets a NullPointerException.
      return null;
   }

   // ---- Registry ----
   public static final List<Pid> all = CollectionsKt.listOf(
           new Pid(0x0C, R.string.pid_rpm, Kind.RPM, PidGroup.ENGINE, 0.0, 8000.0, null, 0,
                   (int[] d) -> PidsKt.twoByteValue(d) / 4.0),
           new Pid(0x0D, R.string.pid_speed, Kind.SPEED, PidGroup.ENGINE, 0.0, 255.0, null, 0,
                   (int[] d) -> d.length > 0 ? d[0] : 0.0),
           new Pid(0x05, R.string.pid_coolant, Kind.TEMP, PidGroup.ENGINE,
                   -40.0, 215.0, RangesKt.rangeTo(-40.0, 105.0), 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) - 40.0),
           new Pid(0x04, R.string.pid_load, Kind.PERCENT, PidGroup.ENGINE, 0.0, 100.0, null, 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) * 100.0 / 255.0),
           new Pid(0x0E, R.string.pid_timing, Kind.DEG, PidGroup.ENGINE,
                   -64.0, 64.0, null, 1,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) / 2.0 - 64.0),
           new Pid(0x5C, R.string.pid_oil_temp, Kind.TEMP, PidGroup.ENGINE,
                   -40.0, 215.0, RangesKt.rangeTo(-40.0, 130.0), 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) - 40.0),
           new Pid(0x1F, R.string.pid_runtime, Kind.SEC, PidGroup.ENGINE, 0.0, 65535.0, null, 0,
                   (int[] d) -> PidsKt.twoByteValue(d)),
           // STFT/LTFT — normal range -10..+10 %
           new Pid(0x06, R.string.pid_stft1, Kind.PERCENT, PidGroup.FUEL,
                   -100.0, 99.2, RangesKt.rangeTo(-10.0, 10.0), 1,
                   (int[] d) -> ((d.length > 0 ? d[0] : 0) - 128.0) * 100.0 / 128.0),
           new Pid(0x07, R.string.pid_ltft1, Kind.PERCENT, PidGroup.FUEL,
                   -100.0, 99.2, RangesKt.rangeTo(-10.0, 10.0), 1,
                   (int[] d) -> ((d.length > 0 ? d[0] : 0) - 128.0) * 100.0 / 128.0),
           new Pid(0x08, R.string.pid_stft2, Kind.PERCENT, PidGroup.FUEL,
                   -100.0, 99.2, RangesKt.rangeTo(-10.0, 10.0), 1,
                   (int[] d) -> ((d.length > 0 ? d[0] : 0) - 128.0) * 100.0 / 128.0),
           new Pid(0x09, R.string.pid_ltft2, Kind.PERCENT, PidGroup.FUEL,
                   -100.0, 99.2, RangesKt.rangeTo(-10.0, 10.0), 1,
                   (int[] d) -> ((d.length > 0 ? d[0] : 0) - 128.0) * 100.0 / 128.0),
           new Pid(0x0A, R.string.pid_fuel_pressure, Kind.KPA, PidGroup.FUEL, 0.0, 765.0, null, 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) * 3.0),
           new Pid(0x2F, R.string.pid_fuel_level, Kind.PERCENT, PidGroup.FUEL, 0.0, 100.0, null, 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) * 100.0 / 255.0),
           new Pid(0x5E, R.string.pid_fuel_rate, Kind.LPH, PidGroup.FUEL,
                   0.0, 3277.0, null, 1,
                   (int[] d) -> PidsKt.twoByteValue(d) / 20.0),
           new Pid(0x10, R.string.pid_maf, Kind.GPS, PidGroup.AIR, 0.0, 655.0, null, 1,
                   (int[] d) -> PidsKt.twoByteValue(d) / 100.0),
           new Pid(0x11, R.string.pid_throttle, Kind.PERCENT, PidGroup.AIR, 0.0, 100.0, null, 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) * 100.0 / 255.0),
           new Pid(0x0B, R.string.pid_map, Kind.KPA, PidGroup.AIR, 0.0, 255.0, null, 0,
                   (int[] d) -> PidsKt.firstByte(d)),
           new Pid(0x0F, R.string.pid_iat, Kind.TEMP, PidGroup.AIR, -40.0, 215.0, null, 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) - 40.0),
           new Pid(0x33, R.string.pid_baro, Kind.KPA, PidGroup.AIR, 0.0, 255.0, null, 0,
                   (int[] d) -> PidsKt.firstByte(d)),
           new Pid(0x46, R.string.pid_ambient, Kind.TEMP, PidGroup.AIR, -40.0, 215.0, null, 0,
                   (int[] d) -> (d.length > 0 ? d[0] : 0) - 40.0),
           // O2 sensors — no normal range
           new Pid(0x14, R.string.pid_o2_b1s1, Kind.VOLT, PidGroup.EXHAUST, 0.0, 1.275, null, 2,
                   (int[] d) -> (d.length >= 1 ? d[0] : 0) / 200.0),
           new Pid(0x15, R.string.pid_o2_b1s2, Kind.VOLT, PidGroup.EXHAUST, 0.0, 1.275, null, 2,
                   (int[] d) -> (d.length >= 1 ? d[0] : 0) / 200.0),
           new Pid(0x3C, R.string.pid_cat_temp, Kind.TEMP, PidGroup.EXHAUST,
                   -40.0, 6513.0, null, 0,
                   (int[] d) -> PidsKt.twoByteValue(d) / 10.0 - 40.0),
           new Pid(0x42, R.string.pid_module_voltage, Kind.VOLT, PidGroup.OTHER,
                   0.0, 65.5, RangesKt.rangeTo(11.8, 15.0), 1,
                   (int[] d) -> PidsKt.twoByteValue(d) / 1000.0),
           new Pid(0x21, R.string.pid_dist_mil, Kind.DIST, PidGroup.OTHER, 0.0, 65535.0, null, 0,
                   (int[] d) -> PidsKt.twoByteValue(d)),
           new Pid(0x31, R.string.pid_dist_clear, Kind.DIST, PidGroup.OTHER, 0.0, 65535.0, null, 0,
                   (int[] d) -> PidsKt.twoByteValue(d))
   );

   /**
    * Returns the registry in declaration order. Each decoder treats missing bytes as 0, so RPM
    * with bytes 0x1A,0xF8 gives (26*256+248)/4 = 1726, coolant with 0x7B gives 123-40 = 83, a fuel
    * trim byte of 0x80 gives (128-128)*100/128 = 0, and coolant with no data gives -40.
    */
   public static List<Pid> getAll() { return all; }

   /**
    * Filled only by the static block below, which runs after all has been built, since it iterates
    * that list.
    */
   private static final Map<Integer, Pid> byCode;

   static {
      // Sizes the map from the list's length of 26 entries, with a floor of 16 so the capacity
      // never drops below that value.
      int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(all, 10));
      if (capacity < 16) capacity = 16;
      // LinkedHashMap keeps insertion order, so iterating the map matches the order of all.
      Map<Integer, Pid> map = new LinkedHashMap<>(capacity);
      Iterator<Pid> iterator = all.iterator();
      while (iterator.hasNext()) {
         Pid pid = iterator.next();
         // Every code in the list is distinct; a repeated code would make the later entry silently
         // replace the earlier one here.
         map.put(pid.getCode(), pid);
      }
      // The field is assigned only after every entry has been inserted.
      byCode = map;
   }

   /**
    * Returns null for any code not in the list, for example 0x01.
    */
   public static Pid get(int code) {
      return byCode.get(code);
   }
}
