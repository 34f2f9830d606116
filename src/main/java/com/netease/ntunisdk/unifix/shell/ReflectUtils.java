/*
 * Reflection helpers that find a constructor, field or method by walking a class and its
 * superclasses, make the found member accessible, and return it. Each lookup starts at either a
 * given Class or an object's runtime class, tries getDeclared* at that level, and moves to the
 * superclass on a miss. When the hierarchy runs out, the checked NoSuchMethodException or
 * NoSuchFieldException is raised through sneakyThrow, so callers get it without a throws clause.
 * getActivityThread separately fetches the framework's ActivityThread object, falling back to
 * fields reached from a Context.
 */
package com.netease.ntunisdk.unifix.shell;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectUtils {

    /**
     * Returns the ActivityThread object, or null when neither route yields one, because every
     * reflection failure is swallowed. A null activityThreadClass makes the class be looked up by
     * its framework name.
     */
    public static Object getActivityThread(Context context, Class<?> activityThreadClass) {
        Object activityThread = null;
        Class<?> clazz;
        try {
            clazz = activityThreadClass;
            if (clazz == null) {
                clazz = Class.forName("android.app.ActivityThread");
            }
            // currentActivityThread is static, so it is invoked with a null receiver; when it
            // returns null, the Context route below is tried.
            Method m = clazz.getMethod("currentActivityThread");
            m.setAccessible(true);
            activityThread = m.invoke(null);
            if (activityThread == null && context != null) {
                // getField only finds public fields, inherited ones included, so if the Context
                // class exposes no public mLoadedApk this throws and the method returns null. The
                // LoadedApk object's private mActivityThread is then read with getDeclaredField.
                Field mLoadedApkF = context.getClass().getField("mLoadedApk");
                mLoadedApkF.setAccessible(true);
                Object mLoadedApk = mLoadedApkF.get(context);
                Field mActivityThreadF = mLoadedApk.getClass().getDeclaredField("mActivityThread");
                mActivityThreadF.setAccessible(true);
                activityThread = mActivityThreadF.get(mLoadedApk);
            }
        } catch (Throwable e) {
            // ignore
        }
        return activityThread;
    }

    /**
     * 获得构造函数
     *
     * @param ownerOrClass 类或方法所有者
     * @param parameterTypes 参数类型
     * @return {@link Constructor}
     * @throws NoSuchMethodException
     */
    public static Constructor<?> getConstructor(Object ownerOrClass, Class<?>... parameterTypes) {
        // The search starts from the given class, or from the runtime class of an owner. It climbs
        // superclasses until one declares a constructor with exactly these parameter types.
        Class<?> aClass = ownerOrClass instanceof Class ? (Class<?>) ownerOrClass : ownerOrClass.getClass();
        // getDeclaredConstructor matches parameter types exactly, so a constructor taking int
        // needs int.class, not Integer.class. The loop ends once getSuperclass returns null above
        // Object.
        while (aClass != null) {
            try {
                Constructor<?> constructor = aClass.getDeclaredConstructor(parameterTypes);
                // The accessible flag belongs to this Constructor object, so setting it lets later
                // newInstance calls reach private constructors.
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
                return constructor;
            } catch (NoSuchMethodException err) {
                aClass = aClass.getSuperclass();
            }
        }
        // Reached only after every class up the chain misses; the checked exception escapes
        // undeclared through sneakyThrow.
        throw sneakyThrow(new NoSuchMethodException("Constructor with parameters " + Arrays.asList(parameterTypes) + " not found in " + ownerOrClass.getClass()));
    }

    /**
     * Starts from the given Class itself, so static fields can be reached without an instance.
     * getDeclaredField sees private fields but only those of one class, which is why the loop
     * climbs superclasses; fields declared on interfaces are not searched. Each miss along the way
     * prints its stack trace.
     */
    public static Field getField3(Class<?> aClass, String fieldName) {
        Class realClass = aClass;
        while (realClass != null) {
            try {
                Field declaredField = realClass.getDeclaredField(fieldName);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                return declaredField;
            } catch (NoSuchFieldException err) {
                err.printStackTrace();
                realClass = realClass.getSuperclass();
            }
        }
        throw sneakyThrow(new NoSuchFieldException("Field " + fieldName + " not found in " + aClass));
    }

    /**
     * 获得字段对象
     *
     * @param ownerOrClass 类或方法所有者
     * @param fieldName 字段名
     * @return {@link Field}
     * @throws NoSuchFieldException
     */
    public static Field getField2(Object ownerOrClass, String fieldName) {
        Class realClass = ownerOrClass.getClass();
        while (realClass != null) {
            try {
                Field declaredField = realClass.getDeclaredField(fieldName);
                if (!declaredField.isAccessible()) {
                    declaredField.setAccessible(true);
                }
                return declaredField;
            } catch (NoSuchFieldException err) {
                err.printStackTrace();
                realClass = realClass.getSuperclass();
            }
        }
        throw sneakyThrow(new NoSuchFieldException("Field " + fieldName + " not found in " + ownerOrClass.getClass()));
    }

    /**
     * 获得方法
     *
     * @param aClass 类或方法所有者
     * @param methodName 方法名
     * @param parameterTypes 参数类型
     * @return {@link Method}
     * @throws NoSuchMethodException
     */
    public static Method getMethod3(Class<?> aClass, String methodName, Class<?>... parameterTypes) {
        Class realClass = aClass;
        while (realClass != null) {
            try {
                Method declaredMethod = realClass.getDeclaredMethod(methodName, parameterTypes);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                return declaredMethod;
            } catch (NoSuchMethodException err) {
                realClass = realClass.getSuperclass();
            }
        }
        throw sneakyThrow(new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + aClass));
    }

    /**
     * 获得方法
     *
     * @param ownerOrClass 类或方法所有者
     * @param methodName 方法名
     * @param parameterTypes 参数类型
     * @return {@link Method}
     * @throws NoSuchMethodException
     */
    public static Method getMethod2(Object ownerOrClass, String methodName, Class<?>... parameterTypes) {
        Class realClass = ownerOrClass.getClass();
        while (realClass != null) {
            try {
                Method declaredMethod = realClass.getDeclaredMethod(methodName, parameterTypes);
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                return declaredMethod;
            } catch (NoSuchMethodException err) {
                err.printStackTrace();
                realClass = realClass.getSuperclass();
            }
        }
        throw sneakyThrow(new NoSuchMethodException("Method " + methodName + " with parameters " + Arrays.asList(parameterTypes) + " not found in " + ownerOrClass.getClass()));
    }

    // 不声明受检异常而直接抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
