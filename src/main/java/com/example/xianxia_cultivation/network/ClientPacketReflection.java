package com.example.xianxia_cultivation.network;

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
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
