package b8;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects non-null elements into a list and builds a set from them: no elements give emptySet,
 * one gives a singleton, and more give an unmodifiable HashSet copy.
 */
public final class e_2 {
    private final List a;

    private e_2(int size) {
        this.a = new ArrayList(size);
    }

    public static e_2 c(int size) {
        return new e_2(size);
    }

    public e_2 a(Object element) {
        this.a.add(dagger.internal.Preconditions.checkNotNull(element, "Set contributions cannot be null"));
        return this;
    }

    public Set b() {
        if (this.a.isEmpty()) {
            return Collections.emptySet();
        }
        if (this.a.size() == 1) {
            return Collections.singleton(this.a.get(0));
        }
        // Duplicates collapse here, so adding x twice yields a one-element set.
        return Collections.unmodifiableSet(new HashSet(this.a));
    }
}
