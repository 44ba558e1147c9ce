package app.crypto;

import android.os.Process;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutors {
    private final ThreadPoolExecutor ioPool;
    private final ThreadPoolExecutor networkPool;
    private final Executor mainExecutor;
    private final Map<String, Future<?>> lastTaskOfFile = new HashMap<>();

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private static volatile AppExecutors instance;

    public static AppExecutors getInstance() {
        if (instance == null) {
            synchronized (AppExecutors.class) {
                if (instance == null) {
                    instance = new AppExecutors();
                }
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

    /**
     * Runs the task on the IO pool after every task handed over earlier for the same file has
     * ended, so that an encrypt and a decrypt of one file run in the order they were asked for.
     */
    public synchronized void executeInOrder(String fileId, final Runnable task) {
        final Future<?> before = lastTaskOfFile.get(fileId);
        lastTaskOfFile.put(fileId, ioPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (before != null) before.get();
                } catch (Exception ignored) {
                    // The earlier task's failure was its own; this one runs all the same.
                }
                task.run();
            }
        }));
    }

}
