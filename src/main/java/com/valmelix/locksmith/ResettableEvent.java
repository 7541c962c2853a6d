package com.valmelix.locksmith;

/**
 * A latch that stays signaled until reset. All state is guarded by this object's monitor.
 */
public class ResettableEvent {
	private boolean signaled;
	
	private boolean waiting;
	
	/**
	 * Awaits a call to signal, or until the timeout elapses
	 * (0 waits without a timeout).
	 * 
	 * @param milli timeout in milliseconds
	 * @return signaled
	 */
	public boolean awaitSignal(int milli) {
		synchronized(this) {
			if(!signaled) {
				waiting = true;
				long milliL = milli;
				try {
					wait(milliL);
					waiting = false;
				} catch (InterruptedException e) {
					waiting = false;
				}
			}
			// After a timeout or interrupt, the current flag is returned, so false means no signal
			// arrived.
			return signaled;
		}
	}
	
	public boolean awaitSignal() {
		return awaitSignal(0);
	}
	
	public void signal() {
		synchronized(this) {
			if(!signaled) {
				signaled = true;
				// notifyAll wakes every waiting thread, and only when some thread is waiting.
				if(waiting) {
					notifyAll();
				}
			}
		}
	}
	
	public void reset() {
		synchronized(this) {
			if(waiting) {
				// Clearing the flag under a waiting thread could lose its signal, so reset is
				// refused then.
				throw new IllegalStateException("reset called while waiting for an event");
			}
			signaled = false;
		}
	}
}
