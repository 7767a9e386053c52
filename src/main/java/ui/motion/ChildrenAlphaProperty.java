/*
 * An animatable Property that sets one alpha on every direct child of a ViewGroup while the
 * group's own alpha stays as it is. The last value set is stored in a view tag and read back by
 * get, which returns 1 when nothing was set.
 */
package ui.motion;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
  public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
      new ChildrenAlphaProperty("childrenAlpha");

  private ChildrenAlphaProperty(String name) {
    super(Float.class, name);
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public Float get(ViewGroup object) {
    return getChildrenAlpha(object);
  }

  @Override
  public void set(ViewGroup object, Float value) {
    setChildrenAlpha(object, value);
  }

  public Float getChildrenAlpha(ViewGroup viewGroup) {
    Float tag = (Float) viewGroup.getTag(R.id.mtrl_internal_children_alpha_tag);
    if (tag != null) {
      return tag;
    }

    return 1f;
  }

  public void setChildrenAlpha(ViewGroup viewGroup, Float alpha) {
    // Unboxing throws NullPointerException for a null alpha. Only the children present now are
    // changed, so views added later keep their own alpha.
    final float alphaValue = alpha;
    viewGroup.setTag(R.id.mtrl_internal_children_alpha_tag, alphaValue);

    int count = viewGroup.getChildCount();
    for (int i = 0; i < count; i++) {
      View child = viewGroup.getChildAt(i);
      child.setAlpha(alphaValue);
    }
  }
}
