/*
 * Keeps one instance per module interface type, each with its own ModuleManager and CoreEventBus.
 * The first getInstance call for a type runs the constructor, which discovers providers for that
 * type through ModuleProviderManager, using the static application context, and registers each one
 * by its module name. initialize(Context) therefore has to run before that first call, or
 * discovery receives a null context. Every other public method forwards lifecycle callbacks,
 * event-bus operations or invoke to that instance's manager or bus.
 */
package com.valrovan.sdk.common.core.base.moudle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valrovan.sdk.common.core.base.eventbus.CoreEventBus;
import com.valrovan.sdk.common.core.base.eventbus.EventBus;
import com.valrovan.sdk.common.core.manager.ModuleManager;
import com.valrovan.sdk.common.core.manager.ModuleProviderManager;

import java.util.concurrent.ConcurrentHashMap;

public class ModuleCoreSdk<T extends IModule> {

    /**
     * Keyed by module type. The concurrent map lets getInstance read without taking the lock.
     */
    private static final ConcurrentHashMap<Class<?>, ModuleCoreSdk<?>> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Shared by all instances and read only in the constructor. Calling initialize later does not
     * affect instances that already exist.
     */
    private static Context appContext;

    private final Class<T> moduleType;

    private final ModuleManager mModuleManager = new ModuleManager();

    private final EventBus mEventBus = new CoreEventBus();

    private ModuleCoreSdk(Class<T> moduleType) {
        this.moduleType = moduleType;

        Log.d("ModuleCoreSdk", "ModuleCoreSdk() for type: " + moduleType.getSimpleName());

        for (IModule provider : ModuleProviderManager.discoverProviders(appContext, moduleType)) {
            registerModule(provider.getModuleName(), provider);
        }

    }

    public static <T extends IModule> ModuleCoreSdk<T> getInstance(Class<T> moduleType) {
        // Double-checked creation: a lock-free read first, then a second read under the class
        // lock, so two racing threads still build only one instance per type. The cast holds
        // because each entry is stored under its own moduleType.
        ModuleCoreSdk<T> instance = (ModuleCoreSdk<T>) INSTANCES.get(moduleType);
        if (instance == null) {
            synchronized (ModuleCoreSdk.class) {
                instance = (ModuleCoreSdk<T>) INSTANCES.get(moduleType);
                if (instance == null) {
                    instance = new ModuleCoreSdk<>(moduleType);
                    INSTANCES.put(moduleType, instance);
                }
            }
        }
        return instance;
    }

    /**
     * A null context is ignored and the previous value is kept. Storing the application context
     * rather than the passed Activity ties it to the app's lifetime.
     */
    public static void initialize(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Construction only registers modules; they are initialized only when this is called
     * explicitly.
     */
    public void init() {
        Log.d("ModuleCoreSdk", "init");
        mModuleManager.initAllModules();
    }

    // 模块管理
    private void registerModule(String name, IModule module) {
        mModuleManager.registerModule(name, module);
    }

    public void unregisterModule(String name) {
        mModuleManager.unregisterModule(name);
    }

    public <M extends IModule> M getModule(Class<M> moduleClass) {
        return mModuleManager.getModule(moduleClass);
    }

    // 事件总线
    public void publishEvent(Object event) {
        mEventBus.publish(event);
    }

    public void subscribe(Object subscriber) {
        mEventBus.subscribe(subscriber);
    }

    public void unsubscribe(Object subscriber) {
        mEventBus.unsubscribe(subscriber);
    }


    public void onCreate(Activity activity) {
        mModuleManager.onCreate(activity);
    }

    public void onStart() {
        mModuleManager.onStart();
    }

    public void onResume() {
        mModuleManager.onResume();
    }

    public void onPause() {
        mModuleManager.onPause();
    }

    public void onStop() {
        mModuleManager.onStop();
    }

    public void onDestroy() {
        mModuleManager.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mModuleManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        mModuleManager.onBackPressed();
    }

    public void onNewIntent(Intent intent) {
        mModuleManager.onNewIntent(intent);
    }

    public void onSaveInstanceState(Bundle outState) {
        mModuleManager.onSaveInstanceState(outState);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mModuleManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void invoke(Object... objects) {
        mModuleManager.invoke(objects);
    }
}
