package ui;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Hands a letter picked on the app drawer's letter scrollbar to every registered listener.
 */
public interface ActionHandler {
    void selectLetter(char letter);
    void addListener(Function1<Character, Unit> listener);
    void removeListener(Function1<Character, Unit> listener);
}
