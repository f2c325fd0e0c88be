/*
 * Process-wide singleton that adds device context to crash reports. init(Context) creates it once,
 * holding one SystemStateCollector and one BatteryMonitor. These are shared by per-crash-type
 * collectors, which are created lazily and cached. enrichCrashData routes a CrashData through the
 * collector for its type. init must run before getInstance.
 */
package com.bytedance.tea.crash.collector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bytedance.tea.crash.CrashType;
import com.bytedance.tea.crash.data.CrashData;

import java.util.HashMap;
import java.util.Map;

public class CrashContextManager {
    private SystemStateCollector systemStateCollector;
    private BatteryMonitor batteryMonitor;
    @SuppressLint("StaticFieldLeak")
    private static volatile CrashContextManager instance;
    private Context context;
    /**
     * Caches collectors by crash type so each type's collector is built at most once.
     */
    private Map<CrashType, CrashCollector> collectors = new HashMap<>();

    private CrashContextManager(@NonNull Context context) {
        this.context = context;
        this.systemStateCollector = new SystemStateCollector(this.context);
        this.batteryMonitor = new BatteryMonitor(this.context);
    }

    /**
     * Throws IllegalArgumentException if called before init rather than returning null.
     */
    public static CrashContextManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("CrashContextAssembly not init");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance; later calls are ignored and the first context is
     * kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new CrashContextManager(context);
        }
    }

    @Nullable
    private CrashCollector getCollector(CrashType crashType) {
        CrashCollector crashCollector = collectors.get(crashType);
        if (crashCollector != null) {
            return crashCollector;
        }

        switch (crashType) {
            case JAVA:
                crashCollector = new JavaCollector(context, systemStateCollector, batteryMonitor);
                break;
            case ANR:
                crashCollector = new AnrCollector(context, systemStateCollector, batteryMonitor);
                break;
            case CUSTOM_JAVA:
                crashCollector = new CustomJavaCollector(context, systemStateCollector, batteryMonitor);
                break;
            default:
                break;
        }

        if (crashCollector != null) {
            collectors.put(crashType, crashCollector);
        }
        return crashCollector;
    }

    /**
     * A null type, or a type with no collector, returns the input unchanged; otherwise the result
     * is whatever the collector's assemble returns.
     */
    public CrashData enrichCrashData(CrashType crashType, CrashData crashData) {
        if (crashType == null) {
            return crashData;
        }
        CrashCollector crashCollector = getCollector(crashType);
        if (crashCollector != null) {
            return crashCollector.assemble(crashData);
        }
        return crashData;
    }
}
