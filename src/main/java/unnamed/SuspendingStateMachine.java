package unnamed;

public final class SuspendingStateMachine extends mq {
    public int label;
    public Object result;
    public aw session;
    public r51 flow;

    public SuspendingStateMachine(lq continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The result is stored and the sign bit of label set before this object is passed back to
        // xl.p.
        this.label |= Integer.MIN_VALUE;
        return xl.p(null, null, this);
    }
}
