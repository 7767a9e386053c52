package ui.model;

import androidx.databinding.p_2;

import com.airbnb.epoxy.i_2;
import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.s_2;
import com.airbnb.epoxy.v_2;
import com.airbnb.epoxy.w_2;
import com.dcmglobal.client.testing.R;

public class SpacerModel extends i_2
    implements w_2, SpacerBuilder {

  private Integer size;

  // Binding variable id 6 = size.
  @Override
  protected void a0(p_2 dataBinding, s_2 previousModel) {
    // A previous model of another type cannot be diffed, so Z binds the size.
    if (!(previousModel instanceof SpacerModel)) {
      Z(dataBinding);
      return;
    }
    SpacerModel that = (SpacerModel) previousModel;
    // Size is compared with equals, not ==. Boxed values compare by value, and two nulls count as
    // equal.
    if ((this.size != null ? !this.size.equals(that.size) : that.size != null)) {
      dataBinding.d0(6, this.size);
    }
  }

  @Override
  protected void Z(p_2 dataBinding) {
    // Throws if d0 returns false, meaning the layout has no variable for this attribute.
    if (!dataBinding.d0(6, this.size)) {
      throw new IllegalStateException("The attribute size was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public SpacerModel withKey(CharSequence key) {
    super.C(key);
    return this;
  }

  @Override
  public SpacerModel B(long id) {
    super.B(id);
    return this;
  }

  @Override
  public SpacerModel setSize(Integer size) {
    // G() runs before the size is stored.
    G();
    this.size = size;
    return this;
  }

  @Override
  protected int u() {
    return R.layout.view_holder_spacer;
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
    if (!(o instanceof SpacerModel)) return false;
    if (!super.equals(o)) return false;
    SpacerModel that = (SpacerModel) o;
    if (this.size != null ? !this.size.equals(that.size) : that.size != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Superclass hash, four zero slots (a factor of 31^4 = 923521), then size, matching equals.
    int result = super.hashCode();
    // Four constant empty slots precede the attribute hash.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + (size != null ? size.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The label reads SpacerBindingModel_, not the class name.
    return "SpacerBindingModel_{"
        + "size=" + size
        + "}"
        + super.toString();
  }
}
