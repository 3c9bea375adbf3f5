package com.teamdev.jxbrowser.internal.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * The utility class to work with {@link Method} by name.
 */
public final class Methods {

    /**
     * Finds a public method by name.
     * If the class has several public methods with the same name,
     * any one of them is returned.
     *
     * @param cls        class declaring a method
     * @param methodName method's name
     * @return method or empty if the method does not exist
     */
    public static Optional<Method> findPublicMethodByName(Class<?> cls, String methodName) {
        return findMethodByName(cls, methodName, true);
    }

    /**
     * Finds a public declared (not inherited) method by name and parameter types.
     * Returns empty if no such method is declared.
     */
    public static Optional<Method> findPublicDeclaredMethod(Class<?> cls,
                                                            String methodName,
                                                            Class<?>... parameterTypes) {
        // Only methods declared by cls itself are searched. Parameter types must equal the given
        // ones exactly and in order, so a supertype or subtype does not match. With no parameter
        // types, only the no-argument overload matches.
        return Arrays.stream(cls.getDeclaredMethods())
                     .filter(method -> Modifier.isPublic(method.getModifiers()))
                     .filter(method -> method.getName().equals(methodName))
                     .filter(method -> Arrays.equals(method.getParameterTypes(), parameterTypes))
                     .findAny();
    }

    /**
     * Finds a method by name.
     * If the class has several methods with the same name,
     * any one of them is returned.
     *
     * @param cls        class declaring a method
     * @param methodName method's name
     * @return method or empty if the method does not exist
     */
    public static Optional<Method> findMethodByName(Class<?> cls, String methodName) {
        return findMethodByName(cls, methodName, false);
    }

    private static Optional<Method> findMethodByName(Class<?> cls,
                                                     String methodName,
                                                     boolean publicOnly) {
        Predicate<Method> filterMethodPredicate = method -> {
            if (methodName.equals(method.getName())) {
                return !publicOnly || Modifier.isPublic(method.getModifiers());
            }
            return false;
        };
        Set<Method> result = findMethods(cls, filterMethodPredicate);
        // The set has no defined order, so which overload is returned is not fixed.
        return result.isEmpty() ? Optional.empty() : Optional.of(result.iterator()
                                                                       .next());
    }

    /**
     * Retrieves a method.
     *
     * @throws ReflectionException if there was an exception during method retrieval
     */
    public static Method getMethod(Class<?> cls, String name, Class<?>... params) {
        try {
            // getDeclaredMethod finds any access level but not inherited methods.
            // NoSuchMethodException is rethrown unchecked as ReflectionException.
            return cls.getDeclaredMethod(name, params);
        } catch (NoSuchMethodException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Retrieves a method.
     *
     * @throws ReflectionException if there was an exception during method retrieval
     */
    public static Method getMethod(String className, String name, Class<?>... params) {
        try {
            // Class.forName loads and initializes the named class with the caller's class loader.
            Class<?> cls = Class.forName(className);
            return cls.getDeclaredMethod(name, params);
        } catch (NoSuchMethodException | ClassNotFoundException e) {
            throw new ReflectionException(e);
        }
    }

    /**
     * Finds all method matching the predicate.
     *
     * @param cls       class declaring methods
     * @param predicate specify which methods will be returned
     * @return methods according to the predicate or empty set if none found
     */
    public static Set<Method> findMethods(Class<?> cls, Predicate<Method> predicate) {
        Set<Method> allMethods = new HashSet<>();
        // Declared methods include the private and protected ones of cls, and getMethods adds
        // inherited public ones. A public method declared by cls appears in both, and the set
        // keeps it once.
        Collections.addAll(allMethods, cls.getDeclaredMethods());
        Collections.addAll(allMethods, cls.getMethods());
        return allMethods.stream()
                         .filter(predicate)
                         .collect(Collectors.toSet());
    }

    /**
     * Invokes the underlying method represented by this {@link Method} on the specified object with
     * the specified parameters.
     *
     * @throws ReflectionException if the method could not be invoked
     */
    public static <T> T invoke(@Nullable Object object, Method method, Object... args) {
        try {
            // The cast to T is unchecked, so a wrong T fails with ClassCastException at the
            // caller. object may be null only for static methods. An exception thrown by the
            // method itself arrives wrapped in InvocationTargetException.
            return (T) method.invoke(object, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new ReflectionException(e);
        }
    }

    private Methods() {}
}
