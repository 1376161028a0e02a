package com.valrovan.sdk.common.core.base.moudle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A module found by ModuleProviderManager. ModuleManager registers it under getModuleName, calls
 * init once, and forwards the activity lifecycle to it; a module overrides what it needs.
 */
public interface IModule {

    String getModuleName();

    default void init() {
    }

    default void onCreate(Activity activity) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onBackPressed() {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onSaveInstanceState(Bundle outState) {
    }

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    default void invoke(Object... objects) {
    }
}
