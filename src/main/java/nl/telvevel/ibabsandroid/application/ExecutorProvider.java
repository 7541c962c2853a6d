/*
 * Creates one cached thread pool on the first request and returns that same executor on later
 * calls.
 */
package nl.telvevel.ibabsandroid.application;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorProvider {

    private static Executor executor = null;

    public static Executor getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

}
