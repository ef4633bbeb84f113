package com.allelio.app;

import unnamed.Function1;

public final class SwitchFunction implements Function1 {
    public final byte kind;

    public final Object target;

    public SwitchFunction(Object functionReference, byte kind) {
        this.kind = kind;
        this.target = functionReference;
    }

    @Override
    public final Object invoke(Object p0) {
        // kind picks the call, and target must hold the matching type (0 SavedFile, 1
        // ObdViewModel, any other FoundDevice) or the cast throws ClassCastException.
        switch (this.kind) {
            case 0:
                return ObdViewModel$addFile$1.append$lambda$0((SavedFile) this.target, (AppData) p0);
            case 1:
                return ObdViewModel$connect$1.applyInitStep$lambda$17((ObdViewModel) this.target, (String) p0);
            default:
                return ObdViewModel$connect$1.invokeSuspend$lambda$9$lambda$8$lambda$7((FoundDevice) this.target, (Settings) p0);
        }
    }
}
