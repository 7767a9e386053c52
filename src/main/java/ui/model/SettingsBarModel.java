package ui.model;

import android.view.View;

import androidx.databinding.p_2;

import com.airbnb.epoxy.i_2;
import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.s_2;
import com.airbnb.epoxy.v_2;
import com.airbnb.epoxy.w_2;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class SettingsBarModel extends i_2
    implements w_2,
    SettingsBarBuilder {

  private View.OnClickListener onClickSettingsButton;

  private ColorScheme textColor;

  // Binding variable ids: 5 = onClickSettingsButton, 8 = textColor.
  @Override
  protected void a0(p_2 dataBinding, s_2 previousModel) {
    // If the previous model is of another type, Z binds every variable instead of diffing.
    if (!(previousModel instanceof SettingsBarModel)) {
      Z(dataBinding);
      return;
    }
    SettingsBarModel that = (SettingsBarModel) previousModel;
    // The listener is compared only by nullness. Replacing one non-null listener with another is
    // not pushed here.
    if (this.onClickSettingsButton == null != (that.onClickSettingsButton == null)) {
      dataBinding.d0(5, this.onClickSettingsButton);
    }
    if ((this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null)) {
      dataBinding.d0(8, this.textColor);
    }
  }

  @Override
  protected void Z(p_2 dataBinding) {
    // Throws when d0 returns false for an id, naming the attribute that the layout lacks.
    if (!dataBinding.d0(5, this.onClickSettingsButton)) {
      throw new IllegalStateException("The attribute onClickSettingsButton was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.d0(8, this.textColor)) {
      throw new IllegalStateException("The attribute textColor was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public SettingsBarModel withKey(CharSequence key) {
    super.C(key);
    return this;
  }

  @Override
  public SettingsBarModel B(long id) {
    super.B(id);
    return this;
  }

  @Override
  public SettingsBarModel setOnClickSettingsButton(
      android.view.View.OnClickListener onClickSettingsButton) {
    // G() precedes the field write in each setter.
    G();
    this.onClickSettingsButton = onClickSettingsButton;
    return this;
  }

  @Override
  public SettingsBarModel setTextColor(ColorScheme textColor) {
    G();
    this.textColor = textColor;
    return this;
  }

  @Override
  protected int u() {
    return R.layout.view_holder_settings_bar;
  }

  @Override
  public void M(Object holder) {
    c0((i_2.a_2) holder);
  }

  @Override
  public void c0(i_2.a_2 holder) {
    super.c0(holder);
  }

  /**
   * Both change callbacks pass a fixed message and the position to N.
   */
  public void onModelChangedBeforeBind(v_2 controller,
      i_2.a_2 holder, int position) {
    N("The model was changed between being added to the controller and being bound.", position);
  }

  public void onModelChangedDuringBind(i_2.a_2 holder,
      int position) {
    N("The model was changed during the bind call.", position);
  }

  /**
   * k and d cast the holder and forward to the named callbacks.
   */
  @Override
  public void k(v_2 controller, Object holder, int position) {
    onModelChangedBeforeBind(controller, (i_2.a_2) holder, position);
  }

  @Override
  public void d(Object holder, int position) {
    onModelChangedDuringBind((i_2.a_2) holder, position);
  }

  @Override
  public void o(n_2 layout) {
    super.o(layout);
    p(layout);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SettingsBarModel)) return false;
    if (!super.equals(o)) return false;
    SettingsBarModel that = (SettingsBarModel) o;
    // As in a0, two models with different non-null listeners compare equal.
    if (this.onClickSettingsButton == null != (that.onClickSettingsButton == null)) return false;
    if (this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Four constant empty slots precede the attribute hashes.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // The listener adds 1 when present, never its own hash. This matches the nullness-only check
    // in equals.
    result = 31 * result + (onClickSettingsButton != null ? 1 : 0);
    result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The label says SettingsBarBindingModel_, not the class name.
    return "SettingsBarBindingModel_{"
        + "onClickSettingsButton=" + onClickSettingsButton
        + ", textColor=" + textColor
        + "}"
        + super.toString();
  }
}
