// Stand-in for androidx.databinding.MergedDataBinderMapper (databinding runtime, not served
// here): asks each added mapper, and the mappers each depends on, in turn.
package androidx.databinding;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class MergedDataBinderMapper extends DataBinderMapper {

    /**
     * One mapper per class, in the order they were added. All are added while DataBindingUtil
     * builds its mapper, before any lookup, so a plain map will do.
     */
    private final Map<Class<?>, DataBinderMapper> mappers = new LinkedHashMap<>();

    /** Adds the mapper and the mappers it depends on, each class once. */
    public void addMapper(DataBinderMapper mapper) {
        if (mappers.putIfAbsent(mapper.getClass(), mapper) != null) {
            return;
        }
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        for (DataBinderMapper mapper : mappers.values()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        for (DataBinderMapper mapper : mappers.values()) {
            ViewDataBinding binding = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (binding != null) {
                return binding;
            }
        }
        return null;
    }
}
