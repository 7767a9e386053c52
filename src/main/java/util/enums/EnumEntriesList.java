package util.enums;

import e8.h_2;

import java.io.Serializable;

import r8.Intrinsics;

final class EnumEntriesList extends e8.b_2 implements EnumEntries, Serializable {
    private final Enum[] entries;

    public EnumEntriesList(Enum[] enumArr) {
        Intrinsics.f(enumArr, "entries");
        this.entries = enumArr;
    }

    /**
     * This relies on entries[i].ordinal() == i. An element of another enum that has the same
     * ordinal fails the identity check.
     */
    public boolean containsEnum(Enum element) {
        Intrinsics.f(element, "element");

        Enum entry = (Enum) h_2.w(this.entries, element.ordinal());

        return entry == element;
    }

    @Override
    public final boolean contains(Object obj) {
        return obj instanceof Enum ? containsEnum((Enum) obj) : false;
    }

    public int indexOfEnum(Enum element) {
        Intrinsics.f(element, "element");

        int i = element.ordinal();

        Enum entry = (Enum) h_2.w(this.entries, i);

        return entry != element ? -1 : i;
    }

    public int lastIndexOfEnum(Enum element) {
        Intrinsics.f(element, "element");

        // Enum constants are unique, so the last index always equals the first.
        return indexOf(element);
    }

    @Override
    public int f() {
        return this.entries.length;
    }

    @Override
    public Enum get(int i) {
        e8.b_2.g.a(i, this.entries.length);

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
