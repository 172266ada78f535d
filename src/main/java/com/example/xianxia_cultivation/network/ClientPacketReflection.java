package com.example.xianxia_cultivation.network;

import java.lang.reflect.InvocationTargetException;

/**
 * Calls a static client method by class and method name, so common code holds no compile-time
 * reference to client classes.
 */
public final class ClientPacketReflection {
    private ClientPacketReflection() {
    }

    public static void call(String className, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            Class.forName(className).getMethod(methodName, parameterTypes).invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
