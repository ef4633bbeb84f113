/*
 * Holds one constant UUID, parsed from its text form at class load.
 */
package com.allelio.app.obd;

import java.util.UUID;

/** SPP service UUID. */
public final class TransportKt {
   public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
}
