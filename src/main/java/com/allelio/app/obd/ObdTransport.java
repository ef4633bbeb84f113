package com.allelio.app.obd;

import java.io.IOException;

import unnamed.ContinuationCallback;

public interface ObdTransport {
    void close();

    Object exchange(String command, long timeoutMs, ContinuationCallback completion);

    /**
     * Only open declares IOException; exchange and close declare no checked exception.
     */
    Object open(ContinuationCallback completion) throws IOException;
}
