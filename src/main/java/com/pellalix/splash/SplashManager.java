/*
 * Lays a splash ImageView over a UnityPlayer view and steps through up to three frames. It loads
 * the frames from asset PNGs, or from drawable resources when no asset loads. A CountDownTimer
 * moves to the next frame on each tick and starts removal once the frames run out or the timer
 * finishes. A single instance comes from a holder class. The frames list is both the frame queue
 * and the "already showing" guard. removeSplash empties that list and detaches the view 700 ms
 * later on the activity's UI thread.
 */
package com.pellalix.splash;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.ImageView;

import com.pellalix.android.ActivityManager;
import com.pellalix.log.SdkLogger;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashManager {
    /**
     * Null means no overlay is attached; it also ends the drawable fallback loop.
     */
    private ImageView splashView = null;
    private CountDownTimer countdownTimer = null;
    /**
     * Raw list holding either Bitmap objects or Integer drawable ids; non-empty means a splash is
     * in progress.
     */
    private List frames = new ArrayList();

    /**
     * The player the last overlay was added to; used when showSplash gets null and by
     * removeSplash.
     */
    private UnityPlayer player = null;

    /**
     * The holder class is initialised on first access, creating the one instance then.
     */
    public static SplashManager getInstance() {
        return InstanceHolder.instance;
    }

    private SplashManager() {
    }

    /**
     * 隐藏闪屏
     */
    public void removeSplash() {
        // No-op if nothing was shown or the overlay is already removed.
        if (player != null && splashView != null) {
            // Handler() binds to the calling thread's Looper, so the caller needs one.
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again because the state may change during the 700 ms wait.
                    if (player != null && splashView != null) {
                        SdkLogger.d("Splash", "DeleteSplash");
                        ActivityManager.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                player.removeView(splashView);
                                // Emptied so the size guard in showSplash lets a later splash
                                // through.
                                frames = new ArrayList();
                                if (countdownTimer != null) {
                                    countdownTimer.cancel();
                                    countdownTimer = null;
                                }
                                splashView = null;
                            }
                        });
                    }
                }
            };
            handler.postDelayed(runnable, 700);
        }
    }

    /**
     * 显示闪屏
     */
    public void showSplash(UnityPlayer player) {
        // A null argument falls back to the stored player.
        if (player == null) player = this.player;
        // Nothing to show on: return before loading frames, or they would block every later call.
        if (player == null) return;
        //已经有闪屏了
        if (frames.size() > 0) return;

        SdkLogger.d("Splash", "ShowSplash 26013000v");
        //先从assets读取
        for (int i = 0; i < 3; i++) {
            String fileName = String.format("splash_image_%s.png", i);
            try (InputStream stream = ActivityManager.getActivity().getAssets().open(fileName)) {
                if (stream != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    if (bitmap != null) {
                        frames.add(bitmap);
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                SdkLogger.e("Splash", e.getMessage());
                break;
            }
        }
        if (frames.size() <= 0 || player == null) {
            //assets读取失败，那就从drawable读取
            if (player == null) return;
            for (int i = 0; i < 3; i++) {
                int resId = ActivityManager.getActivity().getResources().getIdentifier("splash_image_" + i, "drawable", ActivityManager.getActivity().getPackageName());
                // Stops at the first drawable name that resolves to 0, or at once if an overlay
                // exists.
                if (splashView != null || resId == 0) {
                    break;
                }
                frames.add(resId);
            }
            if (frames.size() <= 0) return;

        }
        try {
            splashView = new ImageView(ActivityManager.getActivity());
            splashView.setBackgroundColor(0xffffffff);
            splashView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            player.addView(splashView);
            // The player is stored only after the view was added.
            this.player = player;
            //加载图片
            if (frames.get(0) instanceof Bitmap) {
                splashView.setImageBitmap((Bitmap) frames.get(0));
            } else if (frames.get(0) instanceof Integer) {
                splashView.setImageResource((Integer) frames.get(0));
            }
            //开始闪屏倒计时
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
            // Runs for at most 10000 ms and ticks every 1750 ms.
            countdownTimer = new CountDownTimer(10000, 1750) {
                @Override
                public void onFinish() {
                    // Cleared first so the removal runnable doesn't cancel the timer that is
                    // finishing.
                    countdownTimer = null;
                    removeSplash();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // With three frames, three ticks each show and drop one, and the fourth tick
                    // finds the list empty and starts removal.
                    if (frames.size() > 0) {
                        if (splashView != null) {
                            //有剩余的就显示
                            if (frames.get(0) instanceof Bitmap) {
                                splashView.setImageBitmap((Bitmap) frames.get(0));
                            } else if (frames.get(0) instanceof Integer) {
                                splashView.setImageResource((Integer) frames.get(0));
                            }
                        }
                        frames.remove(0);
                    } else {
                        removeSplash();
                    }
                }
            };
            countdownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static abstract class InstanceHolder {
        /**
         * Built once, when InstanceHolder is first loaded.
         */
        private static final SplashManager instance = new SplashManager();
    }
}
