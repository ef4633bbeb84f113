package unnamed;

import android.os.Build;
import android.view.MotionEvent;

import java.util.List;

/**
 * Snapshots classification, buttons and meta state from the underlying MotionEvent, each 0 when
 * there is none, and derives type from the event or the changes.
 */
public final class PointerEventState {

    public final List changes;

    public final db0 internalEvent;

    public final int classification;

    public final int buttons;

    public final int metaState;

    public int type;

    public PointerEventState(List list, db0 internalEvent) {
        this.changes = list;
        this.internalEvent = internalEvent;
        MotionEvent event = motionEvent();
        this.classification = event != null ? event.getClassification() : 0;
        MotionEvent buttonEvent = motionEvent();
        this.buttons = buttonEvent != null ? buttonEvent.getButtonState() : 0;
        MotionEvent metaEvent = motionEvent();
        this.metaState = metaEvent != null ? metaEvent.getMetaState() : 0;
        MotionEvent typeEvent = motionEvent();
        this.type = 0;
        // With a MotionEvent, type comes only from its masked action; the change-based loop below
        // runs only when there is no event.
        if (typeEvent != null) {
            // Touchpad swipe (3) and pinch (5) classifications are only checked from API 34.
            boolean isSwipe = Build.VERSION.SDK_INT >= 34 && typeEvent.getClassification() == 3;
            boolean isPinch = Build.VERSION.SDK_INT >= 34 && typeEvent.getClassification() == 5;
            // Swipe is tested before pinch, so a swipe classification decides first; for example
            // ACTION_DOWN gives 10 during a swipe and 1 otherwise.
            switch (typeEvent.getActionMasked()) {
                case 0:
                    if (isSwipe) {
                        this.type = 10;
                        return;
                    } else {
                        this.type = 1;
                        return;
                    }
                case 1:
                    if (isSwipe) {
                        this.type = 12;
                        return;
                    } else {
                        this.type = 2;
                        return;
                    }
                case 2:
                    if (isSwipe) {
                        this.type = 11;
                        return;
                    } else if (isPinch) {
                        this.type = 8;
                        return;
                    } else {
                        this.type = 3;
                        return;
                    }
                // ACTION_CANCEL and unlisted actions return with type still 0, skipping the
                // change-based loop.
                case 3:
                default:
                    return;
                case 5:
                    if (isSwipe) {
                        this.type = 10;
                        return;
                    } else if (isPinch) {
                        this.type = 7;
                        return;
                    } else if (isPinch) {
                        this.type = 8;
                        return;
                    } else {
                        this.type = 1;
                        return;
                    }
                case 6:
                    if (isSwipe) {
                        this.type = 12;
                        return;
                    } else if (isPinch) {
                        this.type = 9;
                        return;
                    } else if (isPinch) {
                        this.type = 8;
                        return;
                    } else {
                        this.type = 2;
                        return;
                    }
                case 7:
                    if (isSwipe) {
                        this.type = 11;
                        return;
                    } else if (isPinch) {
                        this.type = 8;
                        return;
                    } else {
                        this.type = 3;
                        return;
                    }
                // Scroll, hover enter and hover exit map to fixed types regardless of
                // classification.
                case 8:
                    this.type = 6;
                    return;
                case 9:
                    this.type = 4;
                    return;
                case 10:
                    this.type = 5;
                    return;
            }
        }
        // Changes are checked in list order: the first for which qi.l holds gives 2, or qi.j gives
        // 1; 3 is used when none match.
        int size = this.changes.size();
        for (int i = 0; i < size; i++) {
            h21 change = (h21) this.changes.get(i);
            if (qi.l(change)) {
                this.type = 2;
                return;
            } else if (qi.j(change)) {
                this.type = 1;
                return;
            }
        }
        this.type = 3;
    }

    /**
     * Returns null when there is no internal event.
     */
    public final MotionEvent motionEvent() {
        db0 event = this.internalEvent;
        if (event != null) {
            return (MotionEvent) ((db0) event.f).f;
        }
        return null;
    }
}
