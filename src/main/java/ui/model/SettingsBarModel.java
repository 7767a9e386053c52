/*
 * Epoxy data-binding model for a settings bar: onSettingsClick() and textColor() store a click
 * listener and a color, and binding pushes them into the view_holder_settings_bar layout as
 * variables 5 and 8. Against an earlier SettingsBarModel a value is pushed only when it changed,
 * with the listener judged only by whether it is null; any other previous model gets both values
 * through the checked full bind. equals and hashCode judge the listener the same way.
 */
package ui.model;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class SettingsBarModel extends DataBindingEpoxyModel
    implements GeneratedModel,
    SettingsBarBuilder {

  /**
   * Click listener bound to variable 5; only whether it is null counts in diffing, equals and
   * hashCode.
   */
  private View.OnClickListener onClickSettingsButton;

  private ColorScheme textColor;

  // Binding variable ids: 5 = onClickSettingsButton, 8 = textColor.
  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding, EpoxyModel previousModel) {
    // A previous model of another type cannot be diffed, so both variables go through the checked
    // full bind.
    if (!(previousModel instanceof SettingsBarModel)) {
      setDataBindingVariables(dataBinding);
      return;
    }
    SettingsBarModel that = (SettingsBarModel) previousModel;
    // The listener is pushed only when its null-ness differs; e.g. null before and a listener now
    // sets variable 5, while two non-null listeners skip the call.
    if (this.onClickSettingsButton == null != (that.onClickSettingsButton == null)) {
      dataBinding.setVariable(5, this.onClickSettingsButton);
    }
    // Null-safe color check: the color is pushed when exactly one side is null or equals() is
    // false.
    if ((this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null)) {
      dataBinding.setVariable(8, this.textColor);
    }
  }

  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding) {
    // Throws when setVariable returns false for an id, naming the attribute that the layout lacks.
    if (!dataBinding.setVariable(5, this.onClickSettingsButton)) {
      throw new IllegalStateException("The attribute onClickSettingsButton was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.setVariable(8, this.textColor)) {
      throw new IllegalStateException("The attribute textColor was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public SettingsBarModel modelId(CharSequence key) {
    // Routes the builder id through id(CharSequence) and returns the concrete type for chaining.
    super.id(key);
    return this;
  }

  @Override
  public SettingsBarModel id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public SettingsBarModel onSettingsClick(
      android.view.View.OnClickListener onClickSettingsButton) {
    // onMutation() precedes the field write in each setter.
    onMutation();
    this.onClickSettingsButton = onClickSettingsButton;
    return this;
  }

  @Override
  public SettingsBarModel textColor(ColorScheme textColor) {
    onMutation();
    this.textColor = textColor;
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    // Default layout; it must declare both variables or the full bind throws
    // IllegalStateException.
    return R.layout.view_holder_settings_bar;
  }

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    super.unbind(holder);
  }

  /**
   * Both change callbacks pass a fixed message and the position to
   * validateStateHasNotChangedSinceAdded.
   */
  public void onModelChangedBeforeBind(EpoxyViewHolder controller,
      DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  public void onModelChangedDuringBind(DataBindingEpoxyModel.DataBindingHolder holder,
      int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * handlePreBind and handlePostBind cast the holder and forward to the named callbacks.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder controller, Object holder, int position) {
    // The cast assumes a DataBindingHolder; any other holder type throws ClassCastException.
    onModelChangedBeforeBind(controller, (DataBindingEpoxyModel.DataBindingHolder) holder, position);
  }

  @Override
  public void handlePostBind(Object holder, int position) {
    onModelChangedDuringBind((DataBindingEpoxyModel.DataBindingHolder) holder, position);
  }

  @Override
  public void addTo(EpoxyController layout) {
    super.addTo(layout);
    // Debug validation is registered after the superclass add, on the same controller.
    addWithDebugValidation(layout);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SettingsBarModel)) return false;
    // Superclass state is compared before the two fields.
    if (!super.equals(o)) return false;
    SettingsBarModel that = (SettingsBarModel) o;
    // As in setDataBindingVariables, two models with different non-null listeners compare equal.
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
    // The listener adds 1 when set and 0 when null, matching the null-only test in equals, so
    // models equal by equals() hash alike.
    result = 31 * result + (onClickSettingsButton != null ? 1 : 0);
    result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints the listener's own toString, e.g.
    // SettingsBarBindingModel_{onClickSettingsButton=null, textColor=null} followed by the
    // superclass string.
    return "SettingsBarBindingModel_{"
        + "onClickSettingsButton=" + onClickSettingsButton
        + ", textColor=" + textColor
        + "}"
        + super.toString();
  }
}
