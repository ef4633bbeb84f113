package unnamed;

/**
 * Variant 0 maps a state to an offset, variant 1 picks the spec for a transition segment, and any
 * other variant always returns x00.d.
 */
public final class EnterExitTransitionLambda extends gg0 implements m50 {
    public final byte variant;

    public final b10 node;

    /**
     * This constructor always selects variant 0.
     */
    public EnterExitTransitionLambda(b10 node, long value) {
        super(1);
        this.variant = 0;
        this.node = node;
    }

    @Override
    public final Object invoke(Object obj) {
        l00 visible = l00.Visible;
        l00 preEnter = l00.PreEnter;
        l00 postExit = l00.PostExit;
        switch (this.variant) {
            case 0: {
                l00 state = (l00) obj;
                long offset;
                // PostExit takes its offset from node.y.i; other states with ordinal 0 to 2 give
                // offset 0, and any other ordinal calls ar1.a() and returns null.
                if (state == postExit) {
                    qp1 exitData = this.node.x.a;
                    offset = this.node.y.i;
                } else {
                    qp1 enterData = this.node.w.a;
                    qp1 exitData = this.node.x.a;
                    int ordinal = state.ordinal();
                    if (ordinal != 0 && ordinal != 1 && ordinal != 2) {
                        ar1.a();
                        return null;
                    }
                    offset = 0L;
                }
                return new bc0(offset);
            }
            case 1: {
                np1 segment = (np1) obj;
                Object spec = null;
                // Enter segments read the enter change and exit segments the exit change; a
                // missing change or any other segment falls back to x00.e.
                if (segment.a(preEnter, visible)) {
                    ri change = this.node.w.a.b;
                    if (change != null) {
                        spec = change.c;
                    }
                } else if (segment.a(visible, postExit)) {
                    ri change = this.node.x.a.b;
                    if (change != null) {
                        spec = change.c;
                    }
                } else {
                    spec = x00.e;
                }
                return spec == null ? x00.e : spec;
            }
            default: {
                np1 segment = (np1) obj;
                cg1 spec;
                if (segment.a(preEnter, visible)) {
                    qp1 enterData = this.node.w.a;
                    spec = x00.d;
                } else if (segment.a(visible, postExit)) {
                    qp1 exitData = this.node.x.a;
                    spec = x00.d;
                } else {
                    spec = x00.d;
                }
                return spec;
            }
        }
    }

    public EnterExitTransitionLambda(b10 node, byte variant) {
        super(1);
        this.variant = variant;
        this.node = node;
    }
}
