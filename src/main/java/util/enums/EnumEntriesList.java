/*
 * Presents an enum's constants as a read-only list whose lookups use each constant's ordinal as
 * its position instead of scanning. A lookup reads the array slot at the ordinal and accepts it
 * only if that slot holds the very same constant, which relies on the array being in ordinal
 * order.
 */
package util.enums;

import kotlin.collections.ArraysKt;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

final class EnumEntriesList extends kotlin.collections.AbstractList implements kotlin.enums.EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] enumArr) {
        Intrinsics.checkNotNullParameter(enumArr, "entries");
        this.entries = enumArr;
    }

    public boolean containsEnum(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");

        // getOrNull returns null for an out-of-range ordinal. For example, ordinal 2 in a
        // two-element array gives null and so false. The identity check also rejects a constant of
        // another enum type that happens to share a position.
        Enum entry = (Enum) ArraysKt.getOrNull(this.entries, element.ordinal());

        return entry == element;
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof Enum ? containsEnum((Enum) obj) : false;
    }

    public int indexOfEnum(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");

        int i = element.ordinal();

        Enum entry = (Enum) ArraysKt.getOrNull(this.entries, i);

        // Same ordinal test as containsEnum: the ordinal is returned as the index only when the
        // slot holds this exact constant.
        return entry != element ? -1 : i;
    }

    public int lastIndexOfEnum(Enum element) {
        Intrinsics.checkNotNullParameter(element, "element");

        // Each constant appears at most once, so the last index equals the first.
        return indexOf(element);
    }

    @Override
    public int getSize() {
        return this.entries.length;
    }

    @Override
    public Enum get(int i) {
        // Throws IndexOutOfBoundsException when i is negative or not below the array length.
        kotlin.collections.AbstractList.Companion.checkElementIndex$kotlin_stdlib(i, this.entries.length);

        return this.entries[i];
    }

    @Override
    public final int indexOf(Object obj) {
        return obj instanceof Enum ? indexOfEnum((Enum) obj) : -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        return obj instanceof Enum ? lastIndexOfEnum((Enum) obj) : -1;
    }
}
