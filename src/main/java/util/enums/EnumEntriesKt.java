package util.enums;

import r8.Intrinsics;

public abstract class EnumEntriesKt {
    /**
     * The array is stored as given, not copied, so later writes to it show through.
     */
    public static final EnumEntries enumEntries(Enum[] enumArr) {
        Intrinsics.f(enumArr, "entries");
        return new EnumEntriesList(enumArr);
    }
}
