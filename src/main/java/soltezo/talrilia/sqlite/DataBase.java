/*
 * Stores the app's local records in one SQLite database, reached through the helper built in the
 * constructor. Saved logins go in the users table, drafts with an optional image blob go in
 * notsent, and a per-user ordered stock list goes in stocks, whose col3 column holds the owner's
 * user id. Each public method opens the database with getWritableDatabase, runs one query, insert,
 * update or delete, closes any cursor, and then calls Close. The db field therefore holds a live
 * handle only while a call runs. Rows are mapped to LoginInfo, NotSent and Stock by column
 * position, so those methods depend on each table's column order.
 */
package soltezo.talrilia.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.NotSent;
import soltezo.talrilia.pojo.Stock;

public class DataBase {
	
	// 数据库名称
	private static String DB_NAME = "talrilia.db";
	private static int DB_VERSION = 2;

	/**
	 * Reassigned at the start of every method and closed by Close, so it is not meant to stay open
	 * between calls.
	 */
	private SQLiteDatabase db;
	private Helper dbHelper;

	public DataBase (Context context)
	{
		dbHelper = new Helper(context, DB_NAME, null, DB_VERSION);
	}

	// 判断是否已登录
	public LoginInfo haveLogin (String USERID)
	{
		LoginInfo li = null;
		db = dbHelper.getWritableDatabase();
		
		// String.valueOf turns a null id into the text "null", so a null argument makes an
		// ordinary query instead of failing here.
		Cursor cursor = db.query("users", null, "userid=?", new String[] { String.valueOf(USERID) }, null, null, null);
		// On an empty result, moveToFirst leaves the cursor after the last row, which is how "no
		// match" is detected. Only the first matching row is used.
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			li = new LoginInfo();
			// Positions 2, 3, 9 and 5 are read as userid, username, pwd and cookie. Type, email,
			// token and isdefault are stored but never read back.
			li.setUserid(cursor.getLong(2));
			li.setUsername(cursor.getString(3));
			li.setUserpwd(cursor.getString(9));
			li.setCookie(cursor.getString(5));
		}
		cursor.close();
		Close();
		
		return li;
	}
	
	// 判断是否已登录
	public LoginInfo haveLogin (String USERTYPE, String USERNAME)
	{
		LoginInfo li = null;
		db = dbHelper.getWritableDatabase();
		
		// Looks up by login type and username instead of id. With several matches, whichever row
		// the query returns first wins.
		Cursor cursor = db.query("users", null, "type=? and username=?", new String[] { String.valueOf(USERTYPE), String.valueOf(USERNAME) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			li = new LoginInfo();
			li.setUserid(cursor.getLong(2));
			li.setUsername(cursor.getString(3));
			li.setUserpwd(cursor.getString(9));
			li.setCookie(cursor.getString(5));
		}
		cursor.close();
		Close();
		
		return li;
	}
	
	// 更新用户密码
	public int updateLoginPwd (String USERNAME, String pwd)
	{
		db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("pwd", pwd);
		
		// Changes the password on every row with this username, whatever its type, and returns how
		// many rows changed (zero when none match).
		int lid = db.update("users", vals, "username=?", new String[] { String.valueOf(USERNAME) });
		Close();
		
		return lid;
	}

	// 添加登陆信息
	public Long addLogin (String USERTYPE, String USERID, String USERNAME, String USEREMAIL, String USERLOGIN, String USERPWD, String USERCOOKIE, String USERTOKEN, String USERDEFAULT)
	{
		db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("type", USERTYPE);
		vals.put("userid", USERID);
		vals.put("username", USERNAME);
		vals.put("email", USEREMAIL);
		// The key is spelled longin and is sent as the column name exactly as written.
		vals.put("longin", USERLOGIN);
		vals.put("pwd", USERPWD);
		vals.put("cookie", USERCOOKIE);
		vals.put("token", USERTOKEN);
		vals.put("isdefault", USERDEFAULT);
		
		// insert returns the new row id, or -1 if the row could not be written. A new row is added
		// even when the same userid is already stored.
		Long uid = db.insert("users", null, vals);
		Close();
		return uid;
	}
	
	// 删除用户登录信息
	public int delLogin (String USERID)
	{
		db = dbHelper.getWritableDatabase();
		
		// Removes every row with this userid and returns the number removed.
		int id = db.delete("users", "userid=?", new String[] { String.valueOf(USERID) });
		Close();
		
		return id;
	}
	
	// 获取登陆信息列表
	public List<LoginInfo> getLoginList ()
	{
		db = dbHelper.getWritableDatabase();
		List<LoginInfo> lis = new ArrayList<LoginInfo>();
		
		// Ordered by ascending _id. An empty table yields an empty list, not null.
		Cursor cursor = db.query("users", null, null, null, null, null, "_id ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			LoginInfo li = new LoginInfo();
			li.setUserid(cursor.getLong(2));
			li.setUsername(cursor.getString(3));
			li.setUserpwd(cursor.getString(9));
			li.setCookie(cursor.getString(5));
			
			lis.add(li);
			cursor.moveToNext();
		}
		cursor.close();
		Close();
		
		return lis;
	}

	// 添加未发送微博
	public Long addNotSent (String CONTENT, String COL1, String COL2, String COL3, byte[] IMG)
	{
		db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("content", CONTENT);
		
		// Creation time is saved as text in the device's default time zone. getNotSent and
		// getNotSentList parse it back with this same pattern, so all three must change together.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		vals.put("time", format.format(new Date()));
		
		vals.put("col1", COL1);
		vals.put("col2", COL2);
		vals.put("col3", COL3);
		
		// 设置Blob字段
		if (IMG != null)
		{
			vals.put("img", IMG);
		}
		
		Long uid = db.insert("notsent", null, vals);
		Close();
		return uid;
	}

	// 查询是否已经新增了待发布微博
	public boolean haveNotSent (String CONTENT, String COL2)
	{
		boolean have = false;
		db = dbHelper.getWritableDatabase();
		
		// The duplicate check compares only content and col2; time, col1, col3 and the image are
		// ignored.
		Cursor cursor = db.query("notsent", null, "content=? and col2=?", new String[] { String.valueOf(CONTENT), String.valueOf(COL2) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			have = true;
		}
		cursor.close();
		Close();
		
		return have;
	}
	
	// 查询是否已经新增了待发布微博
	public boolean haveNotSent (String CONTENT, String COL2, long imgSize)
	{
		boolean have = false;
		db = dbHelper.getWritableDatabase();
		
		Cursor cursor = db.query("notsent", null, "content=? and col2=?", new String[] { String.valueOf(CONTENT), String.valueOf(COL2) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			// Only the first matching row is compared. With imgSize 2048 it counts as present only
			// if that row's blob is exactly 2048 bytes; with imgSize 0 or less it needs a row with
			// no blob.
			if (imgSize > 0)
			{
				if (cursor.getBlob(6) != null)
				{
					byte[] img = cursor.getBlob(6);
					if (img.length == imgSize)
					{
						have = true;
					}
				}
			} else {
				if (cursor.getBlob(6) == null)
				{
					have = true;
				}
			}
		}
		cursor.close();
		Close();
		
		return have;
	}

	// 删除未发布微博事件
	public int delNotSent (long uid)
	{
		db = dbHelper.getWritableDatabase();
		
		// uid is a long, so it is written straight into the where clause. The method returns the
		// number of rows removed.
		int id = db.delete("notsent", "_id="+uid, null);
		Close();
		
		return id;
	}
	
	// 更新未发布微博信息
	public int updateNotSent (long uid, String content)
	{
		db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("content", content);
		
		// Only content is replaced; time, the col values and the image stay as first saved.
		int lid = db.update("notsent", vals, "_id="+uid, null);
		Close();
		
		return lid;
	}
	
	// 获取当前新发的微博
	public NotSent getNotSent ()
	{
		NotSent ns = null;
		db = dbHelper.getWritableDatabase();
		
		// Descending _id puts the highest id first, and that row alone is returned, whatever its
		// col2.
		Cursor cursor = db.query("notsent", null, null, null, null, null, "_id DESC");
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			ns = new NotSent();
			ns.setId(cursor.getLong(0));
			ns.setContent(cursor.getString(1));
	        ns.setCol1(cursor.getString(2));
	        ns.setCol2(cursor.getString(3));
	        ns.setCol3(cursor.getString(4));
	        
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String time = cursor.getString(5);
	        // If the time text fails to parse, the stack trace is printed and the draft is still
	        // returned with its time unset.
	        try {
				ns.setTime(format.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        if (cursor.getBlob(6) != null)
	        {
	        	ns.setImg(cursor.getBlob(6));
	        }
		}
		cursor.close();
		Close();
		
		return ns;
	}
	
	// 获取当前新发的微博
	public List<NotSent> getNotSentList (String COL2)
	{
		db = dbHelper.getWritableDatabase();
		List<NotSent> ns = new ArrayList<NotSent>();
		
		// Returns every draft with this col2 value, highest _id first, mapped the same way as in
		// getNotSent.
		Cursor cursor = db.query("notsent", null, "col2=?", new String[] { String.valueOf(COL2) }, null, null, "_id DESC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			NotSent temp = new NotSent();
			temp.setId(cursor.getLong(0));
			temp.setContent(cursor.getString(1));
	        temp.setCol1(cursor.getString(2));
	        temp.setCol2(cursor.getString(3));
	        temp.setCol3(cursor.getString(4));
	        
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        String time = cursor.getString(5);
	        try {
				temp.setTime(format.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        
	        if (cursor.getBlob(6) != null)
	        {
	        	temp.setImg(cursor.getBlob(6));
	        }
	        ns.add(temp);
			
			cursor.moveToNext();
		}
		cursor.close();
		Close();
		
		return ns;
	}
	
	// 删除自选股
	public int delStock (String uid, String stockid)
	{
		db = dbHelper.getWritableDatabase();
		
		// Stock rows are matched on stockid together with the owner id in col3, so one user's
		// entry is removed without touching another user's.
		int rid = db.delete("stocks", "stockid=? and col3=?", new String[] { String.valueOf(stockid), String.valueOf(uid) });
		Close();
		
		return rid;
	}
	
	// 更新自选股排序
	public int updateStock (String uid, String stockid, int index)
	{
		db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		// oindex is the sort key that getStockList orders by.
		vals.put("oindex", index);
		
		int lid = db.update("stocks", vals, "stockid=? and col3=?", new String[] { String.valueOf(stockid), String.valueOf(uid) });
		Close();
		
		return lid;
	}
	
	// 添加自选股
	public Long addStock (String CODE, String NAME, String TYPE, int INDEX, String COL1, String COL2, String COL3, String STOCKID)
	{
		db = dbHelper.getWritableDatabase();
		
		ContentValues vals = new ContentValues();
		vals.put("code", CODE);
		vals.put("name", NAME);
		vals.put("type", TYPE);
		vals.put("oindex", INDEX);
		vals.put("col1", COL1);
		vals.put("col2", COL2);
		// COL3 is the owner id that delStock, updateStock, getStockList and haveStock filter on.
		vals.put("col3", COL3);
		vals.put("stockid", STOCKID);
		
		Long uid = db.insert("stocks", null, vals);
		Close();
		return uid;
	}

	// 获取自选股列表
	public List<Stock> getStockList(String uid) {
		db = dbHelper.getWritableDatabase();
		List<Stock> lis = new ArrayList<Stock>();
		
		// Ascending oindex gives the user's chosen order; SQLite leaves rows with equal oindex in
		// no defined order.
		Cursor cursor = db.query("stocks", null, "col3=?", new String[] { String.valueOf(uid) }, null, null, "oindex ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			Stock sk = new Stock();
			// Positions 0 to 8 are read as id, code, name, type, oindex, col1, col2, col3 and
			// stockid, in that order.
			sk.setId(cursor.getLong(0));
			sk.setCode(cursor.getString(1));
			sk.setName(cursor.getString(2));
			sk.setType(cursor.getInt(3));
			sk.setIndex(cursor.getInt(4));
			
			sk.setCol1(cursor.getString(5));
			sk.setCol2(cursor.getString(6));
			sk.setCol3(cursor.getString(7));
			
			sk.setStockid(cursor.getString(8));

			lis.add(sk);
			cursor.moveToNext();
		}
		cursor.close();
		Close();
		
		return lis;
	}
	
	// 根据股票ID查询自选股信息
	public Stock haveStock (String uid, String stockid)
	{
		Stock sk = null;
		db = dbHelper.getWritableDatabase();
		
		// Returns the first row for this user and stockid, or null when there is none.
		Cursor cursor = db.query("stocks", null, "stockid=? and col3=?", new String[] { String.valueOf(stockid), String.valueOf(uid) }, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast())
		{
			sk = new Stock();
			sk.setId(cursor.getLong(0));
			sk.setCode(cursor.getString(1));
			sk.setName(cursor.getString(2));
			sk.setType(cursor.getInt(3));
			sk.setIndex(cursor.getInt(4));
			
			sk.setCol1(cursor.getString(5));
			sk.setCol2(cursor.getString(6));
			sk.setCol3(cursor.getString(7));
			
			sk.setStockid(cursor.getString(8));
		}
		cursor.close();
		Close();
		
		return sk;
	}
	
	// 关闭数据库
	public void Close ()
	{
		// Requires db to have been set by an earlier open on this object; before any such call the
		// field is null. Closing the helper too means the next method reopens from scratch.
		db.close();
		dbHelper.close();
	}
}
