package unnamed;

/**
 * Placeholder in which every method throws UnsupportedOperationException, so any call made through
 * it fails at once instead of silently doing nothing.
 */
public final class UnsupportedDrawScope implements jh {

    /**
     * It holds no state, so this single shared instance serves every caller.
     */
    public static final UnsupportedDrawScope INSTANCE = new UnsupportedDrawScope();

    /**
     * Every override below follows the same rule: nothing is drawn or changed before the exception
     * is thrown.
     */
    @Override
    public final void a(j6 source, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void b(float f, float f2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void c(float f) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void d(float f, long j, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void e(j6 source, long j, long j2, long j3, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void f(float f, float f2, float f3, float f4, int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void g(float f, float f2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void h(b7 path, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void i() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void j(float f, float f2, float f3, float f4, float f5, float f6, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void l() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void m(long j, long j2, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void n() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void o(k51 bounds, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void p(float f, float f2, float f3, float f4, u6 paint) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void q(float[] matrix) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void r() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void s(b7 path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void t(float f, float f2, float f3, float f4, float f5, float f6, u6 paint) {
        throw new UnsupportedOperationException();
    }
}
