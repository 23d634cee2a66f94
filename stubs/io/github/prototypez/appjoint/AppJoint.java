// Stands in for AppJoint (io.github.prototypez:appjoint), which no registry serves. It delegates to the program's own
// registry io.github.prototypez.appjoint.a, reached with Class.forName at run time.
package io.github.prototypez.appjoint;

import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppJoint {
    private static final AppJoint INSTANCE = new AppJoint();

    public static AppJoint get() {
        return INSTANCE;
    }

    private static final Map<Class<?>, Object> registered = new HashMap<>();

    /** A host (a test) may register a service here; it is found before the registry's. */
    public static <T> void register(Class<T> cls, T service) {
        registered.put(cls, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(Class<T> cls) {
        if (registered.containsKey(cls)) return (T) registered.get(cls);
        try {
            return (T) Class.forName("io.github.prototypez.appjoint.a").getMethod("a", Class.class).invoke(null, cls);
        } catch (ReflectiveOperationException e) {
            return (T) registered.get(cls);
        }
    }

    @SuppressWarnings("unchecked")
    public List<Application> moduleApplications() {
        try {
            Object registry = Class.forName("io.github.prototypez.appjoint.a$b").getField("a").get(null);
            return (List<Application>) registry.getClass().getField("a_10").get(registry);
        } catch (ReflectiveOperationException e) {
            return new ArrayList<>();
        }
    }
}
