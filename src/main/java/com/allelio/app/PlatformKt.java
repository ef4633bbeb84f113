/*
 * Android-specific helpers: choosing the OBD transport for a discovered device by its kind,
 * playing a short alarm beep, and building a one-line device description. The beep path runs from
 * platformBeep through a delayed stopTone to releaseTone, which frees the tone generator.
 */
package com.allelio.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.allelio.app.obd.BleTransport;
import com.allelio.app.obd.BluetoothClassicTransport;
import com.allelio.app.obd.DemoTransport;
import com.allelio.app.obd.ObdTransport;
import com.allelio.app.obd.WifiTransport;

import kotlin.NoWhenBranchMatchedException;
import kotlin.text.StringsKt;

public final class PlatformKt {

    public static void stopTone(ToneGenerator toneGenerator) {
        releaseTone(toneGenerator);
    }

    /**
     * Each device kind maps to a new, separate transport; any other kind throws
     * NoWhenBranchMatchedException.
     */
    public static final ObdTransport openTransport(Context context, FoundDevice foundDevice) {
        ObdTransport obdTransport;
        switch (foundDevice.getKind()) {
            case BT:
                obdTransport = new BluetoothClassicTransport(context, foundDevice.getAddress());
                break;
            case BLE:
                obdTransport = new BleTransport(context, foundDevice.getAddress());
                break;
            case WIFI: {
                // Address has the form "host:port"; the port falls back to 35000
                int port = 35000;
                String address = foundDevice.getAddress();
                int colon = address.indexOf(':');
                String host = colon != -1 ? address.substring(0, colon) : address;
                String portText = colon != -1 ? address.substring(colon + 1) : address;
                Integer parsed = StringsKt.toIntOrNull(portText);
                if (parsed != null) {
                    port = parsed;
                }
                obdTransport = new WifiTransport(context, host, port);
                break;
            }
            case DEMO:
                obdTransport = new DemoTransport();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return obdTransport;
    }

    public static final void platformBeep(Context context) {
        try {
            // 90 is the volume on the 0–100 scale.
            final ToneGenerator tg = new ToneGenerator(AudioManager.STREAM_ALARM, 90);
            tg.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 1400);
            // The release runs on the main looper 1800 ms after start, after the 1400 ms tone has
            // played.
            new Handler(Looper.getMainLooper()).postDelayed(() -> stopTone(tg), 1800L);
        } catch (Exception e) {
        }
    }

    public static final String platformInfo() {
        // The result is "Android <release> · <manufacturer> <model>".
        return "Android " + Build.VERSION.RELEASE + " · " + Build.MANUFACTURER + " " + Build.MODEL;
    }

    private static final void releaseTone(ToneGenerator toneGenerator) {
        // After release the generator cannot play again, so each beep creates its own.
        toneGenerator.release();
    }
}
