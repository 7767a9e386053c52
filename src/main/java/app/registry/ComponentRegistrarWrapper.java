/*
 * Rebuilds a registrar's component list in its original order. Each component whose i() is
 * non-null is replaced by the result of t() given a factory that calls createWithTrace. Components
 * with a null i() are added unchanged. createWithTrace calls the original component's
 * h().a(container) between EmailAccountService.begin(name) and end(). end is in a finally block,
 * so it runs even when that call throws.
 */
package app.registry;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import componentmodel.Component;
import componentmodel.ComponentContainer;
import componentmodel.ComponentRegistrar2;

public class ComponentRegistrarWrapper implements ComponentRegistrar2 {
    // Runs the component's own factory between begin and end marks for its name
    private static Object createWithTrace(String name, Component<?> component, ComponentContainer componentContainer) {
        try {
            EmailAccountService.begin(name);
            return component.h().a(componentContainer);
        } finally {
            EmailAccountService.end();
        }
    }

    @Override // componentmodel.ComponentRegistrar2
    public List process(ComponentRegistrar componentRegistrar) {
        List<Component<?>> components = componentRegistrar.getComponents();
        ArrayList arrayList = new ArrayList();
        for (Component<?> component : components) {
            final String name = component.i();
            if (name != null) {
                // The loop variable is reassigned just below, so the lambda captures this final
                // copy of the original component.
                final Component<?> original = component;
                component = component.t(componentContainer -> createWithTrace(name, original, componentContainer));
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
