/*
 * Releases a MediaPlayer as soon as playback completes, freeing its resources; that player cannot
 * be used again.
 */
package nin.common;

import android.media.MediaPlayer;

/**
 * 播放器释放监听器
 * 
 */
final class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
	final MyToast toast;

	/**
	 * @param toast
	 */
	ReleasePlayerListener(MyToast toast) {
		this.toast = toast;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
