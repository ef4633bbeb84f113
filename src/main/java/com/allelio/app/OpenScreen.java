package com.allelio.app;

import unnamed.gs0;
import unnamed.oa1;

/**
 * Process-wide request string, null until set. All access goes through requestDelegate.
 */
public final class OpenScreen {
    public static final int $stable = 0;

    public static final OpenScreen INSTANCE;
    private static final gs0 requestDelegate;

    private OpenScreen() {

    }

    public final String getRequest() {
        return (String) requestDelegate.getValue();
    }

    public final void setRequest(String request) {
        String x = request;
        requestDelegate.setValue(x);
    }

    static {
        INSTANCE = new OpenScreen();
        requestDelegate = oa1.k(null);
    }
}
