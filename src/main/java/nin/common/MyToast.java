/*
 * Wraps one short-duration Toast built at construction; show can be called again to display the
 * same text.
 */
package nin.common;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class MyToast {
	private final Toast toast;

	public MyToast(Context context, CharSequence text) {
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public void show() {
		toast.show();
	}
}
