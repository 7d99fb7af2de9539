/*
 * Holds one shared InstanceRegistry per string key in a static map: getOrCreate builds it once
 * through a Factory, and evict removes it so the next call builds a new one.
 */
package app.registry;

import java.util.HashMap;

public abstract class InstanceRegistry {

    private static HashMap<String, InstanceRegistry> instances = new HashMap<>();

    public static void evict(String instanceKey) {
        instances.remove(instanceKey);
    }

    protected static InstanceRegistry getOrCreate(String instanceKey, Factory factory) {
        // This is a containsKey check, so a factory result of null is stored and the factory is
        // not called again.
        if (!instances.containsKey(instanceKey)) {
            instances.put(instanceKey, factory.create());
        }

        return instances.get(instanceKey);
    }

    public interface Factory {
        InstanceRegistry create();
    }

}
