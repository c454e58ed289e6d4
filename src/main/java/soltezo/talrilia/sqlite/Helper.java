package soltezo.talrilia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database. DataBase reads the columns by position, so their order below must
 * stay as it is.
 */
public class Helper extends SQLiteOpenHelper {

	public Helper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, userid TEXT, username TEXT, "
				+ "email TEXT, cookie TEXT, longin TEXT, token TEXT, isdefault TEXT, pwd TEXT)");
		db.execSQL("CREATE TABLE notsent (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, col1 TEXT, col2 TEXT, "
				+ "col3 TEXT, time TEXT, img BLOB)");
		db.execSQL("CREATE TABLE stocks (_id INTEGER PRIMARY KEY AUTOINCREMENT, code TEXT, name TEXT, type INTEGER, "
				+ "oindex INTEGER, col1 TEXT, col2 TEXT, col3 TEXT, stockid TEXT)");
	}

	// 升级时重建各表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS users");
		db.execSQL("DROP TABLE IF EXISTS notsent");
		db.execSQL("DROP TABLE IF EXISTS stocks");
		onCreate(db);
	}
}
