package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.allelio.app.AppData;
import com.allelio.app.AppKt;
import com.allelio.app.CarFactsScreenKt;
import com.allelio.app.obd.CarFactsData;

import java.util.UUID;
import java.util.concurrent.locks.LockSupport;

/**
 * Maps each kind code to one value and builds it fresh on every invoke call. Codes above 28 or
 * below 0 fall through to the default.
 */
public final class ValueSupplier implements b50 {
    public final byte kind;

    public ValueSupplier(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    r41 companion = s41.e;
                    // The result lies in 65536..Integer.MAX_VALUE: nextInt gives 0..2147418111,
                    // and adding 65536 lifts the top to 2147483647 without overflow.
                    return Integer.valueOf(s41.f.d().nextInt(2147418112) + 65536);
                case 1:
                    // This case returns a String, while kinds 8 and 10 return the UUID object
                    // itself.
                    String uuid = UUID.randomUUID().toString();
                    return uuid;
                case 2:
                    iy0 staticValue = c3.a;
                    return ts.a;
                case 3:
                    // If x4.a returns, "throw null" raises a NullPointerException, so kinds 3 to 7
                    // never yield a value.
                    x4.a("LocalConfiguration");
                    throw null;
                case 4:
                    x4.a("LocalContext");
                    throw null;
                case 5:
                    x4.a("LocalImageVectorCache");
                    throw null;
                case 6:
                    x4.a("LocalResourceIdCache");
                    throw null;
                case 7:
                    x4.a("LocalView");
                    throw null;
                case 8:
                    return UUID.randomUUID();
                case 9:
                    return "DEFAULT_TEST_TAG";
                case 10:
                    return UUID.randomUUID();
                case 11: {
                    Object marker = y8.q;
                    Choreographer choreographer;
                    // Choreographer.getInstance belongs to the calling thread's looper, so only
                    // the main thread can fetch the main one directly.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        choreographer = Choreographer.getInstance();
                    } else {
                        // Off the main thread: block until the main thread hands over its Choreographer.
                        nt dispatcher = mv.a;
                        kr baseContext = tn0.a;
                        v8 block = new v8(2, null);
                        d3 key = d3.G;
                        kr element = (kr) baseContext.j(key);
                        b00 scope = b00.e;
                        n10 eventLoop;
                        ir context;
                        // Both branches add mv.a unless the context already is mv.a or already
                        // holds an element under key.
                        if (element == null) {
                            eventLoop = eo1.a();
                            context = ul.r(scope, pn.y(baseContext, eventLoop), true);
                            nt fallback = mv.a;
                            if (context != fallback && context.j(key) == null) {
                                context = context.g(fallback);
                            }
                        } else {
                            eventLoop = (n10) eo1.a.get();
                            context = ul.r(scope, baseContext, true);
                            nt fallback = mv.a;
                            if (context != fallback && context.j(key) == null) {
                                context = context.g(fallback);
                            }
                        }
                        Thread thread = Thread.currentThread();
                        ke coroutine = new ke(context, thread, eventLoop);
                        coroutine.e0(ur.DEFAULT, coroutine, block);
                        n10 loop = coroutine.i;
                        if (loop != null) {
                            int ignored = n10.j;
                            loop.u(false);
                        }
                        try {
                            // Park the thread until the coroutine leaves its active state.
                            while (true) {
                                // The park time is read before the state check, so a wake-up
                                // between them still leads to another check.
                                long parkNanos = loop != null ? loop.v() : Long.MAX_VALUE;
                                if (!(coroutine.J() instanceof q90)) {
                                    break;
                                }
                                LockSupport.parkNanos(coroutine, parkNanos);
                                // An interrupt cancels the coroutine but does not end the wait.
                                // The loop still runs until the coroutine leaves its active state.
                                if (Thread.interrupted()) {
                                    coroutine.x(new InterruptedException());
                                }
                            }
                        } finally {
                            // This runs on every exit, including a thrown exception, so the loop's
                            // u(false) call is always matched by o(false).
                            if (loop != null) {
                                int ignored = n10.j;
                                loop.o(false);
                            }
                        }
                        Object state = gq1.c0(coroutine.J());
                        am failure = null;
                        if (state instanceof am) {
                            failure = (am) state;
                        }
                        // A failed block rethrows its stored throwable here instead of casting it
                        // to Choreographer.
                        if (failure != null) {
                            throw failure.a;
                        }
                        choreographer = (Choreographer) state;
                    }
                    // An async handler's messages are not held back by sync barriers on the main
                    // looper.
                    Handler async = Handler.createAsync(Looper.getMainLooper());
                    y8 uiDispatcher = new y8(choreographer, async);
                    return pn.y(uiDispatcher, uiDispatcher.p);
                }
                case 12:
                    return AppData.carSerializer();
                case 13:
                    return AppData.tripSerializer();
                case 14:
                    return AppData.scanRecordSerializer();
                case 15:
                    return AppData.savedFileSerializer();
                case 16:
                    return AppData.serviceItemSerializer();
                case 17:
                    return AppData.perfRunSerializer();
                case 18:
                    return AppKt.createNullStringState();
                case 19:
                    return AppKt.createConnectState();
                case 20:
                    return AppKt.createTabState();
                case 21:
                    return new tf1(bd0.d(1308617531));
                case 22:
                    return null;
                case 23:
                    return CarFactsData.serializerForYears();
                case 24:
                    return CarFactsData.serializerForSpecs();
                case 25:
                    return CarFactsData.serializerForRecalls();
                case 26:
                    return CarFactsData.serializerForTsb();
                case 27:
                    return CarFactsData.serializerForComplaints();
                case 28:
                    return CarFactsData.serializerForSources();
                default:
                    return CarFactsScreenKt.emptyStringState();
            }
        } catch (Throwable th) {
            // Rethrows every throwable as it is, checked ones included, without wrapping.
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is unchecked at run time, so this always throws and never returns.
        throw (T) thrown;
    }
}
