package com.welririo.launcher.shared.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import launcher.LauncherController;
import launcher.LauncherParams;

import ui.ActionHandler;

/**
 * Activity-scoped state of the launcher: the launcher parameters of the controller, and the letter
 * picks of the app drawer handed on to the registered listeners.
 */
public final class LauncherViewModel extends ViewModel implements ActionHandler {
    private final LauncherController launcherController;
    private final List<Function1<Character, Unit>> letterListeners = new CopyOnWriteArrayList<>();

    public LauncherViewModel(LauncherController launcherController) {
        Intrinsics.checkNotNullParameter(launcherController, "launcherController");
        this.launcherController = launcherController;
    }

    public final LiveData<LauncherParams> getState() {
        return this.launcherController.getLifecycle();
    }

    @Override
    public void selectLetter(char letter) {
        for (Function1<Character, Unit> listener : this.letterListeners) {
            listener.invoke(letter);
        }
    }

    @Override
    public void addListener(Function1<Character, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.letterListeners.add(listener);
    }

    @Override
    public void removeListener(Function1<Character, Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.letterListeners.remove(listener);
    }

    @Override
    protected void onCleared() {
        this.letterListeners.clear();
    }
}
