/*
 * Thread whose run prepares a Looper for itself, then blocks in Looper.loop handling messages
 * until that looper quits.
 */
package nin.common;

import android.os.Looper;

/**
 * 运行消息循环的线程
 */
final class LooperThread extends Thread {
	/*
	 * 要处理的异常
	 */
	final MyException exception;

	/**
	 * 构造函数
	 * 
	 * @param myException
	 */
	LooperThread(MyException myException) {
		this.exception = myException;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Looper.loop();
	}
}
