/*
 * Runs one ByteProvider on a single worker thread and passes every byte it writes to the
 * registered ByteListeners. Adding the first listener waits for any earlier run to end and then
 * queues a new run. Removing the last listener asks the provider to stop. A run calls onStart,
 * then doInBackground with a stream whose writes go to each listener under a shared lock, then
 * closes that stream, calls onStop, drops listeners that ask to be removed on close and clears the
 * processing flag. The executor has one thread, so onCreate, each run and onDestroy execute in the
 * order they were queued.
 */
package com.landarix.java.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Feeds the bytes of a single {@link ByteProvider} to any number of
 * {@link ByteListener}s. The provider runs on its own single worker thread, so
 * only one processing run happens at a time.
 */
public class ManagedStreamProvider {

	/**
	 * Every callback runs on the worker thread while the provider's lock is held, so a listener
	 * that blocks stalls the run and every other listener.
	 */
	public static interface ByteListener {

		void receive(byte[] buffer, int offset, int length);

		void receive(int b);
		
		void onErrorDetected(IOException e);

		void onClose();

		/**
		 * Checked after each run ends; returning true drops the listener from the list before the
		 * next run.
		 */
		boolean removeOnClose();
		
	}

	/**
	 * Calling stop only sets a flag that doInBackground can poll through isStopped; onStart clears
	 * the flag at the start of each run.
	 */
	public static abstract class ByteProvider {
	
		private volatile boolean shouldStop = false;
		
		public void onCreate() {
			;
		}
		
		public void onStart() {
			this.shouldStop = false;
		}
		
		public abstract void doInBackground(OutputStream os) throws IOException;

		public void onStop() {
			;
		}
		
		public void stop() {
			this.shouldStop = true;
		}
		
		public boolean isStopped() {
			return shouldStop;
		}
		
		public void onDestroy() {
			;
		}
		
	}

	private static final int DEFAULT_SIZE = 1024;
	private static final Logger logger = Logger.getLogger("SmartStreamProvider"); //$NON-NLS-1$
	public static Logger getLogger() {
		return logger;
	}
	static {
		// Logging is off by default; the run messages appear only if a caller raises the level
		// through getLogger.
		logger.setLevel(Level.OFF);
	}

	private ByteProvider provider;

	private volatile List<ByteListener> byteListeners = new ArrayList<ByteListener>();

	private volatile boolean isProcessing = false;
	private Object lock = new Object();

	/**
	 * Writes are handed to the listeners in list order while holding lock, so no listener can be
	 * added or removed in the middle of a write.
	 */
	private OutputStream redirectedOutputStream = new OutputStream() {

		@Override
		public void write(int b) throws IOException {
			synchronized (lock) {
				for (int i = 0; i < byteListeners.size(); i++) {
					byteListeners.get(i).receive(b);
				}
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			synchronized (lock) {
				for (int i = 0; i < byteListeners.size(); i++) {
					byteListeners.get(i).receive(b, off, len);
				}
			}
		}


		@Override
		public void close() throws IOException {
			super.close();
			synchronized (lock) {
				for (int i = 0; i < byteListeners.size(); i++) {
					byteListeners.get(i).onClose();
				}
			}
		}

	};
	private final ExecutorService executor;


	public ManagedStreamProvider(final String threadName, ByteProvider provider) {
		executor = Executors.newSingleThreadExecutor(
				new ThreadFactory() {
					
					@Override
					public Thread newThread(final Runnable r) {
						return new Thread(r, threadName);
					}
				});
		if (provider != null) {
			setProvider(provider);
		}
	}

	public ManagedStreamProvider() {
		this("ManagedStreamProvider", null);
	}
	
	public ManagedStreamProvider(final String threadName) {
		this(threadName, null);
	}
	
	public ManagedStreamProvider(ByteProvider provider) {
		this("ManagedStreamProvider", provider);
	}
	
	/**
	 * Only one provider may be set. onCreate is queued on the worker thread, so it runs before any
	 * run queued later.
	 */
	public void setProvider(final ByteProvider provider) {
		if (this.provider != null) {
			throw new IllegalStateException("Provider already set");
		}
		this.provider = provider;
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				provider.onCreate();
			}
		});
	}
	
	/**
	 * shutdown lets the queued onDestroy and any run still queued finish, but the executor rejects
	 * tasks queued after it.
	 */
	public void destroy() {
		stopProcessing();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				provider.onDestroy();
			}
		});
		executor.shutdown();
	}
	

	public void addByteListener(ByteListener listener) {
		// lock.wait inside waitForNextProcessingEnd releases this monitor, so the worker can still
		// enter its own synchronized blocks and finish the run.
		synchronized (lock) {
			if (byteListeners.size() == 0) {
				waitForNextProcessingEnd();
				byteListeners.add(listener);
				startProcessing();
			} else {
				byteListeners.add(listener);
			}
		}
	}

	public void removeByteListener(ByteListener listener) {
		synchronized (lock) {
			byteListeners.remove(listener);
			if (byteListeners.size() == 0) {
				stopProcessing();
			}
		}
	}

	private void startProcessing() {
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				// isProcessing is already set when the run is queued; onStart clears a stop asked
				// for before the run starts, so an empty listener list is checked again here.
				isProcessing = true;
				logger.info("Processor Thread Start");
				provider.onStart();
				synchronized (lock) {
					if (byteListeners.isEmpty()) {
						provider.stop();
					}
				}
				try {

					provider.doInBackground(redirectedOutputStream);
				} catch (IOException e) {
					logger.info("Processor Thread Error");
					synchronized (lock) {
						for (ByteListener byteListener : byteListeners) {
							byteListener.onErrorDetected(e);
						}
					}
				} finally {
				// Close and onStop run whether doInBackground finished normally or threw.
				try {
					redirectedOutputStream.close();
				} catch (IOException e) {
					// The stream's close calls the base OutputStream.close, which does nothing,
					// and a listener's onClose declares no checked exception.
					throw new RuntimeException("Should never happen", e);
				}
				provider.onStop();
				synchronized (lock) {
					for (Iterator<ByteListener> iterator = byteListeners.iterator();iterator.hasNext();) {
						ByteListener byteListener = iterator.next();
						if (byteListener.removeOnClose()) {
							iterator.remove();
						}
					}
					isProcessing = false;
					lock.notifyAll();
				}
				}
				logger.info("Processor Thread End");
			}
		};
		// Set before queueing so that stopProcessing and waitForNextProcessingEnd treat a run that
		// is queued but not yet started as active.
		isProcessing = true;
		executor.execute(r);
	}

	private void stopProcessing() {
		if (isProcessing) {
			provider.stop();
		}
	}

	/**
	 * Blocks while a run is active and returns after the first notification; an interrupt is
	 * swallowed and the wait goes on.
	 */
	private void waitForNextProcessingEnd() {
		synchronized (lock) {
			while (isProcessing) {
				try {
					lock.wait();
					return;
				} catch (InterruptedException e) {
					continue;
				}
			}
		}
	}

	public boolean isProcessing() {
		return isProcessing;
	}

	public ManagedBufferedInputStream getBufferedInputStream() {
		return new ManagedBufferedInputStream(this);
	}

	public ManagedCircularInputStream getCircularInputStream(int size) {
		return new ManagedCircularInputStream(this, size);
	}

}
