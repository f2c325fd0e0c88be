/*
 * Builds a DataManager as a dynamic proxy that routes each call to one of two real objects.
 * Methods declared on ApiService go to the ApiService, and those declared on PreferencesHelper go
 * to the PreferencesHelper. Object methods are answered for the proxy itself by identity, and any
 * other method throws. Routing compares the method's declaring type exactly, so a method inherited
 * from a parent of either interface does not match and reaches the exception.
 */
package com.soldaren.videotemplate.data;

import android.support.annotation.NonNull;

import com.soldaren.videotemplate.data.api.service.ApiService;
import com.soldaren.videotemplate.data.sp.PreferencesHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/*************************
 *
 * 该类作用是以代理模式 代理 ApiService 和 PreferencesHelper
 */
public class AppDataManager implements InvocationHandler {

    private ApiService apiService;

    private PreferencesHelper preferencesHelper;

    private AppDataManager(ApiService apiService, PreferencesHelper
            preferencesHelper) {
        this.apiService = apiService;
        this.preferencesHelper = preferencesHelper;
    }

    /**
     * The caller gets the proxy, not this handler; the two targets are stored as passed and used
     * for every later call.
     */
    public static DataManager create(@NonNull ApiService apiService,
                                     @NonNull PreferencesHelper preferencesHelper) {
        AppDataManager manager = new AppDataManager(apiService,
                preferencesHelper);

        Class<?>[] interfaces = {DataManager.class};

        return (DataManager) Proxy.newProxyInstance(AppDataManager.class
                        .getClassLoader(),
                interfaces, manager);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        // ApiService interface methods
        Class<?> methodClass = method.getDeclaringClass();
        if (ApiService.class == methodClass) {
            return method.invoke(apiService, args);
        }

        // PreferenceHelper interface methods
        methodClass = method.getDeclaringClass();
        if (PreferencesHelper.class == methodClass) {
            return method.invoke(preferencesHelper, args);
        }

        // toString, equals and hashCode answer for the proxy itself, by identity.
        if (Object.class == methodClass) {
            if ("equals".equals(method.getName())) {
                // args[0] is the object being compared, so equals is true only for this same proxy
                // instance.
                return proxy == args[0];
            }
            int id = System.identityHashCode(proxy);
            return "hashCode".equals(method.getName()) ? (Object) id : "DataManager@" + Integer.toHexString(id);
        }

        // Also reached for any method declared on DataManager itself.
        throw new IllegalStateException("Method implementation class not found");
    }


}
