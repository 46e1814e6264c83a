/*
 * Calls methods by name through reflection. findMethod walks the class and its superclasses and
 * returns the first declared method that getDeclaredMethods lists with a matching name and
 * parameters that accept the given arguments. It makes that method accessible, so private methods
 * can be called. The invoke helpers pass it the same argument array; the static ones resolve the
 * class with Class.forName and invoke on null. Overloads are not ranked, so whichever acceptable
 * match is found first wins.
 */
package com.jalnoren.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * 反射调用工具：按名称和参数个数找方法，包装类型的参数可对应基本类型的形参
 */
public class ReflectUtil {

    public static Object newInstance(String className) throws Exception {
        return Class.forName(className).newInstance();
    }

    public static Object invokeMethod(Object target, String methodName, Object... args) throws Exception {
        return findMethod(target.getClass(), methodName, args).invoke(target, args);
    }

    public static Object invokeStaticMethod(String className, String methodName, Object... args) throws Exception {
        return findMethod(Class.forName(className), methodName, args).invoke(null, args);
    }

    public static void invokeStaticMethodNoResult(String className, String methodName) throws Exception {
        invokeStaticMethod(className, methodName);
    }

    public static Object invokeStaticMethodWithArgs(String className, String methodName, Object[] args) throws Exception {
        return invokeStaticMethod(className, methodName, args);
    }

    public static Object invokeStatic(String className, String methodName) throws Exception {
        return invokeStaticMethod(className, methodName);
    }

    /**
     * 在类及其父类中查找名称相同、参数可接受的方法
     */
    private static Method findMethod(Class<?> cls, String methodName, Object[] args) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + methodName);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // 基本类型按其包装类型比较，例如int形参接受Integer参数
            Class<?> type = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0).getClass() : types[i];
            // A null argument fits any reference parameter but no primitive one.
            if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
