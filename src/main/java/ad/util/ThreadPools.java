/*
 * Shared executor with two worker threads; further submitted tasks wait in its queue.
 */
package ad.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {

	public static ExecutorService threadPool = Executors.newFixedThreadPool(2);
}
