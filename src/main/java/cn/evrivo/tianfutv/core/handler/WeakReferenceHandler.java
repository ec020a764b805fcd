/*
 * Handler that holds its target through a weak reference and passes each message, with the target,
 * to handleMessage(T, Message). A message that is still pending therefore does not keep the target
 * alive.
 */
package cn.evrivo.tianfutv.core.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有对象的Handler，对象被回收后不再处理消息
 */
public abstract class WeakReferenceHandler<T> extends Handler {

	private final WeakReference<T> mReference;

	public WeakReferenceHandler(T referencedObject) {
		mReference = new WeakReference<>(referencedObject);
	}

	@Override
	public void handleMessage(Message msg) {
		T reference = mReference.get();
		// Once the target has been collected, each message is dropped without any call.
		if (reference != null) {
			handleMessage(reference, msg);
		}
	}

	protected abstract void handleMessage(T reference, Message msg);
}
