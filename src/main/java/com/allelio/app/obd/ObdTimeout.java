/*
 * An IOException carrying the fixed message "timeout".
 */
package com.allelio.app.obd;

import java.io.IOException;

public final class ObdTimeout extends IOException {
    public ObdTimeout() {
        super("timeout");
    }
}
