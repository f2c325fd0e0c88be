/*
 * Returns a single shared finder that collects a class's own methods with a given name, so every
 * overload of that name comes back in one list.
 */
package ms.bd.reflect;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MethodFinder {
    private static volatile MethodFinder instance = null;
    private int count = 0;
    private Throwable lastError = null;

    private MethodFinder() {
    }

    public static MethodFinder getInstance() {
        // The volatile field lets this unlocked check see a fully built instance, and the second
        // check under the lock keeps two threads from each creating one.
        if (instance == null) {
            synchronized (MethodFinder.class) {
                if (instance == null) {
                    instance = new MethodFinder();
                }
            }
        }
        return instance;
    }

    public List<Method> findMethodsByName(Class cls, String methodName) {
        List<Method> methods = new ArrayList<>();

        // A null class or a null or empty name gives an empty list, never null.
        if (cls == null || TextUtils.isEmpty(methodName)) {
            return methods;
        }

        // Only methods declared by this class are searched, private ones included; inherited
        // methods are not.
        Method[] declaredMethods = cls.getDeclaredMethods();

        for (Method method : declaredMethods) {
            if (method != null && method.getName().equals(methodName)) {
                methods.add(method);
            }
        }

        return methods;
    }

    public synchronized Throwable getLastError() {
        return lastError;
    }
}
