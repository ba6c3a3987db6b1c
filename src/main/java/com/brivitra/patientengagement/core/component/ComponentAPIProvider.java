/*
 * Process-wide registry that maps each key to at most one component API, held in a concurrent map
 * so registration and lookup can happen on different threads. Lookups check the registered
 * object's type, so a registration of the wrong type reads as absent instead of failing.
 */
package com.brivitra.patientengagement.core.component;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of component APIs: the application registers each component's API under its key
 * at start, and other modules look them up without depending on the implementations.
 */
public final class ComponentAPIProvider {

    private static final ComponentAPIProvider INSTANCE = new ComponentAPIProvider();

    private final Map<ComponentAPIKey, IComponentAPI> apis = new ConcurrentHashMap<>();

    private ComponentAPIProvider() {
    }

    public static ComponentAPIProvider getInstance() {
        return INSTANCE;
    }

    /**
     * The same instance as {@link #getInstance()}.
     */
    public static ComponentAPIProvider getSharedInstance() {
        return INSTANCE;
    }

    /**
     * @return the API registered under the key, or null when none is registered or it is not of
     * the asked type
     */
    @Nullable
    public <T extends IComponentAPI> T getComponentAPI(ComponentAPIKey key, Class<T> apiClass) {
        IComponentAPI api = apis.get(key);
        // Example: asking for IApplicationComponentAPI under a key that holds a different API type
        // returns null, not a ClassCastException. A missing key also gives null, because
        // isInstance(null) is false.
        return apiClass.isInstance(api) ? apiClass.cast(api) : null;
    }

    /**
     * Registers the API under the key, replacing any earlier one; a null API unregisters the key.
     */
    public void registerComponentAPI(ComponentAPIKey key, IComponentAPI api) {
        // ConcurrentHashMap rejects null values, so a null API has to become a removal.
        if (api == null) {
            apis.remove(key);
        } else {
            apis.put(key, api);
        }
    }

    public void unregisterComponentAPI(ComponentAPIKey key) {
        apis.remove(key);
    }
}
