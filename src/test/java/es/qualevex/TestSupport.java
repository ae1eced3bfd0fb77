package es.qualevex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import android.widget.TabHost;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import localserver.LocalWeatherServer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Shared test set-up: the local weather server, WorkManager, and waiting for background tasks. */
public final class TestSupport {

    /** Starts the local weather server and does the host's part for WorkManager. */
    public static void startHost(Context ctx) {
        LocalWeatherServer.ensureStarted();
        initInstantWorkManager(ctx);
    }

    /**
     * What work-testing's WorkManagerTestInitHelper does: everything runs on the calling thread,
     * on an in-memory database that allows main-thread queries.
     */
    public static void initInstantWorkManager(Context ctx) {
        Executor direct = Runnable::run;
        SerialExecutor serial = new SerialExecutor(direct);
        TaskExecutor taskExecutor = new TaskExecutor() {
            @Override public void postToMainThread(Runnable r) { r.run(); }
            @Override public Executor getMainThreadExecutor() { return direct; }
            @Override public void executeOnBackgroundThread(Runnable r) { serial.execute(r); }
            @Override public SerialExecutor getBackgroundExecutor() { return serial; }
        };
        Configuration config = new Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(ctx, config, taskExecutor, true));
    }

    /** Runs the main looper until the condition holds (background threads post to it), up to 10 s. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return false; }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * Robolectric's own TabHost shadow keeps its tabs in a list of its own (no clearAllTabs, no tab
     * widget), so the FragmentTabHost screens, which clear the placeholder tab and rebuild theirs,
     * would keep it: with these shadows (@Config(shadows = ...)) TabHost runs the framework's code.
     */
    @Implements(TabHost.class)
    public static class TabHostReal extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReal {
    }

    private TestSupport() {}
}
