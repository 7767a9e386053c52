// Stand-in for androidx.databinding.ViewDataBinding (databinding runtime, not served here): the
// base of the generated *BindingImpl classes. It finds a layout's tagged and id'd views, keeps the
// binding on the layout root, listens to the observable variables and runs executeBindings on the
// main thread when a variable changed.
package androidx.databinding;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ViewDataBinding extends BaseObservable {

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private final View root;

    /** Per observed variable (local field id): the listener on what it observes, or null. */
    private final FieldListener[] fields;

    /** True from a rebind request until the posted pass runs. */
    private final AtomicBoolean rebindPosted = new AtomicBoolean();

    /** True while executeBindings runs, so that a request made inside it waits for the next pass. */
    private boolean executing;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        this.fields = new FieldListener[localFieldCount];
    }

    /** The outermost view of the layout. */
    public View getRoot() {
        return root;
    }

    /** Sets the variable with this id; false if the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /** Marks every expression dirty and asks for a new binding pass. */
    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /** Writes the dirty expressions to the views. */
    protected abstract void executeBindings();

    /** An observed variable changed; true if that dirtied an expression. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Runs the pending binding pass now, on the calling (main) thread. */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
        } else if (hasPendingBindings()) {
            executing = true;
            try {
                executeBindings();
            } finally {
                executing = false;
            }
        }
    }

    /** Stops listening to the observed variables. */
    public void unbind() {
        for (int i = 0; i < fields.length; i++) {
            stopObserving(i);
        }
    }

    /** Asks for one binding pass on the main thread; requests made before it runs add none. */
    protected void requestRebind() {
        if (rebindPosted.compareAndSet(false, true)) {
            mainThread.post(() -> {
                rebindPosted.set(false);
                executePendingBindings();
            });
        }
    }

    /** Stores this binding on the layout root, where DataBindingEpoxyModel finds it. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Observes observable for the variable with this local field id, in place of what it observed
     * before; true if that changed anything.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        FieldListener current = fields[localFieldId];
        if (current != null && current.source == observable) {
            return false;
        }
        boolean stopped = stopObserving(localFieldId);
        if (observable == null) {
            return stopped;
        }
        FieldListener listener = new FieldListener(this, localFieldId, observable);
        fields[localFieldId] = listener;
        observable.addOnPropertyChangedCallback(listener);
        return true;
    }

    private boolean stopObserving(int localFieldId) {
        FieldListener listener = fields[localFieldId];
        if (listener == null) {
            return false;
        }
        fields[localFieldId] = null;
        listener.source.removeOnPropertyChangedCallback(listener);
        return true;
    }

    protected static int getColorFromResource(View view, int resourceId) {
        return view.getContext().getColor(resourceId);
    }

    protected static int getBuildSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    protected static int safeUnbox(Integer boxed) {
        return boxed == null ? 0 : boxed;
    }

    protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, view, layoutId);
    }

    /**
     * The views of the layout under root, each in its slot: the root by the number that ends its
     * "layout/<name>_N" tag, views with expressions by their "binding_N" tag, the others by their
     * id through viewsWithIds. This app's binding layouts include no other layout, so includes is
     * always null.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
            int numBindings, Object includes, SparseIntArray viewsWithIds) {
        Object[] slots = new Object[numBindings];
        ArrayDeque<View> toVisit = new ArrayDeque<>();
        toVisit.add(root);
        while (!toVisit.isEmpty()) {
            View view = toVisit.remove();
            int slot = slotByTag(view.getTag(), view == root ? "layout/" : "binding_");
            if (slot < 0 && viewsWithIds != null) {
                slot = viewsWithIds.get(view.getId(), -1);
            }
            if (slot >= 0 && slots[slot] == null) {
                slots[slot] = view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    toVisit.add(group.getChildAt(i));
                }
            }
        }
        return slots;
    }

    /** The N of a tag "<prefix>..._N", or -1 for any other tag. */
    private static int slotByTag(Object tag, String prefix) {
        if (!(tag instanceof String) || !((String) tag).startsWith(prefix)) {
            return -1;
        }
        String text = (String) tag;
        String number = text.substring(text.lastIndexOf('_') + 1);
        if (number.isEmpty() || !number.chars().allMatch(Character::isDigit)) {
            return -1;
        }
        return Integer.parseInt(number);
    }

    /**
     * Passes the changes of one observed variable to the binding. It holds the binding weakly, so
     * that a long-lived variable does not keep a dropped layout alive; once the binding is gone it
     * removes itself.
     */
    private static class FieldListener extends Observable.OnPropertyChangedCallback {
        private final WeakReference<ViewDataBinding> owner;
        private final int localFieldId;
        final Observable source;

        FieldListener(ViewDataBinding owner, int localFieldId, Observable source) {
            this.owner = new WeakReference<>(owner);
            this.localFieldId = localFieldId;
            this.source = source;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            ViewDataBinding binding = owner.get();
            if (binding == null) {
                source.removeOnPropertyChangedCallback(this);
            } else if (binding.onFieldChange(localFieldId, sender, propertyId)) {
                binding.requestRebind();
            }
        }
    }
}
