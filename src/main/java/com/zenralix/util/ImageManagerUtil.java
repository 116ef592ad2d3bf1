/*
 * Loads images into ImageViews asynchronously, with an in-memory LRU cache and a disk cache in
 * front of a network fetch. On the UI thread, displayImage either shows a memory-cached bitmap at
 * once or pushes an ImageRef onto a stack. sendRequest pops the newest entry and hands it to a
 * single background HandlerThread, which reads a DCIM file, the disk cache or the network, fills
 * the caches and replies with a bitmap or null. The main-thread handler applies the reply only if
 * the view's tag still equals the URL, marks the loader idle and sends the next request.
 */
package com.zenralix.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.zenralix.lic.BaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/** <ul>
 * <li>1. 对于显示图片的操作，鼓励使用本功能接口提供的方法；
 * <li>2. 本功能采用异步方法处理图片的网络加载，不会造成主线程的阻塞；
 * <li>3. 对图片的下载实现了队列管理（最新进入队列的先下载）；
 * <li>4. 实现对二级缓存（内存级别、SD卡级别）的管理；
 * <li>5. 对DCIM中的图片也通过本方法进行管理，这样可以做到两者统一；
 * <li>6. 为了节省经常出现的重复下载，在内存中把url对应的图片路径信息也缓存起来；
 * <li>7. 内存级别的缓存会在第一次加载网络图片时进行缓存，因此无需任何手工操作；
 * <li>8. SD卡级别的缓存是第一次加载网络图片时缓存，当达到设定的最大缓存时被回收；
 * <li>9. 本功能的提供方法只能使用一次提供方法创建一个实例；
 * <li>10.本类中对图片尺寸不同而引起内存报错处理不友好，建议特别尺寸图片不定用该提供方法；
 * </ul>
 */
public class ImageManagerUtil {

	/**
	 * Capacity is counted in bytes through sizeOf; keys are the URL alone, or the URL followed by
	 * width and height for sized requests.
	 */
	public LruCache<String, Bitmap> mMemoryCache;// 图片的内存缓存
	/**
	 * Maps each URL to its computed cache file path, so displayImage can return that path on a
	 * memory-cache hit without recomputing it.
	 */
	public Map<String, String>mMemoryCacheUrl;
	/**
	 * Holds decoded bitmaps under the same key scheme as mMemoryCache, and is read on the loader
	 * thread before any network fetch.
	 */
	public DiskLruCache mDiskCache;// 图片的SD卡缓存

	/** 图片资源 */
	private int image_loading=-1;//表示图片的下载状态的图片资源
	/**
	 * Resource ids stay -1 until from supplies real ones; image_error is shown when a reply
	 * carries no bitmap.
	 */
	private int image_error=-1;//表示图片在下载过程中出错的图片资源
	/**
	 * Shown when the value is empty or has no dot to take a file extension from.
	 */
	private int image_no=-1;//表示图片路径存在错误的图片资源
	
	/**
	 * Set once from the application context and used for the HTTP client and the cache directory.
	 */
	private static BaseApplication myapp;// 基础功能类，可以用来进行网络操作

	/**
	 * Pending requests; because this is a stack, the most recently queued ImageRef is loaded
	 * first.
	 */
	private Stack<ImageRef> mImageQueue = new Stack<ImageRef>();// 本类后台下载队列
	/**
	 * Holds the ImageRef sent to the loader until its reply arrives; sendRequest only sends while
	 * idle, so this holds at most one entry.
	 */
	private Queue<ImageRef>mRequestQueue=new LinkedList<ImageRef>();//NET线程对本地队列中图片处理中的队列
	/**
	 * Created lazily by sendRequest; once it is non-null, the reply handler also chains the next
	 * request.
	 */
	private Handler mImageLoaderHandler;// Handler for the background
										// imageLoaderThread
	private boolean mImageLoaderIdle = true;// idle flag

	private static final int MSG_REQUEST = 1; // request
	private static final int MSG_REPLY = 2; // reply
	private static final int MSG_STOP = 3; // stop loading thread
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 20; // 20MiB
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	private static ImageFileCache fileCache;

	/**
	 * Set on the loader thread when a bitmap was freshly fetched or resized from DCIM; the reply
	 * handler reads it to choose the fade-in and then clears it.
	 */
	private boolean isFromNet=true;//表示本次下载的图片是否来产网络
	
	/** ImageRef
	 * <li>设计此类的目的是为了封装需要传递的数据，便于压入堆栈</li>
	 */
	class ImageRef {
		ImageView imageView;// 当前正在使用的Adapter用于显示图片的imageView
		String url;// 在数据源中，先有url，为了给下载用
		String filePath;// 获取的是网络图片的缓存路径，增加这个参数，是为了可以同步更新本地缓存
		/**
		 * Zero in either dimension means no thumbnail scaling and selects the unsized cache key.
		 */
		int width=0,height=0;
		
		ImageRef(ImageView iv, String url, String filePath) {
			imageView = iv;
			this.url = url;
			this.filePath = filePath;
		}
		
		ImageRef(ImageView iv, String url, String filePath,int width,int height) {
			imageView = iv;
			this.url = url;
			this.filePath = filePath;
			this.width=width;
			this.height=height;
		}
	}

	/** mImageManagerHandler
	 * <li>在主线程中接收后台加载结果并更新UI</li>
	 */
	@SuppressLint("HandlerLeak")
	private Handler mImageManagerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case MSG_REPLY: // reply
					/*
					 * 1. 出队列：该图片在队列中已经处理完了；
					 * 2. 检查列表的ImageView是否为空，然后检查该ImageView中的Tag
					 * 	是否存在，如果存在，则进行比对，相同则更新（出错则显示错误图片），否则不动；
					 */
					ImageRef imageRef = mRequestQueue.remove();
					// The tag check drops results for views that were re-bound to another URL
					// while loading, so a late result never overwrites a newer image.
					if (imageRef != null&&imageRef.imageView!=null&&imageRef.imageView.getTag()!= null
							&& imageRef.url != null) {
						if (msg.obj instanceof Bitmap && msg.obj != null) {
							Bitmap bitmap = (Bitmap) msg.obj;
							if (imageRef.url.equals((String) imageRef.imageView.getTag())) {
								// Only newly produced bitmaps fade in; the flag is then cleared so
								// later cache hits are set directly.
								setImageBitmap(imageRef.imageView, bitmap,isFromNet);
								isFromNet=false;
							}
						} else if (imageRef.url.equals(imageRef.imageView.getTag())) {
							//下载出错，则显示错误图片，根据传入参数图片资源；
							imageRef.imageView.setImageResource(image_error);
						}
					}
					break;
				}
			}

			// Runs for every message, so the loader is marked idle and the next stacked request is
			// sent even when the reply was discarded.
			mImageLoaderIdle = true; // set idle flag true.
			if (null != mImageLoaderHandler) {
				sendRequest();
			}

		}
	};

	/** 功能说明：该功能的提供方法
	 * @param context 建议使用application的context，可以生命周期更长
	 * @param image_loading 当图片正在加载时显示图片资源,不可为-1 ->ImageView.setImageResource(int resId)
	 * @param image_error 当图片加载错误时显示图片资源,不可为-1 ->ImageView.setImageResource(int resId)
	 * @param image_no 当图片路径为空时显示图片资源 ,不可为-1->ImageView.setImageResource(int resId)
	 * @return
	 */
	public static ImageManagerUtil from(Context context,int image_loading,int image_error,int image_no) {
		fileCache=new ImageFileCache();
		// Failing here keeps construction on the main thread, so the field-initialized
		// mImageManagerHandler binds to the main looper.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		}
		if (null == myapp) {
			myapp = (BaseApplication) context.getApplicationContext();
		}
		// Only the first call builds the instance; later calls replace the three resource ids,
		// which every caller then shares.
		if (null == imageManager) {
			imageManager = new ImageManagerUtil(myapp);
		}
		imageManager.setImage_error(image_error);
		imageManager.setImage_loading(image_loading);
		imageManager.setImage_no(image_no);
		return imageManager;
	}

	/**
	 * @param image 图片容器
	 * @param value 图片路径，为网络图片时，url为网络图片路径；为本地图片时，url的路径则为本地图片路径
	 * <ul>
	 * <li>方法说明：单独使用本方法时，请注意：
	 * 	<li>本方法调用的异步方法是通过缓存至本地的，因此可能出现本地文件的不完整情况；
	 * 	<li>如果确保bitmap的正确，请使用displayImage(ImageView image, String value, int width,int height)；
	 * </ul>
	 */
	public String displayImage(ImageView image, String value) {
		String filePath="";
		
		if (image==null) {
			return filePath;
		}
		// When the view already shows this value, nothing is reloaded and an empty path is
		// returned.
		if (image.getTag()!=null&&image.getTag().toString().equals(value)) {
			return filePath;
		}
		image.setImageResource(image_loading);
		
		if (null != value && !value.equals("")) {
			// The tag records which URL this view now expects; the reply handler compares against
			// it.
			image.setTag(value);
			Bitmap bitmap = mMemoryCache.get(value);
			if (bitmap != null) {
				setImageBitmap(image, bitmap,false);
				filePath=mMemoryCacheUrl.get(value);
			}else {//计算缓存文件路径
				filePath = urlToFilePath(value);
				if (filePath == null) {
					image.setImageResource(image_no);
				}else {
					queueImage(new ImageRef(image, value,filePath));
				}
			}
		}else{//路径为空，则显示无图片的图片资源
			image.setTag(null);// 之前的图片晚到时不再显示在这里
			image.setImageResource(image_no);
		}
		// Returns "" for a null view or an empty or repeated value, the stored path on a cache
		// hit, and otherwise the computed path, which is null when unusable.
		return filePath;
	}
	
	
	/**
	 * @param image 图片容器
	 * @param value 图片路径，为网络图片时，url为网络图片路径；为本地图片时，url的路径则为本地图片路径
	 * @param width 缩略图的宽度，为0时不缩放
	 * @param height 缩略图的高度，为0时不缩放
	 * <ul>
	 * <li>方法说明：单独使用本方法时，请注意：
	 * 	<li>本方法调用的异步方法是通过缓存至本地的，因此可能出现本地文件的不完整情况；
	 * </ul>
	 */
	public String displayImage(ImageView image, String value,int width,int height) {
		String filePath="";
		if (image==null) {
			return filePath;
		}
		// Unlike the two-argument version, there is no same-tag shortcut, so every call shows the
		// loading image and repeats the lookup.
		image.setImageResource(image_loading);
		if (null != value && !value.equals("")) {
			image.setTag(value);
			// Sized key, e.g. "a.jpg" with 120 and 90 becomes "a.jpg12090", kept apart from the
			// full-size entry.
			Bitmap bitmap = mMemoryCache.get(value+width+height);
			if (bitmap != null) {
				setImageBitmap(image, bitmap,false);
				filePath=mMemoryCacheUrl.get(value);
			}else {//计算缓存文件路径
				filePath = urlToFilePath(value);
				if (filePath == null) {
					image.setImageResource(image_no);
				}else {
					queueImage(new ImageRef(image, value,filePath,width,height));
				}
			}
		}else{//路径为空，则显示无图片的图片资源
			image.setTag(null);// 之前的图片晚到时不再显示在这里
			image.setImageResource(image_no);
		}
		return filePath;
	}

	/** 方法说明：队列图片
	 * @param image
	 */
	public void queueImage(ImageRef image) {
		// Drops older pending entries for the same ImageView, compared by reference, so a reused
		// list row only loads its latest URL.
		Iterator<ImageRef> iterator = mImageQueue.iterator();
		while (iterator.hasNext()) {
			ImageRef iteratorImg = iterator.next();
			if (iteratorImg.imageView == image.imageView) {
				iterator.remove();
			}
		}
		// Pushed on top so it is served before earlier requests; sendRequest sends nothing while a
		// load is already running.
		mImageQueue.push(image);
		sendRequest();
	}

	/**
	 * 功能说明：向子线程发送图片下载请求
	 */
	private void sendRequest() {
		// The loader thread is started on first use and then reused; only a MSG_STOP message ends
		// it.
		if (null == mImageLoaderHandler) {
			HandlerThread imageLoaderThread = new HandlerThread("image_loader");
			imageLoaderThread.start();
			mImageLoaderHandler = new ImageLoaderHandler(
					imageLoaderThread.getLooper());
		}
		// Keeps one request in flight; idle is set back to true only by the reply handler.
		if (mImageLoaderIdle && mImageQueue.size() > 0) {
			ImageRef imageRef = mImageQueue.pop();
			Message msg = mImageLoaderHandler.obtainMessage(MSG_REQUEST, imageRef);
			mImageLoaderHandler.sendMessage(msg);
			mImageLoaderIdle = false;
			// Recorded so the reply can be matched to its ImageRef, since the reply message
			// carries only the bitmap.
			mRequestQueue.add(imageRef);
		}
	}

	/**
	 * 方法说明：
	 * @param image 用于图片的容器
	 * @param bitmap 用于图片容器中的资源
	 */
	private void setImageBitmap(final ImageView image, final Bitmap bitmap,boolean isTran) {
		// With isTran set, a two-layer TransitionDrawable cross-fades from a ColorDrawable to the
		// bitmap over 300 ms.
		if (isTran) {
			final TransitionDrawable td =  
			            new TransitionDrawable(new Drawable[] { 
			                    new ColorDrawable(android.R.color.transparent), 
			                    new BitmapDrawable(bitmap) }); 
			            //设置是否应该在两个图层之间交叉淡入淡出   
			            //需要setCrossFadeEnabled(true)让Drawable能进行淡入淡出的效果  
			            td.setCrossFadeEnabled(true); 
			            image.setImageDrawable(td);
			            td.startTransition(300); 
		}else {
			image.setImageBitmap(bitmap);
		}
	}
	
	/** 方法说明：
	 * @param url 网络图片路径
	 * @return
	 */
	private byte[] loadByteArrayFromNetwork(String url) {
		byte[] bytes=null;
		// Issues a GET through the application's HTTP client and reads the whole body; any
		// exception yields null, which leads to an error image.
		try {
			HttpGet getRequest = new HttpGet(url); 
			HttpResponse getResponse = myapp.getHttpClient().execute(getRequest);  
			HttpEntity getResponseEntity = getResponse.getEntity();  
			bytes= EntityUtils.toByteArray(getResponseEntity);
		} catch (Exception e) {
		}
		return bytes;
	}

/** ImageLoaderHandler  
 * <li>方法说明：在后台线程中处理图片的加载请求，并把结果发回主线程</li>
 */
@SuppressLint("HandlerLeak")
public class ImageLoaderHandler extends Handler {
	
	public ImageLoaderHandler(Looper looper) {
	super(looper);
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case MSG_REQUEST:
			{
				
				Bitmap bitmap = null;
				if (null != msg.obj && (msg.obj instanceof ImageRef)) {
					ImageRef imageRef = (ImageRef) msg.obj;
					String url=imageRef.url;
					if (url==null) {
						imageRef.imageView.setImageResource(image_no);
						break;
					}
					// A URL containing "dcim" in any case is treated as a local file path and
					// decoded directly, bypassing both the disk cache and the network.
					if (url.toLowerCase().contains("dcim")) {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						opt.inSampleSize=1;
						opt.inJustDecodeBounds = true;// 在构建位图对象时只解码图片的宽和高，不解析位图像素，避免内存太大。
						BitmapFactory.decodeFile(url,opt);
						// Sample size is estimated ARGB bytes divided by 2,000,000: a 4000x3000
						// photo gives 48,000,000 / 2,000,000 = 24; under 500,000 pixels it gives
						// 0, which BitmapFactory treats as 1.
						opt.inSampleSize=opt.outHeight*opt.outWidth*4/2000000;
						opt.inJustDecodeBounds = false; // 完整解析图片返回bitmap
						bitmap = BitmapFactory.decodeFile(url,opt);
						if (imageRef.width!=0&&imageRef.height!=0)
						{
							// OPTIONS_RECYCLE_INPUT recycles the full decode once the scaled and
							// cropped thumbnail exists.
							bitmap=ThumbnailUtils.extractThumbnail(bitmap, imageRef.width, imageRef.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
							isFromNet=true;
						}
					} else {
						// The disk lookup uses the same key rule as the memory cache.
						bitmap=mDiskCache.get(imageRef.width!=0&&imageRef.height!=0?url+imageRef.width+imageRef.height:url);
					}
					if (null != bitmap) {
						if (imageRef.width!=0&&imageRef.height!=0)
						{
							// Stored in memory only when absent, so a disk hit never replaces an
							// entry that is already cached.
							if (null == mMemoryCache.get(url+imageRef.width+imageRef.height)) {
								mMemoryCache.put(url+imageRef.width+imageRef.height, bitmap);
								mMemoryCacheUrl.put(url,imageRef.filePath);
							}
						}else {
							if (null == mMemoryCache.get(url)) {
								mMemoryCache.put(url, bitmap);
								mMemoryCacheUrl.put(url,imageRef.filePath);
							}
						}
					}else {
						try {
							byte[]bytes=loadByteArrayFromNetwork(url);
							if (bytes!=null) {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inSampleSize=1;
								opt.inJustDecodeBounds = true;// 在构建位图对象时只解码图片的宽和高，不解析位图像素，避免内存太大。
								BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opt);
								//色深RGB8888点阵数*4 == 字节数
								if (opt.outHeight*opt.outWidth*4>1200000) {
									opt.inSampleSize=2;
								}
								opt.inJustDecodeBounds = false; // 完整解析图片返回bitmap
								bitmap=BitmapFactory.decodeByteArray(bytes, 0, bytes.length,opt);
								if (imageRef.width!=0&&imageRef.height!=0)
								{
									bitmap=ThumbnailUtils.extractThumbnail(bitmap, imageRef.width, imageRef.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
								}
								if (bitmap!=null&&url!=null) {
									// The file cache is written only when it has no image for this
									// URL, while the disk and memory caches are overwritten each
									// time.
									Bitmap bit=fileCache.getImage(url);
									if (bit==null) {
										fileCache.saveBitmap(bitmap,url);
									}
									if (imageRef.width!=0&&imageRef.height!=0)
									{
										mDiskCache.put(url+imageRef.width+imageRef.height, bitmap);
										mMemoryCache.put(url+imageRef.width+imageRef.height, bitmap);
										mMemoryCacheUrl.put(url,imageRef.filePath);
									}else {
										mDiskCache.put(url, bitmap);
										mMemoryCache.put(url, bitmap);
										mMemoryCacheUrl.put(url,imageRef.filePath);
									}
									isFromNet=true;
								}
							}
						} catch (OutOfMemoryError e) {
							bitmap=null;// 主线程收到空图时显示错误图片，这里不能动ImageView
						}
					}
				} 
				
				// A reply is sent even with a null bitmap, so the main thread shows image_error
				// and frees the loader.
				if (null != mImageManagerHandler) {
					Message replyMsg = mImageManagerHandler.obtainMessage(MSG_REPLY,bitmap);
					mImageManagerHandler.sendMessage(replyMsg);
				}
			}
			break;
			case MSG_STOP:
				// This runs on the loader thread, so myLooper is that thread's looper, and
				// quitting it ends the thread.
				getLooper().myLooper().quit();
				break;
			}
		}
	}
}

/**
 * 方法说明：获取图片的返回路径
 * @return
 */
public String urlToFilePath(String value) {
    // Some sites add a session id, to the request
    // We do not want a different image file for each session id.
    // We use a hash generated from the URL instead

    int lastDotPos = value.lastIndexOf('.');
    if (lastDotPos == -1) {
        return null;
    } else {
        StringBuilder filename = new StringBuilder();
        filename.append(myapp.getCacheDir().toString()).append('/');
        // The extension is everything from the last dot of the whole value onward.
        filename.append(MD5.Md5(value)).append(value.substring(lastDotPos));
        return filename.toString();
    }
}

	// 用于实例化提供类 ---------------------------------------------------------
	/**
	 * 声明提供方法
	 */
	private static ImageManagerUtil imageManager;

	/**
	 * @param context 只使用CONTEXT中的应用上下文
	 */
	private ImageManagerUtil(Context context) {
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = 1024 * 1024 * ((memClass > 32) ? 32 : memClass) / 8;

		// 初始化内存和SD卡缓存
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			// The limit is memClass capped at 32, in MiB, divided by 8: a class of 64 gives 4 MiB
			// and 24 gives 3 MiB; sizeOf counts row bytes times height, so the limit is in bytes.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mMemoryCacheUrl=new HashMap<String, String>();
		final File diskCacheDir = DiskLruCache.getDiskCacheDir(context,
				DISK_CACHE_SUBDIR);
		// The disk cache lives in the "thumbnails" subdirectory, limited to DISK_CACHE_SIZE
		// (20,971,520 bytes).
		mDiskCache = DiskLruCache.openCache(context, diskCacheDir,
				DISK_CACHE_SIZE);
	}

	/**
	 * Called by from on every call, so the most recent caller's ids apply to all views.
	 */
	public void setImage_loading(int image_loading) {
		this.image_loading = image_loading;
	}

	public void setImage_error(int image_error) {
		this.image_error = image_error;
	}

	public void setImage_no(int image_no) {
		this.image_no = image_no;
	}
	
	/**
	 * 方法说明：下载线程停止状态
	 */
	public void stop() {
		// Clears only pending requests; a load already sent still finishes and its reply is still
		// applied.
		mImageQueue.clear();
	}

}
