/*
 * Loads images by URL with two cache layers in front of the network: an in-memory map of soft
 * references keyed by the full URL, and files in sd named from the URL's last three path segments
 * plus ".cache". Lookups check memory first and then disk, and the loadFromCache methods copy a
 * disk hit into memory. Network loads go through loadImageFromUrl, which falls back to a plain
 * java.net.URL download when the first attempt leaves no drawable. Each asynchronous method
 * creates a Handler on the calling thread, does the work on a new Thread and posts the result
 * back, so callbacks run on the caller's thread while all workers share the memory map.
 */
package soltezo.talrilia.http;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import soltezo.talrilia.sdcard.SDCard;

public class AsyncImageLoader
{
  /**
   * Keyed by the full image URL, not the disk name. Soft references let the garbage collector
   * clear entries under memory pressure, so every reader must handle a reference whose get()
   * returns null.
   */
  private HashMap<String, SoftReference<Drawable>> imageCache;
  private Context context;
  /**
   * Disk cache whose entries are named getImgName(url) + ".cache", so two URLs with the same last
   * three segments map to one file.
   */
  private SDCard sd;
  /**
   * Passed to every BitmapDrawable so that bitmaps are sized for the context's display density.
   */
  private Resources res;

  /**
   * Each loader instance starts with its own empty memory map, so two loaders never share cached
   * drawables.
   */
  public AsyncImageLoader(Context context)
  {
    this.context = context;
    // Anonymous subclass that locks the four operations used here, because worker threads started
    // by the load methods read and write the map at the same time as the caller's thread.
    this.imageCache = new HashMap<String, SoftReference<Drawable>>()
    {
      public synchronized boolean containsKey(Object key)
      {
        return super.containsKey(key);
      }

      public synchronized SoftReference<Drawable> get(Object key)
      {
        return super.get(key);
      }

      public synchronized SoftReference<Drawable> put(String key, SoftReference<Drawable> value)
      {
        return super.put(key, value);
      }

      public synchronized SoftReference<Drawable> remove(Object key)
      {
        return super.remove(key);
      }
    };
    this.sd = new SDCard();
    this.res = context.getResources();
  }

  /**
   * Delegates with nativeCache false, so the disk is neither read nor written and the network
   * result is not put in memory either. The caller gets a memory hit at once, or null followed by
   * a later callback.
   */
  public Drawable loadDrawable(final String imageUrl, int width, final ImageView imageView, final ImageCallback imageCallback)
  {
    return loadDrawable(imageUrl, width, imageView, false, imageCallback);
  }

  // Cache file name built from the last three path segments of the URL
  public String getImgName(String imageUrl)
  {
    String parts[] = imageUrl.split("/");
    if (parts.length > 3)
    {
      int len = parts.length;
      return parts[(len - 3)] + "_" + parts[(len - 2)] + "_" + parts[(len - 1)];
    }
    return imageUrl;
  }

  /**
   * Synchronous lookup that may block on disk I/O in whichever thread calls it. A collected entry
   * is removed before the disk is tried, and a disk hit is stored in memory so the next call
   * returns from the map. Returns null when both layers miss.
   */
  public Drawable loadFromCache(String imageUrl)
  {
    Drawable drawable = null;
    boolean found = false;
    if (this.imageCache.containsKey(imageUrl))
    {
      SoftReference softReference = (SoftReference)this.imageCache.get(imageUrl);
      drawable = (Drawable)softReference.get();
      if (drawable == null)
        this.imageCache.remove(imageUrl);
      else
        found = true;
    }
    if (!found)
    {
      String imgName = getImgName(imageUrl);
      if (!imgName.equals(""))
      {
        Bitmap bitmap = this.sd.getImage(imgName + ".cache");
        if (bitmap != null)
        {
          drawable = new BitmapDrawable(this.res, bitmap);
          if (drawable != null)
            this.imageCache.put(imageUrl, new SoftReference(drawable));
        }
      }
    }
    return drawable;
  }

  /**
   * Runs the same memory-then-disk lookup on a new thread. The callback fires only on a hit; on a
   * miss nothing is posted, so the caller must start a network load itself.
   */
  public void loadFromCache(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback)
  {
    // The no-argument Handler binds to the looper of the thread calling this method, so that
    // thread must have one, usually the main thread. The callback then runs there and can touch
    // the views.
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.obj != null)
          imageCallback.imageLoaded((Drawable)msg.obj, imageView, imageUrl);
      }
    };
    new Thread()
    {
      public void run()
      {
        Drawable drawable = null;
        boolean found = false;
        if (AsyncImageLoader.
          this.imageCache.containsKey(imageUrl))
        {
          SoftReference softReference = 
            (SoftReference)AsyncImageLoader.
            this.imageCache.get(imageUrl);
          drawable = (Drawable)softReference.get();
          if (drawable == null)
            AsyncImageLoader.
              this.imageCache.remove(imageUrl);
          else
            found = true;
        }
        if (!found)
        {
          String imgName = AsyncImageLoader.this.getImgName(imageUrl);
          if (!imgName.equals(""))
          {
            Bitmap bitmap = AsyncImageLoader.
              this.sd.getImage(imgName + 
              ".cache");
            if (bitmap != null)
            {
              drawable = new BitmapDrawable
                (AsyncImageLoader.this.res, bitmap);
              if (drawable != null)
                AsyncImageLoader.this.imageCache.put
                  (imageUrl, new SoftReference
                  (drawable));
            }
          }
        }
        if (drawable != null)
        {
          // handleMessage reads only obj; the what value of 0 is not inspected.
          Message message = handler.obtainMessage(0, 
            drawable);
          handler.sendMessage(message);
        }
      }
    }
    .start();
  }

  /**
   * Same lookup and hit-only callback as the ImageView variant, but for a RelativeLayout target
   * and an ImageCallback33.
   */
  public void loadFromCache(final String imageUrl, final RelativeLayout imageView, final ImageCallback33 imageCallback)
  {
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.obj != null)
          imageCallback.imageLoaded((Drawable)msg.obj, imageView, imageUrl);
      }
    };
    new Thread()
    {
      public void run()
      {
        Drawable drawable = null;
        boolean found = false;
        if (AsyncImageLoader.
          this.imageCache.containsKey(imageUrl))
        {
          SoftReference softReference = 
            (SoftReference)AsyncImageLoader.
            this.imageCache.get(imageUrl);
          drawable = (Drawable)softReference.get();
          if (drawable == null)
            AsyncImageLoader.
              this.imageCache.remove(imageUrl);
          else
            found = true;
        }
        if (!found)
        {
          String imgName = AsyncImageLoader.this.getImgName(imageUrl);
          if (!imgName.equals(""))
          {
            Bitmap bitmap = AsyncImageLoader.
              this.sd.getImage(imgName + 
              ".cache");
            if (bitmap != null)
            {
              drawable = new BitmapDrawable
                (AsyncImageLoader.this.res, bitmap);
              if (drawable != null)
                AsyncImageLoader.this.imageCache.put
                  (imageUrl, new SoftReference
                  (drawable));
            }
          }
        }
        if (drawable != null)
        {
          Message message = handler.obtainMessage(0, 
            drawable);
          handler.sendMessage(message);
        }
      }
    }
    .start();
  }

  /**
   * Always downloads, skipping both cache lookups, and always posts. handleMessage drops a null
   * result, so the callback sees only successful loads. loadingView is handed back to the callback
   * unchanged.
   */
  public void loadFromNet(final String imageUrl, final int width, final ImageView imageView, final View loadingView, final boolean nativeCache, final ImageLoadingCallback imageLoadingCallback)
  {
    final String imgName = getImgName(imageUrl);
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.obj != null)
          imageLoadingCallback.imageLoaded((Drawable)msg.obj, imageView, loadingView, imageUrl);
      }
    };
    new Thread()
    {
      public void run()
      {
        Drawable drawable = AsyncImageLoader.this.loadImageFromUrl(imageUrl, width);
        // The result is stored even when it is null. Readers treat a reference whose get() is null
        // as a miss and remove it, so this entry does not block a later disk lookup.
        AsyncImageLoader.this.imageCache.put(imageUrl, new SoftReference(drawable));
        // A disk write needs nativeCache, a non-empty name and a result. It uses the same name
        // that the loadFromCache methods read.
        if ((nativeCache) && (!imgName.equals("")) && (drawable != null))
        {
          BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
          Bitmap bitmap = bitmapDrawable.getBitmap();
          if (bitmap != null)
            AsyncImageLoader.this.sd.saveImage(imgName + ".cache", bitmap);
        }
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
      }
    }
    .start();
  }

  /**
   * Same as the previous method without a loading view; the caching rules and the dropping of null
   * results are identical.
   */
  public void loadFromNet(final String imageUrl, final int width, final ImageView imageView, final boolean nativeCache, final ImageCallback imageCallback)
  {
    final String imgName = getImgName(imageUrl);
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.obj != null)
          imageCallback.imageLoaded((Drawable)msg.obj, imageView, imageUrl);
      }
    };
    new Thread()
    {
      public void run()
      {
        Drawable drawable = AsyncImageLoader.this.loadImageFromUrl(imageUrl, width);
        AsyncImageLoader.this.imageCache.put(imageUrl, new SoftReference(drawable));
        if ((nativeCache) && (!imgName.equals("")) && (drawable != null))
        {
          BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
          Bitmap bitmap = bitmapDrawable.getBitmap();
          if (bitmap != null)
            AsyncImageLoader.this.sd.saveImage(imgName + ".cache", bitmap);
        }
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
      }
    }
    .start();
  }

  /**
   * Downloads imageUrl1 but saves the file under the name derived from imageUrl2, and reports
   * imageUrl1 to the callback. Unlike the other variants it works in bitmaps and always calls
   * back, passing null when the load, scale or crop failed.
   */
  public void loadFromNet(final String imageUrl1, final String imageUrl2, final int width, final RelativeLayout imageView, final boolean nativeCache, final ImageCallback3 imageCallback)
  {
    final String imgName = getImgName(imageUrl2);
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.obj != null)
          imageCallback.imageLoaded((Bitmap)msg.obj, imageView, imageUrl1);
        else
          imageCallback.imageLoaded(null, imageView, imageUrl1);
      }
    };
    new Thread()
    {
      public void run()
      {
        // Set only when the scale path finishes; it is handed to saveImage together with the
        // bitmap.
        boolean cover = false;
        Bitmap result = null;
        Drawable drawable = AsyncImageLoader.this.loadImageFromUrl(imageUrl1, width);
        if (drawable != null)
        {
          BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
          Bitmap source = bitmapDrawable.getBitmap();
          if (source != null)
          {
            // A width of zero or less, or an image no wider than width, keeps the decoded bitmap
            // as it is.
            if (width > 0)
            {
              int srcWidth = source.getWidth();
              int srcHeight = source.getHeight();
              if (srcWidth > width)
              {
                // Trace with width 100: a 400x300 source gives newHeight 75, which is below the
                // width, so the wide branch scales to 133x100 and no crop follows. A 200x400
                // source gives newHeight 200 and a 100x200 scale, which is then cropped.
                int newHeight = width * srcHeight / srcWidth;
                int scaleWidth = width;
                int scaleHeight = newHeight;
                // Wide image: scale so that its height matches the target width
                if (scaleHeight < scaleWidth)
                {
                  scaleHeight = width;
                  scaleWidth = srcWidth * width / srcHeight;
                }
                // An OutOfMemoryError leaves result null, so nothing is saved and the callback
                // gets null. If createScaledBitmap itself fails, the source has not been recycled
                // yet.
                try
                {
                  Bitmap scaled = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, false);
                  // A result more than 20 pixels taller than width is cut to a width-by-width
                  // square taken from the top-left corner. The source can be recycled first
                  // because the crop reads only scaled.
                  if (newHeight > width + 20)
                  {
                    if (!source.isRecycled())
                      source.recycle();
                    Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, width, width);
                    result = cropped;
                    if (!scaled.isRecycled())
                      scaled.recycle();
                  }
                  else
                  {
                    result = scaled;
                    if (!source.isRecycled())
                      source.recycle();
                  }
                  System.gc();
                  cover = true;
                }
                catch (OutOfMemoryError e)
                {
                }
              }
              else
                result = source;
            }
            else
              result = source;
          }
        }
        // A resized or original bitmap is written only when nativeCache is set and imageUrl2 gives
        // a non-empty name.
        if ((nativeCache) && (!imgName.equals("")) && (result != null))
          AsyncImageLoader.this.sd.saveImage(imgName + ".cache", result, cover);
        Message message = handler.obtainMessage(0, result);
        handler.sendMessage(message);
      }
    }
    .start();
  }

  /**
   * Blocks the calling thread for the whole download. It stores the result in memory, even when it
   * is null, and writes to disk whenever a name exists; no nativeCache flag is involved.
   */
  public Drawable loadFromNetAndSave(String imageUrl, int width)
  {
    String imgName = getImgName(imageUrl);
    Drawable drawable = loadImageFromUrl(imageUrl, width);
    this.imageCache.put(imageUrl, new SoftReference(drawable));
    if ((!imgName.equals("")) && (drawable != null))
    {
      BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
      Bitmap bitmap = bitmapDrawable.getBitmap();
      if (bitmap != null)
        this.sd.saveImage(imgName + ".cache", bitmap);
    }
    return drawable;
  }

  /**
   * Returns at once on a memory hit, or on a disk hit when nativeCache is set. Otherwise it
   * returns null and later delivers a non-null network result through imageCallback. A disk hit
   * here is not copied into memory.
   */
  public Drawable loadDrawable(final String imageUrl, final int width, final ImageView imageView, final boolean nativeCache, final ImageCallback imageCallback)
  {
    if (this.imageCache.containsKey(imageUrl))
    {
      SoftReference softReference = (SoftReference)this.imageCache.get(imageUrl);
      Drawable cached = (Drawable)softReference.get();
      if (cached != null)
        return cached;
      // An entry whose drawable was collected is dropped before falling through to the disk and
      // the network.
      this.imageCache.remove(imageUrl);
    }
    final String imgName = getImgName(imageUrl);
    if ((nativeCache) && (!imgName.equals("")))
    {
      Bitmap bitmap = this.sd.getImage(imgName + ".cache");
      if (bitmap != null)
      {
        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.res, bitmap);
        if (bitmapDrawable != null)
          return bitmapDrawable;
      }
    }
    
    final Handler handler = new Handler()
    {
      public void handleMessage(Message msg)
      {
        if (msg.obj != null)
          imageCallback.imageLoaded((Drawable)msg.obj, imageView, imageUrl);
      }
    };
    new Thread()
    {
      public void run()
      {
        Drawable drawable = AsyncImageLoader.this.loadImageFromUrl(imageUrl, width);
        // The memory cache is filled only together with the disk save, so with nativeCache false a
        // later call downloads again.
        if ((nativeCache) && (!imgName.equals("")) && (drawable != null))
        {
          AsyncImageLoader.this.imageCache.put(imageUrl, new SoftReference(drawable));
          BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
          Bitmap bitmap = bitmapDrawable.getBitmap();
          if (bitmap != null)
            AsyncImageLoader.this.sd.saveImage(imgName + ".cache", bitmap);
        }
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
      }
    }
    .start();
    return null;
  }

  /**
   * Scales a BitmapDrawable much like the two-URL loadFromNet, but crops only when the height
   * would exceed width by more than 40 pixels. It also rejects narrow images: with width 100 and
   * minW 30, a source under 70 pixels wide returns null. The input bitmap is recycled whenever
   * scaling succeeds, so callers must not use it afterwards. Null input, a missing bitmap or an
   * OutOfMemoryError also return null.
   */
  public Drawable imageCut(Drawable drawable, int width, int minW)
  {
    Bitmap result = null;
    if (drawable != null)
    {
      BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
      Bitmap source = bitmapDrawable.getBitmap();
      if (source != null)
      {
        int srcWidth = source.getWidth();
        if (srcWidth < width - minW)
          return null;
        if (width > 0)
        {
          int srcHeight = source.getHeight();
          if (srcWidth > width)
          {
            int newHeight = width * srcHeight / srcWidth;
            int scaleWidth = width;
            int scaleHeight = newHeight;
            // Wide image: scale so that its height matches the target width
            if (scaleHeight < scaleWidth)
            {
              scaleWidth = srcWidth * width / srcHeight;
              scaleHeight = width;
            }
            try
            {
              Bitmap scaled = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, false);
              if (newHeight > width + 40)
              {
                if (!source.isRecycled())
                  source.recycle();
                Bitmap cropped = Bitmap.createBitmap(scaled, 0, 0, width, width);
                result = cropped;
                if (!scaled.isRecycled())
                  scaled.recycle();
              }
              else
              {
                result = scaled;
                if (!source.isRecycled())
                  source.recycle();
              }
              System.gc();
            }
            catch (OutOfMemoryError e)
            {
            }
          }
          else
            result = source;
        }
        else
          result = source;
      }
    }
    if (result != null)
      return new BitmapDrawable(this.res, result);
    return null;
  }

  /**
   * Can return null even after a successful download, because imageCut rejects narrow images.
   */
  public Drawable loadImageFromUrlAndCut(String url, int width, int minW)
  {
    return imageCut(loadImageFromUrl(url, width), width, minW);
  }

  /**
   * With width -1 the image is decoded at full size from a single request. Whenever d is still
   * null at the end, including after a failed request, it falls back to loadImageFromUrl2, which
   * downloads through java.net.URL instead of HttpClient.
   */
  public Drawable loadImageFromUrl(String url, int width)
  {
    HttpClient httpClinet = new HttpClient();
    InputStream i = null;
    Drawable d = null;
    try
    {
      // A request exception is logged and leaves i null, which skips both decode branches and goes
      // straight to the fallback.
      Response res = httpClinet.getImg(url);
      i = res.asStream();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (width == -1)
    {
      if (i != null)
      {
        try
        {
          Bitmap bmp = BitmapFactory.decodeStream(new FlushedInputStream(i), null, null);
          d = new BitmapDrawable(this.res, bmp);
        }
        catch (OutOfMemoryError e)
        {
        }
      }
    }
    else if (i != null)
    {
      // First pass only reads the image bounds; the image is fetched again to decode it
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(new FlushedInputStream(i), null, options);
      // Images no wider than width are decoded at full size from a second request.
      if (options.outWidth > width)
      {
        try
        {
          Response res = httpClinet.getImg(url);
          i = res.asStream();
          if (i != null)
          {
            // The integer division happens before widening to double, so outWidth 1000 and width
            // 300 give a sample size of 3, and BitmapFactory shrinks each side by about that
            // factor. A width of 0 makes the division throw ArithmeticException, which the catch
            // below logs before the fallback runs.
            double sampleSize = options.outWidth / width;
            // Must be reset, otherwise the second decode would again return only the bounds and no
            // bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = ((int)sampleSize);
            try
            {
              Bitmap bmp = BitmapFactory.decodeStream(new FlushedInputStream(i), null, options);
              d = new BitmapDrawable(this.res, bmp);
            }
            catch (OutOfMemoryError e)
            {
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      else
      {
        try
        {
          Response res = httpClinet.getImg(url);
          i = res.asStream();
          if (i != null)
          {
            try
            {
              Bitmap bmp = BitmapFactory.decodeStream(new FlushedInputStream(i), null, null);
              d = new BitmapDrawable(this.res, bmp);
            }
            catch (OutOfMemoryError e)
            {
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    if (d == null)
      try
      {
        d = loadImageFromUrl2(url);
      }
      catch (OutOfMemoryError e)
      {
      }
    
    return d;
  }

  /**
   * Chooses decode options by response length instead of a target width. Bodies over 1,000,000
   * bytes are decoded at half size per side; smaller ones go through Drawable.createFromStream. A
   * failed request leaves size 0 and input null, so the small-body path is taken.
   */
  public Drawable loadImageFromUrl1(String url)
  {
    HttpClient httpClient = new HttpClient();
    InputStream input = null;
    int size = 0;
    Drawable drawable = null;
    try
    {
      Response response = httpClient.getImg(url);
      size = response.getLength();
      input = response.asStream();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (size > 1000000)
    {
      BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
      bitmapOptions.inSampleSize = 2;
      try
      {
        // The Rect is the outPadding argument, which BitmapFactory fills with nine-patch padding;
        // it does not crop the image to 80x80.
        Bitmap bitmap = BitmapFactory.decodeStream(new FlushedInputStream(input), new Rect(0, 0, 80, 80), bitmapOptions);
        drawable = new BitmapDrawable(this.res, bitmap);
      }
      catch (OutOfMemoryError e)
      {
      }
    }
    else
    {
      try
      {
        drawable = Drawable.createFromStream(input, "src");
      }
      catch (OutOfMemoryError e)
      {
      }
    }
    if (drawable == null)
      try
      {
        drawable = loadImageFromUrl2(url);
      }
      catch (OutOfMemoryError e)
      {
      }
    
    return drawable;
  }

  /**
   * Reads the whole body into memory in 16 KB chunks, then decodes from the bytes. If
   * Drawable.createFromStream throws, the same bytes are decoded again at a quarter of each side.
   * An Exception from opening or reading returns null. OutOfMemoryError is an Error rather than an
   * Exception, so it escapes both catches; the callers wrap this method in their own
   * OutOfMemoryError handlers.
   */
  public Drawable loadImageFromUrl2(String imageUrl)
  {
    Drawable d = null;
    int BUFFER_SIZE = 16384;
    try
    { 
      BufferedInputStream in = new BufferedInputStream(new URL(imageUrl).openStream(), BUFFER_SIZE);  
      ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE); 
      byte[] tem = new byte[BUFFER_SIZE];
      int length = in.read(tem);
      while(length != -1)
      {
      	 out.write(tem, 0, length);
      	 length = in.read(tem);
      }
      in.close();
      try{
	      d = Drawable.createFromStream(new ByteArrayInputStream(out.toByteArray()), "src");
          }
      catch(Exception e){
	BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inSampleSize = 4;
    	
		 Bitmap bitmap=BitmapFactory.decodeByteArray(
		            out.toByteArray(), 
		            0, 
		            out.size(),
		            bitmapOptions 
		       );
        	d = new BitmapDrawable(res, bitmap);
      }
    }
    catch (Exception e) 
    {

    }
    
    return d;
  }

  /**
   * Returns null only when loadImageStreamFromUrl returned null; after a read failure it returns
   * whatever bytes arrived first.
   */
  public byte[] loadImageByteFromUrl(String imageUrl)
  {
  	ByteArrayOutputStream oStream = loadImageStreamFromUrl(imageUrl);
  	if(oStream != null){
      return oStream.toByteArray();
      }
  	return null;
  }
  
  /**
   * Downloads the body into a memory buffer without decoding it. On an exception, out is returned
   * as it stands: null if opening the URL failed, or a partly filled buffer if reading failed
   * later. A non-null result therefore does not mean the whole body arrived.
   */
  public ByteArrayOutputStream loadImageStreamFromUrl(String imageUrl)
  {
  	    ByteArrayOutputStream out =null;
        int BUFFER_SIZE = 16384;
	    try
	    { 
	      BufferedInputStream in = new BufferedInputStream(new URL(imageUrl).openStream(), BUFFER_SIZE);  
	      out = new ByteArrayOutputStream(BUFFER_SIZE); 
	      byte[] tem = new byte[BUFFER_SIZE];
	      int length = in.read(tem);
	      while(length != -1)
	      {
	      	 out.write(tem, 0, length);
	      	 length = in.read(tem);
	      }
	      in.close();  	
	    }
	    catch (Exception e) 
	    {
	    	return out;
	    }
	    
	    return out;
  }
  /**
   * Used by the ImageView methods; it runs on the thread that created the Handler and only ever
   * receives a non-null drawable.
   */
  public static abstract interface ImageCallback
  {
    public abstract void imageLoaded(Drawable drawable, ImageView imageView, String imageUrl);
  }

  /**
   * Receives imageUrl1 and the bitmap from the two-URL loadFromNet, which may be null on failure.
   */
  public static abstract interface ImageCallback3
  {
    public abstract void imageLoaded(Bitmap bitmap, RelativeLayout imageView, String imageUrl);
  }

  /**
   * Used by the RelativeLayout loadFromCache, and only called on a cache hit.
   */
  public static abstract interface ImageCallback33
  {
    public abstract void imageLoaded(Drawable drawable, RelativeLayout imageView, String imageUrl);
  }

  /**
   * Used by the loadFromNet variant that takes a loading view; that view is passed back unchanged
   * along with the drawable.
   */
  public static abstract interface ImageLoadingCallback
  {
    public abstract void imageLoaded(Drawable drawable, ImageView imageView, View loadingView, String imageUrl);
  }
}
