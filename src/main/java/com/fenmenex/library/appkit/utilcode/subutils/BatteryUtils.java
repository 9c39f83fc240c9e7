/*
 * Reports whether an app is exempt from battery optimizations, and passes battery change
 * broadcasts on to listeners. A lazily created singleton BroadcastReceiver holds the listener set,
 * and the static methods only forward calls to it. Adds and removes are posted to the UI thread.
 * The receiver is registered with the Application only while the set is non-empty, and each
 * broadcast becomes a Status handed to every listener on that thread.
 */
package com.fenmenex.library.appkit.utilcode.subutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 电池信息
 * isIgnoringBatteryOptimizations   是否在白名单内
 * <p>
 * registerBatteryStatusChangedListener
 * isRegistered
 * unregisterBatteryStatusChangedListener
 */

public final class BatteryUtils {

    /**
     * Checks this app's own package name.
     */
    public static boolean isIgnoringBatteryOptimizations() {
        return isIgnoringBatteryOptimizations(Utils.getApp().getPackageName());
    }

    /**
     * Any exception, including one from a missing PowerManager, yields true, so a failed check
     * reads as exempt.
     */
    public static boolean isIgnoringBatteryOptimizations(final String pkgName) {
        try {
            PowerManager pm = (PowerManager) Utils.getApp().getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(pkgName);
        } catch (Exception e) {
            return true;
        }
    }

    public static void registerBatteryStatusChangedListener(final OnBatteryStatusChangedListener listener) {
        BatteryChangedReceiver.getInstance().registerListener(listener);
    }

    /**
     * Reads the set at once without posting, so a listener whose register or unregister call is
     * still queued for the UI thread is reported in its old state.
     */
    public static boolean isRegistered(final OnBatteryStatusChangedListener listener) {
        return BatteryChangedReceiver.getInstance().isRegistered(listener);
    }

    public static void unregisterBatteryStatusChangedListener(final OnBatteryStatusChangedListener listener) {
        BatteryChangedReceiver.getInstance().unregisterListener(listener);
    }

    public static final class BatteryChangedReceiver extends BroadcastReceiver {

        /**
         * Changed only on the UI thread by the posted runnables, while isRegistered reads it from
         * the caller's thread.
         */
        private Set<OnBatteryStatusChangedListener> mListeners;

        private static BatteryChangedReceiver getInstance() {
            return LazyHolder.INSTANCE;
        }

        /**
         * The holder class is initialised on the first getInstance call, so the receiver is
         * created lazily and only once.
         */
        private static class LazyHolder {
            private static final BatteryChangedReceiver INSTANCE = new BatteryChangedReceiver();
        }

        BatteryChangedReceiver() {
            mListeners = new HashSet<>();
        }

        /**
         * A null listener is ignored. Adding a listener already in the set leaves the size
         * unchanged, so the system registration happens once for each change from zero listeners
         * to one.
         */
        void registerListener(final OnBatteryStatusChangedListener listener) {
            if (null == listener) return;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int preSize = mListeners.size();
                    mListeners.add(listener);
                    // the system receiver is registered only when the first listener arrives
                    if (preSize == 0 && mListeners.size() == 1) {
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
                        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering soon
                        // delivers the current state to onReceive and gives the first listener an
                        // initial reading.
                        Utils.getApp().registerReceiver(getInstance(), intentFilter);
                    }
                }
            });
        }

        boolean isRegistered(final OnBatteryStatusChangedListener listener) {
            if (null == listener) return false;
            return mListeners.contains(listener);
        }

        /**
         * Removing a listener that is not in the set keeps the size the same, so nothing is
         * unregistered; e.g. one listener removed twice unregisters the receiver once, and the
         * second call does nothing.
         */
        void unregisterListener(final OnBatteryStatusChangedListener listener) {
            if (null == listener) return;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int preSize = mListeners.size();
                    mListeners.remove(listener);
                    // the system receiver is released once the last listener is gone
                    if (preSize == 1 && mListeners.size() == 0) {
                        Utils.getApp().unregisterReceiver(getInstance());
                    }
                }
            });
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Work is posted to the UI thread so that listener calls and set changes share one
            // thread.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing extra gives a level of -1 and an unknown status. The level is
                        // the raw EXTRA_LEVEL value and is not divided by EXTRA_SCALE.
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                        // A copy is iterated, as a listener may unregister itself inline here.
                        for (Iterator<OnBatteryStatusChangedListener> it = new HashSet<>(mListeners).iterator(); it.hasNext(); ) {
                            OnBatteryStatusChangedListener listener = it.next();
                            // Each listener gets its own Status, so its setters cannot change what
                            // other listeners see.
                            listener.onBatteryStatusChanged(new Status(level, status));
                        }
                    }
                });
            }
        }
    }

    public interface OnBatteryStatusChangedListener {
        void onBatteryStatusChanged(Status status);
    }

    public static final class Status {

        private int level;
        private int status;

        Status(int level, int status) {
            setLevel(level);
            setStatus(status);
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            // E.g. status 2 (charging) with level 80 gives "charging: 80%".
            return batteryStatus2String(status) + ": " + level + "%";
        }

        /**
         * Any code outside the four named states, unknown included, maps to "unknown".
         */
        public static String batteryStatus2String(int batteryStatus) {
            switch (batteryStatus) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "charging";
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    return "discharging";
                case BatteryManager.BATTERY_STATUS_FULL:
                    return "full";
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return "not_charging";
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    return "unknown";
            }
        }
    }

    /**
     * Source-only constants that match BatteryManager's BATTERY_STATUS values one to one; the
     * annotation is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BatteryStatus {
        int UNKNOWN = 1;
        int CHARGING = 2;
        int DISCHARGING = 3;
        int NOT_CHARGING = 4;
        int FULL = 5;
    }
}
