/*
 * Keeps modules in a LinkedHashMap keyed by name, so forwarded calls reach them in registration
 * order. Registering, unregistering and lookup are synchronized. Each forwarding method copies the
 * module list under the lock and calls the modules outside it, so a module may register or
 * unregister modules during a callback without a ConcurrentModificationException. Such a change
 * shows only on the next forwarded call.
 */
package com.valrovan.sdk.common.core.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrovan.sdk.common.core.base.moudle.IModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The modules of one ModuleCoreSdk, by name, in registration order. Every call is forwarded to
 * each of them.
 */
public class ModuleManager {

    private final Map<String, IModule> modules = new LinkedHashMap<>();

    public synchronized void registerModule(String name, IModule module) {
        // Reusing a name replaces the module, but the entry keeps its first position in the order.
        modules.put(name, module);
    }

    public synchronized void unregisterModule(String name) {
        // An unknown name does nothing.
        modules.remove(name);
    }

    /** The first registered module that is a moduleClass, or null. */
    public synchronized <M extends IModule> M getModule(Class<M> moduleClass) {
        for (IModule module : modules.values()) {
            // Matches subtypes too, so getModule(IModule.class) returns the first registered
            // module.
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    private synchronized List<IModule> all() {
        // A snapshot taken under the lock; the forwarding loops iterate it without holding the
        // lock.
        return new ArrayList<>(modules.values());
    }

    public void initAllModules() {
        // An exception from one module propagates and skips the modules after it in that pass.
        for (IModule module : all()) module.init();
    }

    public void onCreate(Activity activity) {
        for (IModule module : all()) module.onCreate(activity);
    }

    public void onStart() {
        for (IModule module : all()) module.onStart();
    }

    public void onResume() {
        for (IModule module : all()) module.onResume();
    }

    public void onPause() {
        for (IModule module : all()) module.onPause();
    }

    public void onStop() {
        for (IModule module : all()) module.onStop();
    }

    public void onDestroy() {
        for (IModule module : all()) module.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IModule module : all()) module.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        for (IModule module : all()) module.onBackPressed();
    }

    public void onNewIntent(Intent intent) {
        for (IModule module : all()) module.onNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        for (IModule module : all()) module.onSaveInstanceState(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (IModule module : all()) module.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void invoke(Object... objects) {
        // Every module receives the same objects array.
        for (IModule module : all()) module.invoke(objects);
    }
}
