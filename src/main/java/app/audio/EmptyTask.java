/*
 * Provides one shared Runnable whose run does nothing.
 */
package app.audio;

public final class EmptyTask implements Runnable {
    public static final EmptyTask INSTANCE = new EmptyTask();

    private EmptyTask() {
    }

    @Override
    public final void run() {
    }
}
