// Stand-in for com.airbnb.epoxy.DataBindingEpoxyModel (epoxy-databinding, which is not on the
// class path here): an epoxy model whose view is a data-binding layout; binding the model sets
// the layout's variables and runs the binding pass at once.
package com.airbnb.epoxy;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class DataBindingEpoxyModel
        extends EpoxyModelWithHolder<DataBindingEpoxyModel.DataBindingHolder> {

    @Override
    public View buildView(ViewGroup parent) {
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                getLayout(), parent, false, DataBindingUtil.getDefaultComponent());
        return binding.getRoot();
    }

    @Override
    public void bind(DataBindingHolder holder) {
        setDataBindingVariables(holder.dataBinding);
        holder.dataBinding.executePendingBindings();
    }

    @Override
    public void bind(DataBindingHolder holder, EpoxyModel<?> previouslyBoundModel) {
        setDataBindingVariables(holder.dataBinding, previouslyBoundModel);
        holder.dataBinding.executePendingBindings();
    }

    /** Sets every variable of the layout from this model. */
    protected abstract void setDataBindingVariables(ViewDataBinding binding);

    /**
     * Sets the variables that differ from previouslyBoundModel, which was bound to the same view
     * before; by default all of them.
     */
    protected void setDataBindingVariables(ViewDataBinding binding,
            EpoxyModel<?> previouslyBoundModel) {
        setDataBindingVariables(binding);
    }

    @Override
    protected DataBindingHolder createNewHolder(ViewParent parent) {
        return new DataBindingHolder();
    }

    /** Holds the binding of one item view. */
    public static class DataBindingHolder extends EpoxyHolder {
        private ViewDataBinding dataBinding;

        @Override
        protected void bindView(View itemView) {
            dataBinding = DataBindingUtil.bind(itemView);
        }
    }
}
