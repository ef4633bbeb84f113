/*
 * An IOException carrying the fixed message "ECU not responding".
 */
package com.allelio.app.obd;

import java.io.IOException;

public final class EcuNotResponding extends IOException {
    public EcuNotResponding() {
        super("ECU not responding");
    }
}
