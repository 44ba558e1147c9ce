package app.crypto;

import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {
    private final ThreadPoolExecutor ioPool;
    private final ThreadPoolExecutor networkPool;
    private final Executor mainExecutor;

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private static AppExecutors instance;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                instance = new AppExecutors();
            }
        }
        return instance;
    }

    private AppExecutors() {
        // Both pools share this factory, so every worker thread runs at background priority.
        PriorityThreadFactory threadFactory = new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND);
        // Core and max size are equal, e.g. 8 threads on a 4-core device; the unbounded queue
        // makes extra tasks wait instead of being rejected.
        ioPool = new ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
        networkPool = new ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), threadFactory);
        mainExecutor = new MainThreadExecutor();
    }

    public ThreadPoolExecutor getIoPool() {
        return ioPool;
    }

}
