package ui.item;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.airbnb.epoxy.DataBindingEpoxyModel;
import com.dcmglobal.client.testing.R;

import app.model.ColorScheme;

/**
 * One app of the launcher lists (layout list_item_launcher): icon, title in the text colour, and a
 * click listener on the whole item. Binding variable ids: 9 = title, 4 = icon, 8 = theme.
 */
public class AppItemModel extends DataBindingEpoxyModel {
    private String title;
    private Drawable icon;
    private ColorScheme textColor;
    private View.OnClickListener onClick;

    public AppItemModel modelId(String key) {
        super.id(key);
        return this;
    }

    public AppItemModel title(String title) {
        onMutation();
        this.title = title;
        return this;
    }

    public AppItemModel icon(Drawable icon) {
        onMutation();
        this.icon = icon;
        return this;
    }

    public AppItemModel textColor(ColorScheme textColor) {
        onMutation();
        this.textColor = textColor;
        return this;
    }

    public AppItemModel onClick(View.OnClickListener onClick) {
        onMutation();
        this.onClick = onClick;
        return this;
    }

    @Override
    protected void setDataBindingVariables(ViewDataBinding dataBinding) {
        if (!dataBinding.setVariable(9, this.title) || !dataBinding.setVariable(4, this.icon)
                || !dataBinding.setVariable(8, this.textColor)) {
            throw new IllegalStateException("The layout list_item_launcher lacks the title, icon or theme variable.");
        }
        dataBinding.getRoot().setOnClickListener(this.onClick);
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.list_item_launcher;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof AppItemModel)) return false;
        if (!super.equals(o)) return false;
        AppItemModel that = (AppItemModel) o;
        if (this.title != null ? !this.title.equals(that.title) : that.title != null) return false;
        if (this.icon != that.icon) return false;
        if (this.textColor != that.textColor) return false;
        // Listeners are new objects on every build, so only their presence is compared.
        return (this.onClick == null) == (that.onClick == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
        result = 31 * result + (onClick != null ? 1 : 0);
        return result;
    }
}
