// Stand-in for Forge's CapabilityToken: `new CapabilityToken<>(){}` carries the capability type.
package net.minecraftforge.common.capabilities;

import java.lang.reflect.ParameterizedType;

public abstract class CapabilityToken<T> {
    protected CapabilityToken() {
    }

    String typeName() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0].getTypeName();
    }
}
