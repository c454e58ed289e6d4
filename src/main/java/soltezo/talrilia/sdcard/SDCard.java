/*
 * Manages files under a talrilia folder on external storage, with a cache subfolder used as an
 * image store. Names passed in are appended to path directly, and most methods first check canUse,
 * so they do nothing or return a fallback when storage is not mounted. saveImage writes PNG files
 * into the cache, getImage decodes them back, and clearCache empties it on a worker thread and
 * reports back through a callback.
 */
package soltezo.talrilia.sdcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCard {
	
	
	public interface BooleanCallBack{
		void Loaded(Boolean valid);
	}

	/**
	 * Computed once when the class loads and ends in a separator, so a name can be appended
	 * without adding one.
	 */
	public static String path=SDCard.getPath()+File.separator+"talrilia"+File.separator;

	
	public static String getPath(){
		return Environment.getExternalStorageDirectory().toString();
	}
	public static boolean canUse(){
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	public File[] getFiles(String path){
		// A null or empty argument falls back to the storage root; listFiles gives null when the
		// target is not a directory.
		String dirPath=path==null||"".equals(path)?getPath():path;
		File file=new File(dirPath);
		File[] fileArr= file.listFiles();
		return fileArr;
	}
	public static void delFile(String fileName){
		if(SDCard.canUse()){
			String filePath=SDCard.path+fileName;
			File file=new File(filePath);
			if(file.exists()){
				file.delete();
			}
			return ;
		}
	}
	public static void delCacheImage(String name){
		if(SDCard.canUse()){
			String p=SDCard.path+"cache"+File.separator+name;
			File file=new File(p);
			if(file.exists()){
				file.delete();
			}
		}
	}
	public static int cacheHaveFile(String name){
		String p=SDCard.path+"cache"+File.separator+name;
		return SDCard.haveFile(p);
	}
	/**
	 * Returns -1 when storage is unmounted or the entry is missing, otherwise the number of
	 * entries inside it.
	 */
	public static int fileCount(String fileName){
		int count=-1;
		String filePath=SDCard.path+fileName;
		if(SDCard.canUse()){
			File file=new File(filePath);
			if(file.exists()){
				count=file.list().length;
			}
		}
		return count;
	}
	/**
	 * Returns 1 when the file exists, 2 when storage is not mounted and 3 when the file is
	 * missing; cacheHaveFile uses the same codes for names in the cache folder.
	 */
	public static int haveFile(String path){
		int state=1;
		if(SDCard.canUse()){
			File file=new File(path);
			if(!file.exists()){
				state=3;
			}
		}else{
			state=2;
		}
		return state;
	}
	/**
	 * Must be called on a thread with a Looper, because the Handler binds to it; the callback then
	 * runs there with true once the worker thread has cleared the cache.
	 */
	public void clearCache(final BooleanCallBack booleanCallBack){
		
		final Handler handler=new Handler(){
        	@Override
			public void handleMessage(Message message) {
        		booleanCallBack.Loaded((Boolean)message.obj);
        	}
        };
		new Thread(){
        @Override
		public void run(){
        	Boolean b=true;
        	SDCard.this.clearCacheImage();
        	Message message=handler.obtainMessage(0,b);
        	handler.sendMessage(message);
        }
      }.start();
	}
	public boolean clearCacheImage(){
		if(SDCard.canUse()){
			File dir=new File(SDCard.path+"cache");
			if(dir.exists()){
				String[] children =dir.list();
				  // Only plain files directly under cache are removed; subfolders are left as they
				  // are.
				  for (int i = 0; i < children.length; i++) {
					  	File temp=new File(dir,children[i]);
					  	if(!temp.isDirectory()){
					  		temp.delete();
					  	}
				  }
				  return true;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}
	public void saveImage(String name ,Bitmap image){
		saveImage(name,image,false);
	}
	public void saveImage(String name ,Bitmap image,boolean cover){
		if(image==null){
			return ;
		}
		if(!SDCard.canUse()){
			return ;
		}
		try {
			File dir=new File(SDCard.path+"cache");
			if(!dir.exists()){
				dir.mkdirs();
			}
			File f=new File(SDCard.path+"cache"+File.separator+name);
			// Without cover, an existing file keeps its content and the image is not written.
			if(cover==true||!f.exists()){
				try{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					image.compress(Bitmap.CompressFormat.PNG, 90, bytes);
					f.createNewFile();
					FileOutputStream fo = new FileOutputStream(f);
					fo.write(bytes.toByteArray());
					fo.close();
				}catch(OutOfMemoryError e){
					
				}
			}
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public Bitmap getImage(String name){
		if(!SDCard.canUse()){
			return null;
		}
		String imgPath=SDCard.path+"cache"+File.separator+name;
		File file=new File(imgPath);
		if(!file.exists()){
			return null;
		}else{
			try{
				Bitmap bitmap=BitmapFactory.decodeFile(imgPath);
				// decodeFile returns null for data it cannot decode, so that case, like an
				// OutOfMemoryError, reaches the caller as null, the same as a missing file.
				if(bitmap==null){
					return null;
				}
				return bitmap;
			}catch(OutOfMemoryError e){
				return null;
			}
		}
	}
}
