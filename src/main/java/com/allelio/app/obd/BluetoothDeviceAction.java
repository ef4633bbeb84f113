package com.allelio.app.obd;

import android.bluetooth.BluetoothDevice;

import unnamed.b50;

/**
 * Holds a device and a variant; invoke() runs the primary open for variant 0, the secondary for 1,
 * and the fallback for any other value.
 */
public final class BluetoothDeviceAction implements b50 {
    public final byte variant;

    public final BluetoothDevice device;

    public BluetoothDeviceAction(BluetoothDevice bluetoothDevice, byte variant) {
        this.variant = variant;
        this.device = bluetoothDevice;
    }

    // The variant selects which open step runs for the device.
    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return BluetoothClassicTransport$open$2.openPrimary(this.device);
            case 1:
                return BluetoothClassicTransport$open$2.openSecondary(this.device);
            default:
                return BluetoothClassicTransport$open$2.openFallback(this.device);
        }
    }
}
