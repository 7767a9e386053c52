/*
 * Epoxy data-binding model for a section header: title() and textColor() store text and a color,
 * and binding pushes them into the view_holder_section_header layout as variables 7 and 8. Against
 * an earlier SectionHeaderModel only changed values are pushed; equals and hashCode cover both
 * fields plus superclass state, and the bind hooks pass the position to
 * validateStateHasNotChangedSinceAdded.
 */
package ui.model;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

public class SectionHeaderModel extends DataBindingEpoxyModel
    implements GeneratedModel,
    SectionHeaderBuilder {

  /**
   * Title text bound to variable 7, set by title(); null is allowed.
   */
  private String text;

  /**
   * Uses the same binding id 8 as textColor in the other header and bar models of this package.
   */
  private ColorScheme textColor;

  // Binding variable ids: 7 = text, 8 = textColor.
  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding, EpoxyModel previousModel) {
    // A previous model of another type gives nothing to diff against, so both variables are bound.
    if (!(previousModel instanceof SectionHeaderModel)) {
      setDataBindingVariables(dataBinding);
      return;
    }
    SectionHeaderModel that = (SectionHeaderModel) previousModel;
    // Null-safe check: it pushes when exactly one side is null or equals() is false; e.g. "A"
    // before and "B" now sets variable 7 to "B", while null both times skips the call.
    if ((this.text != null ? !this.text.equals(that.text) : that.text != null)) {
      dataBinding.setVariable(7, this.text);
    }
    if ((this.textColor != null ? !this.textColor.equals(that.textColor) : that.textColor != null)) {
      dataBinding.setVariable(8, this.textColor);
    }
  }

  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding) {
    // Throws if setVariable returns false for either id, so a layout without the variable fails at bind
    // time.
    if (!dataBinding.setVariable(7, this.text)) {
      throw new IllegalStateException("The attribute text was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
    if (!dataBinding.setVariable(8, this.textColor)) {
      throw new IllegalStateException("The attribute textColor was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public SectionHeaderModel modelId(CharSequence key) {
    // Routes the builder-interface id through the superclass id(CharSequence) and returns this
    // concrete type for chaining.
    super.id(key);
    return this;
  }

  @Override
  public SectionHeaderModel id(long id) {
    // Adds nothing over super.id(id) except returning this concrete type.
    super.id(id);
    return this;
  }

  @Override
  public SectionHeaderModel title(String text) {
    // onMutation() comes before the field write in both setters.
    onMutation();
    this.text = text;
    return this;
  }

  @Override
  public SectionHeaderModel textColor(ColorScheme textColor) {
    onMutation();
    this.textColor = textColor;
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    // Default layout; it must declare the text and textColor variables or the full bind throws.
    return R.layout.view_holder_section_header;
  }

  @Override
  public void unbind(DataBindingEpoxyModel.DataBindingHolder holder) {
    super.unbind(holder);
  }

  /**
   * Both change callbacks report to validateStateHasNotChangedSinceAdded with the adapter
   * position.
   */
  public void onModelChangedBeforeBind(EpoxyViewHolder controller,
      DataBindingEpoxyModel.DataBindingHolder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  public void onModelChangedDuringBind(DataBindingEpoxyModel.DataBindingHolder holder,
      int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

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
    // addWithDebugValidation runs after the superclass add, on the same controller.
    super.addTo(layout);
    addWithDebugValidation(layout);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SectionHeaderModel)) return false;
    // Superclass state is compared first, and a mismatch there ends the check before any field is
    // looked at.
    if (!super.equals(o)) return false;
    SectionHeaderModel that = (SectionHeaderModel) o;
    if (this.text != null ? !this.text.equals(that.text) : that.text != null) return false;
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
    // Each field folds in as 31 * result + hash, with null counting as 0, so models equal by
    // equals() give equal hashes.
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Produces, e.g., SectionHeaderBindingModel_{text=A, textColor=null} followed by the
    // superclass string.
    return "SectionHeaderBindingModel_{"
        + "text=" + text
        + ", textColor=" + textColor
        + "}"
        + super.toString();
  }
}
