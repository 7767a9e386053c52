package fragment.compat;

import dagger.hilt.internal.Preconditions;

import android.content.Context;

import java.util.Set;

import dagger.hilt.android.EntryPointAccessors;

/** Tells whether the fragment getContext() fix is enabled. */
public abstract class FragmentGetContextFix {
  public static boolean isFragmentGetContextFixEnabled(Context context) {
    Set<Boolean> bindings =
        EntryPointAccessors.fromApplication(context, FlagSupplier.class).getFlags();
    Preconditions.checkState(
        bindings.size() <= 1,
        "Cannot bind the flag @DisableFragmentGetContextFix more than once.");
    // No binding means the fix is enabled. At most one binding is allowed, and its value is
    // returned as is.
    if (bindings.isEmpty()) {
      return true;
    } else {
      return bindings.iterator().next();
    }
  }

  /** The entry point to retrieve bindings of {@code @DisableFragmentGetContextFix}. */
  public interface FlagSupplier {
    Set<Boolean> getFlags();
  }
}
