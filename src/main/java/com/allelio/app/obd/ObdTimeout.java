package com.allelio.app.obd;

import java.io.IOException;

/**
 * Extends IOException, so an IOException handler also catches timeouts.
 */
public final class ObdTimeout extends IOException {
    public static final int $stable = 8;

    public ObdTimeout() {
        super("timeout");
    }
}
