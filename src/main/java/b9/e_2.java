package b9;

import java.util.concurrent.CancellationException;

import z8.l1_2;
import z8.r1_2;

/**
 * Pairs a z8.a_2 base with a d_2 delegate held in j: the d_2 methods forward to j, while
 * cancellation goes through this object and is passed on to the delegate.
 */
public abstract class e_2 extends z8.a_2 implements d_2 {
    private final d_2 j;

    public e_2(h8.g_2 parentContext, d_2 delegate, boolean initParentJob, boolean active) {
        super(parentContext, initParentJob, active);
        this.j = delegate;
    }

    public final d_2 w() {
        return this;
    }

    @Override
    public void N(Throwable cause) {
        // The cause is turned into a CancellationException, given to the delegate first, then
        // passed to L on this object.
        CancellationException exception = r1_2.B0(this, cause, null, 1, null);
        this.j.b(exception);
        L(exception);
    }

    protected final d_2 N0() {
        return this.j;
    }

    @Override
    public final void b(CancellationException cause) {
        // When h0 reports true, nothing happens; a null cause is replaced by an l1_2 built from
        // this object.
        if (h0()) {
            return;
        }
        if (cause == null) {
            cause = new l1_2(r1_2.y(this), null, this);
        }
        N(cause);
    }

    @Override
    public Object i(h8.d_2 continuation) {
        Object obj = this.j.i(continuation);
        // The delegate's result is returned unchanged; the i8.b_2.c call does not alter it.
        i8.b_2.c();
        return obj;
    }

    @Override
    public f_2 iterator() {
        return this.j.iterator();
    }

    @Override
    public boolean k(Throwable cause) {
        return this.j.k(cause);
    }

    @Override
    public Object n() {
        return this.j.n();
    }

    @Override
    public Object o(Object element) {
        return this.j.o(element);
    }

    @Override
    public void p(q8.l_2 handler) {
        this.j.p(handler);
    }

    @Override
    public Object t(Object element, h8.d_2 continuation) {
        return this.j.t(element, continuation);
    }

    @Override
    public boolean v() {
        return this.j.v();
    }
}
