// Stand-in for the cocos2d-x engine's Cocos2dxReflectionHelper: the two members this project calls,
// doing the reflection for real. Either gives null when the lookup or the call fails.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxReflectionHelper {
    @SuppressWarnings("unchecked")
    public static <T> T getConstantValue(Class aClass, String constantName) {
        try {
            return (T) aClass.getField(constantName).get(null);
        } catch (ReflectiveOperationException e) {
            Log.e("Cocos2dxReflectionHelper", "getConstantValue " + constantName, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T invokeInstanceMethod(Object instance, String methodName, Class[] parameterTypes, Object[] parameters) {
        try {
            return (T) instance.getClass().getMethod(methodName, parameterTypes).invoke(instance, parameters);
        } catch (ReflectiveOperationException e) {
            Log.e("Cocos2dxReflectionHelper", "invokeInstanceMethod " + methodName, e);
            return null;
        }
    }
}
