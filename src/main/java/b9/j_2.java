/*
 * Holds c_2.b cells for channel k, each using two slots of l: slot 2i for the element and 2i+1 for
 * its state. States change by set, getAndSet or compareAndSet, while element writes use lazySet. o
 * cancels one cell and reports back to the channel or its undelivered-element handler.
 */
package b9;

import e9.e0_2;
import e9.z_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

import z8.f2_2;

public final class j_2 extends e0_2 {
    private final b_2 k;
    private final AtomicReferenceArray l;

    public j_2(long id, j_2 prev, b_2 channel, int pointers) {
        super(id, prev, pointers);
        this.k = channel;
        // The array is twice c_2.b because each cell needs an element slot and a state slot.
        this.l = new AtomicReferenceArray(c_2.b * 2);
    }

    private final void z(int i, Object obj) {
        this.l.lazySet(i * 2, obj);
    }

    public final void A(int i, Object obj) {
        this.l.set((i * 2) + 1, obj);
    }

    public final void B(int i, Object obj) {
        z(i, obj);
    }

    @Override
    public int n() {
        return c_2.b;
    }

    @Override
    public void o(int index, Throwable cause, h8.g_2 context) {
        // An index at or above c_2.b selects the second mode for cell index minus c_2.b: its state
        // becomes c_2.j() and the element goes to the channel's h handler. Otherwise the state
        // becomes c_2.i() and the channel is told the cell's global index.
        boolean lastSlot = index >= c_2.b;
        int i = lastSlot ? index - c_2.b : index;
        Object element = v(i);
        while (true) {
            Object state = w(i);
            if (!(state instanceof f2_2) && !(state instanceof v_2)) {
                // If the cell is already in either final state, only the element is cleared below;
                // states f, d and z leave the cell untouched.
                if (state == c_2.j() || state == c_2.i()) {
                    break;
                }
                if (state == c_2.p() || state == c_2.q()) {
                    // the cell is in a transient state; read it again
                    continue;
                }
                if (state == c_2.f() || state == c_2.d || state == c_2.z()) {
                    return;
                }
                throw new IllegalStateException(("unexpected state: " + state).toString());
            }
            // A failed compareAndSet means the state moved, so the loop reads it again.
            if (r(i, state, lastSlot ? c_2.j() : c_2.i())) {
                s(i);
                x(i, !lastSlot);
                if (!lastSlot) {
                    return;
                }
                q8.l_2 onUndeliveredElement = u().h;
                if (onUndeliveredElement != null) {
                    z_2.b(onUndeliveredElement, element, context);
                }
                return;
            }
        }
        s(i);
        if (!lastSlot) {
            return;
        }
        q8.l_2 onUndeliveredElement2 = u().h;
        if (onUndeliveredElement2 != null) {
            z_2.b(onUndeliveredElement2, element, context);
        }
    }

    public final boolean r(int i, Object obj, Object obj2) {
        return this.l.compareAndSet((i * 2) + 1, obj, obj2);
    }

    public final void s(int i) {
        z(i, null);
    }

    public final Object t(int i, Object obj) {
        return this.l.getAndSet((i * 2) + 1, obj);
    }

    public final b_2 u() {
        b_2 channel = this.k;
        r8.l_2.c(channel);
        return channel;
    }

    public final Object v(int i) {
        return this.l.get(i * 2);
    }

    public final Object w(int i) {
        return this.l.get((i * 2) + 1);
    }

    public final void x(int i, boolean updateChannel) {
        if (updateChannel) {
            // The global index is the inherited i times c_2.b plus the cell; for example, i of 3
            // and cell 5 give 3*c_2.b+5.
            u().I0((this.i * c_2.b) + i);
        }
        p();
    }

    public final Object y(int i) {
        Object item = v(i);
        s(i);
        return item;
    }
}
