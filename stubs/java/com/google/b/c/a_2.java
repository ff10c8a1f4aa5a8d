// Stand-in for Gson's TypeToken (shortened name a): subclass it anonymously and getType() returns
// the type argument given to this class.
package com.google.b.c;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class a_2<T> {

    private final Type type;

    protected a_2() {
        type = resolveTypeArgument();
    }

    public Type getType() {
        return type;
    }

    private Type resolveTypeArgument() {
        Class<?> cls = getClass();
        while (cls != null && cls != a_2.class) {
            Type superType = cls.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == a_2.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            cls = cls.getSuperclass();
        }
        throw new IllegalStateException("Missing type argument on " + getClass());
    }
}
