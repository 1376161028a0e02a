package com.valrovan.sdk.common.core.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

/**
 * Finds the modules the app ships for a type: each module jar lists its classes in
 * META-INF/services/&lt;type name&gt; (java.util.ServiceLoader), loaded with the app's class loader.
 */
public class ModuleProviderManager {

    public static <T> List<T> discoverProviders(Context context, Class<T> type) {
        List<T> providers = new ArrayList<>();
        for (T provider : ServiceLoader.load(type, context.getClassLoader())) {
            providers.add(provider);
        }
        return providers;
    }
}
