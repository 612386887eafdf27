/*
 * Creates the presenter that a page names as a type argument. It walks up the page's class chain
 * to the first parameterized superclass and instantiates that superclass's i-th argument through
 * its no-arg constructor.
 */
package com.ralvato.cardcar.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 由页面的泛型参数创建其Presenter
 */
public class TypeUtil {

    /**
     * 创建o所在类(或其父类)声明的第i个类型参数的实例，如 MainActivity extends BaseActivity&lt;UpdatePresenter&gt;;
     * 页面没有声明类型参数时为null
     */
    public static Object getGenericInstance(Object o, int i) {
        // The walk stops at Object, so a chain with no generic ancestor gives null.
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[i];
                // A type variable or a nested parameterized type cannot be instantiated directly,
                // so it gives null.
                if (!(arg instanceof Class)) {
                    return null;
                }
                try {
                    return ((Class<?>) arg).newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    // A presenter class with no accessible no-arg constructor fails here with the
                    // type in the message.
                    throw new IllegalStateException("cannot create " + arg, e);
                }
            }
            if (type instanceof Class && ((Class<?>) type).getTypeParameters().length > 0) {
                // 如 extends BaseFragment: 未给类型参数
                return null;
            }
        }
        return null;
    }
}
