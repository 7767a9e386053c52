package ui.model;

import androidx.databinding.p_2;

import com.airbnb.epoxy.i_2;
import com.airbnb.epoxy.n_2;
import com.airbnb.epoxy.s_2;
import com.airbnb.epoxy.v_2;
import com.airbnb.epoxy.w_2;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class SectionHeaderModel extends i_2
    implements w_2,
    SectionHeaderBuilder {

  private String text;

  private ColorScheme textColor;

  // Binding variable ids: 7 = text, 8 = textColor.
  @Override
  protected void a0(p_2 dataBinding, s_2 previousModel) {
    // A previous model of another type gives nothing to diff against, so Z binds both variables.
    if (!(previousModel instanceof SectionHeaderModel)) {
      Z(dataBinding);
      return;
    }
    SectionHeaderModel that = (SectionHeaderModel) previousModel;
    // Text is pushed only when it differs. Null and null count as equal.
    if ((this.text != null ? !this.text.equals(that.text) : that.text != null)) {
      dataBinding.d0(7, this.text);
    }
    if ((this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null)) {
      dataBinding.d0(8, this.textColor);
    }
  }

  @Override
  protected void Z(p_2 dataBinding) {
    // Throws if d0 returns false for either id, so a layout without the variable fails at bind
    // time.
    if (!dataBinding.d0(7, this.text)) {
      throw new IllegalStateException("The attribute text was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.d0(8, this.textColor)) {
      throw new IllegalStateException("The attribute textColor was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public SectionHeaderModel withKey(CharSequence key) {
    super.C(key);
    return this;
  }

  @Override
  public SectionHeaderModel B(long id) {
    super.B(id);
    return this;
  }

  @Override
  public SectionHeaderModel setText(String text) {
    // G() comes before the field write in both setters.
    G();
    this.text = text;
    return this;
  }

  @Override
  public SectionHeaderModel setTextColor(ColorScheme textColor) {
    G();
    this.textColor = textColor;
    return this;
  }

  @Override
  protected int u() {
    return R.layout.view_holder_section_header;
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
   * Both change callbacks report to N with the adapter position.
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
   * Casts the holder and forwards to the named callback.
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
    if (!(o instanceof SectionHeaderModel)) return false;
    // Superclass equality is required before text and color are compared.
    if (!super.equals(o)) return false;
    SectionHeaderModel that = (SectionHeaderModel) o;
    if (this.text != null ? !this.text.equals(that.text) : that.text != null) return false;
    if (this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Mirrors equals: superclass hash, four zero slots (a factor of 923521), then text and color.
    int result = super.hashCode();
    // Four constant empty slots precede the attribute hashes.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The label says SectionHeaderBindingModel_, not the class name.
    return "SectionHeaderBindingModel_{"
        + "text=" + text
        + ", textColor=" + textColor
        + "}"
        + super.toString();
  }
}
