/*
 * Collects each binder passed in on connection into an unbounded linked blocking queue, in arrival
 * order; disconnection does nothing, so binders already queued stay there.
 */
package com.google.android.gms.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.BlockingQueue;

/**
 * A {@link ServiceConnection} that puts every connected binder into a queue.
 */
public class BlockingServiceConnection implements ServiceConnection {

	private BlockingQueue<IBinder> binderQueue = new java.util.concurrent.LinkedBlockingQueue<>();

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		binderQueue.add(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
}
