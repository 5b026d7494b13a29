/*
 * Builds the database by running an assets SQL script one statement at a time, both in onCreate
 * and again on every version upgrade. Constructing a helper also records its database name in the
 * static DB_NAME, which SQLiteUtil.initDB later opens.
 */
package nin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * 按assets下的SQL脚本建库
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	// 应用最近打开的数据库名, 供SQLiteUtil使用
	public static String DB_NAME;

	private final Context context;
	private final String script;

	/**
	 * @param name 数据库名
	 * @param folder assets下脚本所在目录
	 * @param scriptName 脚本名(不含.sql)
	 */
	public MySQLiteHelper(Context context, String name, String folder, String scriptName, int version) {
		super(context, name, null, version);
		this.context = context;
		// For example, folder "db" and scriptName "init" give the asset path "db/init.sql".
		this.script = folder + "/" + scriptName + ".sql";
		// The last helper constructed wins, so SQLiteUtil opens the most recent name.
		DB_NAME = name;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = context.getAssets().open(script);
			// Each piece between ';' characters runs as one statement, so the script may use ';'
			// only as a statement terminator.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";");
			while (scanner.hasNext()) {
				String sql = scanner.next().trim();
				// Whitespace after the final ';' yields an empty piece, which is skipped.
				if (sql.length() > 0) {
					db.execSQL(sql);
				}
			}
			scanner.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// 脚本可重复执行, 升级时再执行一次
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
