package launcher.ui;

import android.view.View;

import androidx.databinding.BaseObservable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * State of the disable-kiosk page: the security code being typed (binding property 3, inputText)
 * and the confirm action, which hands the code to onConfirmed.
 */
public final class DisableKioskViewModel extends BaseObservable {
    private static final int BR_INPUT_TEXT = 3;

    private final Function1<String, Unit> onConfirmed;
    private String inputText = "";

    public DisableKioskViewModel(Function1<String, Unit> onConfirmed) {
        Intrinsics.checkNotNullParameter(onConfirmed, "onConfirmed");
        this.onConfirmed = onConfirmed;
    }

    public final String getInputText() {
        return this.inputText;
    }

    public final void setInputText(String inputText) {
        if (!Intrinsics.areEqual(this.inputText, inputText)) {
            this.inputText = inputText;
            notifyPropertyChanged(BR_INPUT_TEXT);
        }
    }

    public final void onConfirm(View view) {
        this.onConfirmed.invoke(this.inputText == null ? "" : this.inputText);
    }
}
