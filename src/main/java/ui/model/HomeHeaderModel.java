package ui.model;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class HomeHeaderModel extends DataBindingEpoxyModel
    implements GeneratedModel, HomeHeaderBuilder {

  private String deviceId;
  private String date;
  private ColorScheme textColor;

  // Binding variable ids: 2 = deviceId, 1 = date, 8 = textColor.
  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding, EpoxyModel previousModel) {
    // If the previous model is of another type there is nothing to compare, so all three
    // variables.
    if (!(previousModel instanceof HomeHeaderModel)) {
      setDataBindingVariables(dataBinding);
      return;
    }
    HomeHeaderModel that = (HomeHeaderModel) previousModel;
    // Only attributes that differ from the previous model are passed to setVariable. The comparison is
    // null-safe, so two nulls count as equal.
    if ((this.deviceId != null ? !this.deviceId.equals(that.deviceId) : that.deviceId != null)) {
      dataBinding.setVariable(2, this.deviceId);
    }
    if ((this.date != null ? !this.date.equals(that.date) : that.date != null)) {
      dataBinding.setVariable(1, this.date);
    }
    if ((this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null)) {
      dataBinding.setVariable(8, this.textColor);
    }
  }

  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding) {
    // Each id is checked through setVariable's result. A false result throws, naming the attribute that the
    // layout lacks.
    if (!dataBinding.setVariable(2, this.deviceId)) {
      throw new IllegalStateException("The attribute deviceId was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.setVariable(1, this.date)) {
      throw new IllegalStateException("The attribute date was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.setVariable(8, this.textColor)) {
      throw new IllegalStateException("The attribute textColor was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public HomeHeaderModel modelId(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeHeaderModel id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public HomeHeaderModel deviceIdentifier(String deviceId) {
    // Every setter calls onMutation() before it writes its field. Keep that order in any new setter.
    onMutation();
    this.deviceId = deviceId;
    return this;
  }

  @Override
  public HomeHeaderModel date(String date) {
    onMutation();
    this.date = date;
    return this;
  }

  @Override
  public HomeHeaderModel textColor(ColorScheme textColor) {
    onMutation();
    this.textColor = textColor;
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.view_holder_home_header;
  }

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    super.unbind(holder);
  }

  /**
   * Both callbacks report to validateStateHasNotChangedSinceAdded with a fixed message and the
   * adapter position.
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
   * handlePreBind and handlePostBind only cast the holder and forward to the named callbacks.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder controller, Object holder, int position) {
    onModelChangedBeforeBind(controller, (DataBindingEpoxyModel.DataBindingHolder) holder, position);
  }

  @Override
  public void handlePostBind(Object holder, int position) {
    onModelChangedDuringBind((DataBindingEpoxyModel.DataBindingHolder) holder, position);
  }

  /**
   * The superclass handling runs first, then addWithDebugValidation on the same controller.
   */
  @Override
  public void addTo(EpoxyController layout) {
    super.addTo(layout);
    addWithDebugValidation(layout);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof HomeHeaderModel)) return false;
    // Attribute fields are compared only after the superclass equality holds.
    if (!super.equals(o)) return false;
    HomeHeaderModel that = (HomeHeaderModel) o;
    if (this.deviceId != null ? !this.deviceId.equals(that.deviceId) : that.deviceId != null) return false;
    if (this.date != null ? !this.date.equals(that.date) : that.date != null) return false;
    if (this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // This must stay in step with equals: the same three fields, plus the superclass hash. Each
    // step multiplies by 31, so the four zero slots scale the superclass hash by 31^4 = 923521.
    int result = super.hashCode();
    // Four constant empty slots precede the attribute hashes.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
    result = 31 * result + (date != null ? date.hashCode() : 0);
    result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The label reads HomeHeaderBindingModel_, not the class name.
    return "HomeHeaderBindingModel_{"
        + "deviceId=" + deviceId
        + ", date=" + date
        + ", textColor=" + textColor
        + "}"
        + super.toString();
  }
}
