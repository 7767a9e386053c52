package ui.model;

import androidx.databinding.p_2;

import com.airbnb.epoxy.i_2;
import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.s_2;
import com.airbnb.epoxy.v_2;
import com.airbnb.epoxy.w_2;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class HomeHeaderModel extends i_2
    implements w_2, HomeHeaderBuilder {

  private String deviceId;
  private String date;
  private ColorScheme textColor;

  // Binding variable ids: 2 = deviceId, 1 = date, 8 = textColor.
  @Override
  protected void a0(p_2 dataBinding, s_2 previousModel) {
    // If the previous model is of another type there is nothing to compare, so Z pushes all three
    // variables.
    if (!(previousModel instanceof HomeHeaderModel)) {
      Z(dataBinding);
      return;
    }
    HomeHeaderModel that = (HomeHeaderModel) previousModel;
    // Only attributes that differ from the previous model are passed to d0. The comparison is
    // null-safe, so two nulls count as equal.
    if ((this.deviceId != null ? !this.deviceId.equals(that.deviceId) : that.deviceId != null)) {
      dataBinding.d0(2, this.deviceId);
    }
    if ((this.date != null ? !this.date.equals(that.date) : that.date != null)) {
      dataBinding.d0(1, this.date);
    }
    if ((this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null)) {
      dataBinding.d0(8, this.textColor);
    }
  }

  @Override
  protected void Z(p_2 dataBinding) {
    // Each id is checked through d0's result. A false result throws, naming the attribute that the
    // layout lacks.
    if (!dataBinding.d0(2, this.deviceId)) {
      throw new IllegalStateException("The attribute deviceId was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.d0(1, this.date)) {
      throw new IllegalStateException("The attribute date was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.d0(8, this.textColor)) {
      throw new IllegalStateException("The attribute textColor was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public HomeHeaderModel withKey(CharSequence key) {
    super.C(key);
    return this;
  }

  @Override
  public HomeHeaderModel B(long id) {
    super.B(id);
    return this;
  }

  @Override
  public HomeHeaderModel setDeviceId(String deviceId) {
    // Every setter calls G() before it writes its field. Keep that order in any new setter.
    G();
    this.deviceId = deviceId;
    return this;
  }

  @Override
  public HomeHeaderModel setDate(String date) {
    G();
    this.date = date;
    return this;
  }

  @Override
  public HomeHeaderModel setTextColor(ColorScheme textColor) {
    G();
    this.textColor = textColor;
    return this;
  }

  @Override
  protected int u() {
    return R.layout.view_holder_home_header;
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
   * Both callbacks report to N with a fixed message and the adapter position.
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
   * k and d only cast the holder and forward to the named callbacks.
   */
  @Override
  public void k(v_2 controller, Object holder, int position) {
    onModelChangedBeforeBind(controller, (i_2.a_2) holder, position);
  }

  @Override
  public void d(Object holder, int position) {
    onModelChangedDuringBind((i_2.a_2) holder, position);
  }

  /**
   * The superclass handling runs first, then p on the same layout.
   */
  @Override
  public void o(n_2 layout) {
    super.o(layout);
    p(layout);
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
