/*
 * Counts the seconds an app spends in the foreground on a thread-pool AsyncTask, and reports them
 * to a TimeoutListener on the UI thread. start, pause, resume and exit are static and act on the
 * single task held in sTask under sLock. pause and resume only flip a flag that the counting loop
 * reads after each one-second sleep. After each full interval of foreground seconds the loop
 * publishes the count. exit marks the task logged out, drops its listener and cancels it, and it
 * also clears OnlineTimeManager's listeners.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.AsyncTask;

import com.valrovan.sdk.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 在线时长任务
 */
public class OnlineTimeTask extends AsyncTask<Long, Long, Long> {

    private static final String TAG = "OnlineTimeTask";

    /** 状态切换锁，确保原子操作 */
    private static final Object sLock = new Object();

    /** 静态任务实例（确保全局只有一个在线时长任务）*/
    private static volatile OnlineTimeTask sTask;

    /** 应用是否处于后台 */
    private final AtomicBoolean mInBackground = new AtomicBoolean(false);

    /** 用户是否已退出登录 */
    private final AtomicBoolean mIsLogout = new AtomicBoolean(false);

    /** 持有Activity的弱引用，避免内存泄漏 */
    private final AtomicReference<WeakReference<Activity>> mActivityRef = new AtomicReference<>();

    /** 超时回调监听器 */
    private final AtomicReference<TimeoutListener> mListener = new AtomicReference<>();

    /** 上传间隔（秒）*/
    private volatile long mUploadInterval;

    /**
     * 定义超时调用接口
     */
    public interface TimeoutListener {
        /**
         * 上传时间的方法
         *
         * @param totalTime 总时间（秒）
         */
        void uploadTime(long totalTime);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// 生命周期管理以及判断方法 //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 私有构造方法，强制使用start()创建实例
     */
    private OnlineTimeTask() {
    }

    /**
     * 获取当前任务实例（可能为null）
     *
     * @return 当前任务实例，如果没有运行中的任务则返回null
     */
    public static OnlineTimeTask getCurrentTask() {
        // Read without the lock, so the result may be a task that has just finished or been
        // cancelled; isRunning also checks status and logout.
        return sTask;
    }

    /**
     * 启动在线时长任务（单例模式，只允许一个实例运行）
     * <p>
     * 如果已有任务在运行，会更新其Activity引用和Listener，而不是创建新任务
     *
     * @param activity       activity参数
     * @param uploadInterval 上传事件间隔（秒）
     * @param listener       上传回调接口
     * @return 是否成功启动
     */
    public static boolean start(Activity activity, long uploadInterval, TimeoutListener listener) {
        // Bad arguments return false before the lock is taken, and any task already running is
        // left as it was.
        if (activity == null) {
            LogUtil.Info.w(TAG, "start failed: activity is null");
            return false;
        }

        if (uploadInterval <= 0) {
            LogUtil.Info.w(TAG, "start failed: uploadInterval must be positive, got " + uploadInterval);
            return false;
        }

        // Holding the lock orders this call against pause, resume, exit and isRunning, so two
        // starts cannot both create a task.
        synchronized (sLock) {
            // 如果已有运行中的任务，更新其Activity引用，listener和回调，而不是创建新任务
            if (sTask != null && sTask.getStatus() != Status.FINISHED && !sTask.mIsLogout.get()) {
                // 更新listener
                sTask.mListener.set(listener);
                // 更新Activity弱引用，防止内存泄漏
                sTask.mActivityRef.set(new WeakReference<>(activity));
                // The reuse path keeps the interval the task was started with; the uploadInterval
                // given here is ignored, and no initial uploadTime(1) call is made.
                LogUtil.Info.i(TAG, "updated listener for existing task");
                return true;
            } else {
                // 当前没有运行的任务，创建并启动新任务
                OnlineTimeTask task = new OnlineTimeTask();
                task.mInBackground.set(false);
                task.mIsLogout.set(false);
                task.mListener.set(listener);
                task.mActivityRef.set(new WeakReference<>(activity));

                try {
                    // 有初始值，在start会调用一次
                    if (task.mListener.get() != null) {
                        try {
                            // The first report of 1 runs on the caller's thread while sLock is
                            // held, before the background loop has counted anything.
                            task.mListener.get().uploadTime(1);
                        } catch (Exception e) {
                            LogUtil.Info.e(TAG, "listener callback error in start" + e.getMessage());
                        }
                    }
                    // The loop can last the whole session, so it runs on the thread pool and not
                    // on AsyncTask's default serial executor, where it would hold up tasks started
                    // with execute().
                    task.executeOnExecutor(THREAD_POOL_EXECUTOR, uploadInterval);
                    // sTask is set only after executeOnExecutor returns. An AsyncTask runs once,
                    // so every restart needs the new instance built above.
                    sTask = task;
                    LogUtil.Info.i(TAG, "task started with interval=" + uploadInterval + "s");
                    return true;
                } catch (Exception e) {
                    sTask = null; // 启动失败时清空引用
                    LogUtil.Info.e(TAG, "failed to start task" + e.getMessage());
                    return false;
                }
            }
        }
    }

    /**
     * 暂停任务（不取消，只是标记为后台状态）
     * <p>
     * 后台时不会计时，但任务仍在运行，可以快速恢复
     */
    public static void pause() {
        synchronized (sLock) {
            if (sTask != null) {
                // Only the flag changes; a second is left uncounted if the loop finds the flag set
                // when it wakes from its sleep.
                sTask.mInBackground.set(true);
                LogUtil.Info.i(TAG, "task paused");
            }
        }
    }

    /**
     * 恢复任务
     * <p>
     * 取消后台标记，开始继续计时
     */
    public static void resume() {
        synchronized (sLock) {
            if (sTask != null) {
                sTask.mInBackground.set(false);
                LogUtil.Info.i(TAG, "task resumed");
            }
        }
    }

    /**
     * 退出任务（用户登出，释放所有资源）
     */
    public static void exit() {
        synchronized (sLock) {
            // Logging out also clears the upload listeners of OnlineTimeManager, and it does so
            // even when no task exists.
            OnlineTimeManager.getInstance().clearListeners(); // 界面监听清空
            if (sTask != null) {
                // The logout flag is set before the cancel, so the loop stops at its next check
                // and onPostExecute makes no callback. The listener is dropped first for the same
                // reason.
                sTask.mIsLogout.set(true);
                sTask.mListener.set(null); // 先清空listener，防止回调
                sTask.mActivityRef.set(null);
                if (sTask.getStatus() != Status.FINISHED) {
                    // cancel(true) interrupts the thread, so a sleeping loop returns at once.
                    // AsyncTask then calls onCancelled in place of onPostExecute.
                    sTask.cancel(true);
                }
                LogUtil.Info.i(TAG, "task exited");
            }
            sTask = null;
        }
    }

    /**
     * 检查任务是否正在运行
     *
     * @return true: 运行中, false: 未运行或已退出
     */
    public static boolean isRunning() {
        synchronized (sLock) {
            // The same test start uses to decide whether to reuse the current task.
            return sTask != null
                    && sTask.getStatus() != Status.FINISHED
                    && !sTask.mIsLogout.get();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// AsyncTask 生命周期回调函数里面的方法 //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * AsyncTask方法：任务预执行
     */
    @Override
    protected void onPreExecute() {
        LogUtil.Info.i(TAG, "task preExecute");
    }

    /**
     * AsyncTask方法：任务后台执行
     * <p>
     * 核心逻辑：每秒累计时长，每隔uploadInterval秒回调一次完整间隔的时长
     *
     * @param params 传入上传时间间隔
     * @return 累计在线时长
     */
    @Override
    protected Long doInBackground(Long... params) {
        long lastTotal;
        if (params == null || params.length == 0 || params[0] == null) {
            LogUtil.Info.e(TAG, "doInBackground: invalid params");
            return 0L;
        }
        // Stored in the field so the loop reads one value. A later start call never changes it.
        mUploadInterval = params[0];

        if (mUploadInterval <= 0) {
            LogUtil.Info.e(TAG, "doInBackground: invalid interval=" + mUploadInterval);
            return 0L;
        }

        // 后台时不进行计时，每等待1s进行判断，进行累计
        while (!isCancelled() && !mIsLogout.get()) {
            // Each round counts down one interval of foreground seconds, then publishes the count.
            // With an interval of 60, sixty foreground seconds produce a call of uploadTime(60),
            // and the next round starts again from 0.
            long intervalCounter = mUploadInterval;
            // Reset every round, so each published value is the length of one interval, not a
            // running total of the session.
            lastTotal = 0L;
            // 间隔累积时长
            while (intervalCounter > 0 && !isCancelled() && !mIsLogout.get()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns the seconds counted so far. After
                    // cancel(true) that partial count goes to onCancelled, which only logs it.
                    Thread.currentThread().interrupt();
                    LogUtil.Info.i(TAG, "task interrupted at totalTime=" + (lastTotal));
                   return lastTotal;
                }
                // 再次检查，避免在sleep期间被取消
                if (mIsLogout.get()) {
                    return lastTotal;}

                    // A paused second adds nothing to either counter. With an interval of 60 and
                    // ten paused seconds, the round takes about 70 s and still reports 60.
                    if (!mInBackground.get()) {
                        // 前台时累加
                        lastTotal++;
                        intervalCounter--;
                    }
            }

            // 检查是否已取消（可能在循环中被取消）
            if (isCancelled() || mIsLogout.get()) {
                // A partial count returned here reaches onPostExecute only when the task was not
                // cancelled. After a logout, onPostExecute ignores it.
                LogUtil.Info.i(TAG, "task cancelled/logout at totalTime=" + (lastTotal));
                return lastTotal;
            }

            // 触发进度更新（回调到onProgressUpdate）
            publishProgress(lastTotal);
        }

        // Reached only if a cancel or logout lands between the publish and the next outer check.
        return 0L;
    }

    /**
     * 进度更新回调（在UI线程执行）
     *
     * @param values 当前累计的在线时长
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        if (values == null || values.length == 0 || values[0] == null) {
            return;
        }

        // The listener is read when each update arrives, so a listener set later by start gets
        // every update from then on; after exit it is null and nothing is called.
        TimeoutListener listener = mListener.get();
        if (listener != null) {
            try {
                listener.uploadTime(values[0]);
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "listener callback error in onProgressUpdate" + e.getMessage());
            }
        }
    }

    /**
     * 任务正常完成回调（在UI线程执行）
     *
     * @param result 累计在线时长
     */
    @Override
    protected void onPostExecute(Long result) {
        // exit has already set sTask to null, so nothing here needs clearing.
        if (mIsLogout.get()) {
            LogUtil.Info.i(TAG, "onPostExecute skipped, task already logout");
            return;
        }

        // Reached when the loop ends without a cancel. That happens after bad params, which give
        // 0, or after an interrupt that was not a cancel, which gives a partial count.
        TimeoutListener listener = mListener.get();
        if (listener != null && result != null) {
            try {
                listener.uploadTime(result);
            } catch (Exception e) {
                LogUtil.Info.e(TAG, "listener callback error in onPostExecute" + e.getMessage());
            }
        }

        // 清理静态引用（防止内存泄漏）
        synchronized (sLock) {
            // The reference is cleared only if it still points to this task, so a task that ends
            // late cannot remove a newer one that start created.
            if (sTask == this) sTask = null;
        }
        LogUtil.Info.i(TAG, "task completed, totalTime=" + result);
    }

    /**
     * 取消回调（带返回值，在UI线程执行）
     * <p>
     * 取消任务时，此回调会执行，清空所有引用，防止内存泄漏。
     *
     * @param result doInBackground的返回值（累计在线时长）
     */
    @Override
    protected void onCancelled(Long result) {
        // AsyncTask's default onCancelled(Long) calls onCancelled(), so both overrides run and
        // both log for one cancel. sTask is not cleared here.
        super.onCancelled(result);

        // 清空引用，防止内存泄漏
        mListener.set(null);
        mActivityRef.set(null);

        LogUtil.Info.i(TAG, "task cancelled with result=" + result);
    }

    /**
     * 取消回调（不带返回值，兼容性方法）（在UI线程执行）
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // 清空引用（防止内存泄漏）
        mListener.set(null);
        mActivityRef.set(null);
        LogUtil.Info.i(TAG, "task cancelled");
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////// Getter 方法 //////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * 获取持有的Activity（可能为null）
     *
     * @return Activity实例，如果已被回收则返回null
     */
    public Activity getActivity() {
        // Null after exit or a cancel, or once the Activity has been garbage-collected.
        WeakReference<Activity> ref = mActivityRef.get();
        return ref != null ? ref.get() : null;
    }

    /**
     * 获取Listener（可能为null）
     *
     * @return Listener实例
     */
    public TimeoutListener getListener() {
        return mListener.get();
    }

    /**
     * 检查是否在后台
     *
     * @return true: 在后台, false: 在前台
     */
    public boolean isInBackground() {
        return mInBackground.get();
    }

    /** 提供外部安全判断是否退出业务流 */
    public boolean isLogout() {
        return mIsLogout.get();
    }
}
