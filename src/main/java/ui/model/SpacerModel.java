/*
 * Epoxy data-binding model for a spacer: height() stores an Integer size, and binding pushes it
 * into the view_holder_spacer layout as variable 6. Against an earlier SpacerModel the size is
 * pushed only when it changed; otherwise the checked full bind sets it and throws if the layout
 * lacks the variable.
 */
package ui.model;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.dcmglobal.client.testing.R;

public class SpacerModel extends DataBindingEpoxyModel
    implements GeneratedModel, SpacerBuilder {

  /**
   * Size set by height(); null is allowed and is bound as null.
   */
  private Integer size;

  // Binding variable id 6 = size.
  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding, EpoxyModel previousModel) {
    // A previous model of another type cannot be diffed, so the size is bound.
    if (!(previousModel instanceof SpacerModel)) {
      setDataBindingVariables(dataBinding);
      return;
    }
    SpacerModel that = (SpacerModel) previousModel;
    // Null-safe check; e.g. 8 before and 16 now sets variable 6 to 16, while null both times skips
    // the call. Integer.equals compares values, so two separately boxed 16s count as unchanged.
    if ((this.size != null ? !this.size.equals(that.size) : that.size != null)) {
      dataBinding.setVariable(6, this.size);
    }
  }

  @Override
  protected void setDataBindingVariables(ViewDataBinding dataBinding) {
    // Throws if setVariable returns false, meaning the layout has no variable for this attribute.
    if (!dataBinding.setVariable(6, this.size)) {
      throw new IllegalStateException("The attribute size was defined in your data binding model (com.airbnb.epoxy.DataBindingEpoxyModel) but a data variable of that name was not found in the layout.");
    }
  }

  @Override
  public SpacerModel modelId(CharSequence key) {
    // Routes the builder id through id(CharSequence) and returns SpacerModel for chaining.
    super.id(key);
    return this;
  }

  @Override
  public SpacerModel id(long id) {
    // Adds nothing over super.id(id) except returning this concrete type.
    super.id(id);
    return this;
  }

  @Override
  public SpacerModel height(Integer size) {
    // onMutation() runs before the size is stored.
    onMutation();
    this.size = size;
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    // Default layout; it must declare the size variable or the full bind throws.
    return R.layout.view_holder_spacer;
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
    // addWithDebugValidation runs after the superclass add, on the same controller.
    addWithDebugValidation(layout);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof SpacerModel)) return false;
    // Superclass state is compared before size.
    if (!super.equals(o)) return false;
    SpacerModel that = (SpacerModel) o;
    if (this.size != null ? !this.size.equals(that.size) : that.size != null) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Four constant empty slots precede the attribute hash.
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    result = 31 * result + 0;
    // E.g. with size 16 the last step gives 31 * result + 16, since Integer.hashCode returns the
    // value; null adds 0.
    result = 31 * result + (size != null ? size.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Produces, e.g., SpacerBindingModel_{size=16} followed by the superclass string.
    return "SpacerBindingModel_{"
        + "size=" + size
        + "}"
        + super.toString();
  }
}
