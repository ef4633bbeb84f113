package unnamed;

import java.util.Set;

public final class TrackedDisposables implements z51 {

    public final Set tracked;

    public final hs0 entries = new hs0(new n60[16]);

    public TrackedDisposables(Set set) {
        this.tracked = set;
    }

    @Override
    public final void c() {
        // Only the first vector.g slots of the array hold entries; each observer leaves tracked
        // before its c() runs.
        hs0 vector = this.entries;
        Object[] items = vector.e;
        int size = vector.g;
        for (int i = 0; i < size; i++) {
            z51 observer = ((n60) items[i]).a;
            this.tracked.remove(observer);
            observer.c();
        }
    }

    @Override
    public final void d() {
    }

    @Override
    public final void h() {
    }
}
