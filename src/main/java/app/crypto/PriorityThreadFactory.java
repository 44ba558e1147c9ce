/*
 * Makes threads that apply the given Android thread priority to themselves before running their
 * work, ignoring any failure to set it.
 */
package app.crypto;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PriorityThreadFactory implements ThreadFactory {

    private final int priority;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                try {
                    // This is called inside the new thread because setThreadPriority(int) changes
                    // the priority of the calling thread.
                    Process.setThreadPriority(priority);
                } catch (Throwable throwable) {
                    // Ignore any failures while setting thread priority.
                }
                runnable.run();
            }
        };
        return new Thread(wrapper);
    }
}
