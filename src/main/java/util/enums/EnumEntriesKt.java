/*
 * Wraps an enum constants array in an EnumEntries list; the array is stored as given, not copied.
 */
package util.enums;

import kotlin.jvm.internal.Intrinsics;

public abstract class EnumEntriesKt {
    public static final kotlin.enums.EnumEntries enumEntries(Enum[] enumArr) {
        Intrinsics.checkNotNullParameter(enumArr, "entries");
        return new EnumEntriesList(enumArr);
    }
}
