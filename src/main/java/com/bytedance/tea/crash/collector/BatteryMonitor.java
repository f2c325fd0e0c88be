/*
 * Tracks the device battery charge as a whole-number percentage. A receiver registered for
 * battery-change broadcasts writes the batteryLevel field, and getBatteryLevel reads it.
 */
package com.bytedance.tea.crash.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

class BatteryMonitor {
    /**
     * Stays 0 until a battery broadcast has been received.
     */
    private int batteryLevel;

    /**
     * Any failure to register is swallowed, so construction never throws and the level simply
     * stays 0.
     */
    BatteryMonitor(Context context) {
        try {
            registerBatteryReceiver(context);
        } catch (Throwable ignored) {
            // ignored
        }
    }

    private void registerBatteryReceiver(Context context) {
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Missing extras default to level 0 and scale 100, giving 0; for example, level 45
                // with scale 50 gives 90.0, which truncates to 90.
                float percent = level * 100.0f / scale;
                batteryLevel = (int)percent;
            }
        }
    }
}
