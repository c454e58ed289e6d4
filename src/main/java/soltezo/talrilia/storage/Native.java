/*
 * Keeps small values in named private SharedPreferences files, opening the file by name through
 * the stored Context on each call. Plain strings are written and read directly. Whole objects go
 * through saveObject and getObject, which use toString to turn a serializable object into Base64
 * text and toObject to turn that text back. An empty string stands for both a missing key and a
 * failed conversion, so the object methods treat "" as nothing stored.
 */
package soltezo.talrilia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class Native {
	
	private Context context;
	
	// 构造函数
	public Native (Context c)
	{
		this.context = c;
	}
	
	public void save (String name, Map<String, String> keyVals)
	{
		SharedPreferences MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		
		Set<String> keys = keyVals.keySet();
		for (Iterator<String> it = keys.iterator(); it.hasNext();)
		{
			String key = it.next();
			String val = keyVals.get(key);
			editor.putString(key, val);
		}
		// commit writes synchronously before returning; its success flag is ignored, here and in
		// the other writers.
		editor.commit();
	}
	
	public void save (String name, String key, String val)
	{
		SharedPreferences MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = MyPreferences.edit();
		
		editor.putString(key, val);
		editor.commit();
	}
	
	public SharedPreferences get (String name)
	{
		SharedPreferences MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return MyPreferences;
	}
	
	public String get (String name, String key)
	{
		SharedPreferences mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		// A missing key yields an empty string rather than null.
		String str = mPreferences.getString(key, "");
		return str;
	}
	
	public Map<String, String> get (String name, List<String> keys)
	{
		// Every requested key appears in the result, with "" for absent ones.
		Map<String, String> keyVals = new HashMap<String, String>();
		SharedPreferences MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		
		for (String key : keys)
		{
			String str = MyPreferences.getString(key, "");
			keyVals.put(key, str);
		}
		return keyVals;
	}
	
	public void del (String name) {
		SharedPreferences MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		
		if (MyPreferences != null)
		{
			SharedPreferences.Editor editor = MyPreferences.edit();
			// Clears every key in the named file.
			editor.clear();
			editor.commit();
		}
	}
	
	public void del (String name, String key) {
		SharedPreferences MyPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		
		if (MyPreferences != null)
		{
			SharedPreferences.Editor editor = MyPreferences.edit();
			editor.remove(key);
			editor.commit();
		}
	}
	
	// 对象序列化方式存储对象
	public void saveObject(String name, String key, Object val) {
		String ret = this.toString(val);
		// A failed serialization gives "", in which case nothing is written and any earlier value
		// under the key stays.
		if (!ret.equals(""))
		{
			this.save(name, key, ret);
		}
	}
	
	// 从文件中读取序列化对象
	public Object getObject(String name, String key) {
		String temp = this.get(name, key);
		Object ret = null;
		
		if (!temp.equals(""))
		{
			ret = this.toObject(temp);
		}
		
		return ret;
	}
	
	// 读取序列化对象
	public Object toObject(String str)
	{
		Object obj = null;
		
		// Reverses toString by decoding the Base64 text to bytes and then deserializing them. Any
		// IO, stream or class-lookup failure is printed and null is returned.
		byte[] base64Bytes = Base64.decodeBase64(str.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			try {
				obj = ois.readObject();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		return obj;
	}
	
	// 序列化对象
	public String toString(Object obj)
	{
		String ret = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			// obj and everything it references must be serializable; otherwise writeObject throws
			// and "" is returned.
			oos.writeObject(obj);
	        // Base64 output is plain ASCII, so building the String with the default charset keeps
	        // it intact for toObject.
	        ret = new String(Base64.encodeBase64(baos.toByteArray()));
		} catch (IOException e) {
			e.printStackTrace();
		}

        return ret;
	}
}
