// Stand-in for the push service's client: keeps this device's tags (SharedPreferences "push", key "tags").
package push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PushClient {

	public static void setTags(Context context, List<String> tags) {
		save(context, tags, true);
	}

	public static void delTags(Context context, List<String> tags) {
		save(context, tags, false);
	}

	private static void save(Context context, List<String> tags, boolean add) {
		SharedPreferences sp = context.getSharedPreferences("push", Context.MODE_PRIVATE);
		Set<String> set = new HashSet<String>(sp.getStringSet("tags", new HashSet<String>()));
		if (add) set.addAll(tags);
		else set.removeAll(tags);
		sp.edit().putStringSet("tags", set).commit();
	}
}
