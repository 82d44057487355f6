/*
 * Provides the shared fixed-size executor, whose workers are PoolThreads built by the factory, and
 * records them so isPoolThread can test membership. The factory builds each thread while holding
 * the lock on the threads set. It first drops entries that are no longer alive, then adds the new
 * thread.
 */
package app.graphics;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import annotations.NonNull;

/**
 * {@link Thread} subclass
 * used by a special {@link ThreadFactory} backing the
 * fixed thread pool {@link Executor}.
 */
final class PoolThread extends Thread {
	@NonNull
	static final Set<Thread> threads;
	@NonNull
	static final Executor executor;
	static final AtomicInteger counter;
	static final ThreadFactory factory;

	private static final String prefix;

	private PoolThread(Runnable runnable) {
		// Each name is the prefix followed by the next counter value, so the first thread gets
		// suffix 1.
		super(runnable, prefix + counter.incrementAndGet());
	}

	static boolean isPoolThread(Thread thread) {
		return threads.contains(thread);
	}

	static {
		char[] pb = "".toCharArray();

		int key = 105;
		int c = 0;

		// decodes the thread name prefix
		do {
			pb[c] = (char) (pb[c] ^ (key ^ (c % 7 != 0 ? c % 7 != 1 ? c % 7 != 2 ? c % 7 != 3 ? c % 7 != 4 ? c % 7 != 5 ? 68 : 11 : 91 : 42 : 73 : 15 : 83)));
			c++;
		} while (c < pb.length);

		prefix = new String(pb).intern();

		threads = new HashSet<Thread>(50);

		factory = r -> {

			Thread t;

			// The lock keeps pruning and adding from overlapping when two threads are created at
			// once.
			synchronized (threads) {

				t = new PoolThread(r);

				Iterator<Thread> threadIterator = threads.iterator();

				// drop threads that have already finished
				while (threadIterator.hasNext()) {

					Thread thr = threadIterator.next();

					if (!thr.isAlive()) {
						threadIterator.remove();
					}
				}
				threads.add(t);

				return t;
			}
		};

		// The pool size comes from ManagedCache.defaultThreadCount.
		executor = Executors.newFixedThreadPool(ManagedCache.defaultThreadCount(), factory);

		counter = new AtomicInteger(0);
	}

}
