/*
 * Replaces outside code that cannot be had: beldetia.marvin.util.MarvinModule, loading a module
 * class by name. Hands on to Java reflection.
 */
package beldetia.marvin.util;

import java.lang.reflect.Constructor;

public class MarvinModule {
    /**
     * @param className the class to load
     * @param args      constructor arguments, null for the no-argument constructor
     * @return a new instance of the class
     * @throws IllegalArgumentException when the class cannot be loaded or built
     */
    public static Object load(String className, Object[] args) {
        Object[] a = args == null ? new Object[0] : args;
        try {
            for (Constructor<?> c : Class.forName(className).getConstructors()) {
                if (c.getParameterCount() == a.length) {
                    return c.newInstance(a);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot load module " + className, e);
        }
        throw new IllegalArgumentException("no constructor with " + a.length + " arguments in " + className);
    }
}
