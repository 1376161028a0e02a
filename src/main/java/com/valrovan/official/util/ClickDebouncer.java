/*
 * Wraps a view's click listener so that a second click arriving within a server-configured
 * interval is dropped. setDebouncedClickListener installs a DebouncedClickListener around the
 * given listener. Each click reads the interval again from ValroVanContext.initResultBean, so a
 * changed configuration takes effect on the next click without reinstalling anything. The time of
 * the last accepted click is stored per wrapper, so each view is debounced on its own.
 */
package com.valrovan.official.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valrovan.official.common.ValroVanContext;

/**
 * 按钮防抖管理类（基于服务器返回的buttonInterval配置）
 */
public class ClickDebouncer {
    
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    
    /**
     * 给单个View设置防抖点击监听
     * @param view 目标View
     * @param originalListener 原始的点击监听器（可为null）
     */
    public static void setDebouncedClickListener(View view, View.OnClickListener originalListener) {
        // Replaces whatever listener the view already had. With a null original listener, clicks
        // are still consumed but nothing runs.
        view.setOnClickListener(new DebouncedClickListener(originalListener));
    }
    
    /**
     * 防抖点击监听器（基于服务器配置的buttonInterval）
     */
    private static class DebouncedClickListener implements View.OnClickListener {
        
        private final View.OnClickListener mOriginalListener;
        /**
         * Starts at 0, so the first click always passes. It changes only on accepted clicks, so a
         * burst is measured from the last accepted click. Example with interval 500: clicks at
         * 1000, 1300 and 1600 give accepted (1000-0), ignored (300<500), then accepted (600≥500).
         */
        private long mLastClickTime = 0;
        
        public DebouncedClickListener(View.OnClickListener originalListener) {
            this.mOriginalListener = originalListener;
        }
        
        @Override
        public void onClick(View v) {
            // 从服务器配置获取防抖间隔（毫秒）
            int interval = getDebounceInterval();
            
            // 如果服务器配置为0，直接执行（不防抖）
            if (interval == 0) {
                if (mOriginalListener != null) {
                    mOriginalListener.onClick(v);
                }
                return;
            }
            
            long currentTime = System.currentTimeMillis();
            
            // 如果距离上次点击小于防抖间隔，则忽略
            if (currentTime - mLastClickTime < interval) {
                return;
            }
            
            // 更新最后点击时间
            mLastClickTime = currentTime;
            
            // 执行原始点击监听器
            if (mOriginalListener != null) {
                mOriginalListener.onClick(v);
            }
        }
        
        /**
         * 从服务器配置获取防抖间隔
         * @return 间隔时间（毫秒），0表示不防抖
         */
        private int getDebounceInterval() {
            try {
                // Before the init result exists, this returns 0, so clicks are never debounced
                // until initialization has stored it.
                if (ValroVanContext.initResultBean != null) {
                    return ValroVanContext.initResultBean.buttonInterval;
                }
            } catch (Exception e) {
                // 忽略异常
            }
            return 0; // 默认不防抖
        }
    }
}
