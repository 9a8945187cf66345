/*
 * Loads contact photos into ImageViews off the UI thread, one decode at a time, and falls back to
 * colored placeholders. displayImage tags the view with its URI and shows a cached bitmap if one
 * exists. Otherwise it queues a task, and enqueue posts a message to a looper thread. That
 * thread's handler pops a task, hands it to a one-thread executor, and then blocks on
 * taskSemaphore until the previous task releases it. This keeps the handler at most one task
 * ahead, so the remaining tasks wait in pendingTasks, where LIFO order lets the newest requests
 * run first. Results return through uiHandler, which sets the image only if the view's tag still
 * matches.
 */
package com.calbevex.easytouch.pink.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calbevex.easytouch.pink.R;
import com.calbevex.easytouch.pink.helper.ThemeManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class ContactImageLoader {
	private static Context context;
	private Handler loaderHandler;
	BitmapCache cache;
	private Handler uiHandler;
	private ExecutorService executor;
	private static ContactImageLoader instance;
	private int order = LoadOrder.LIFO;
	private LinkedList<Runnable> pendingTasks;
	private Semaphore taskSemaphore;

	/**
	 * Starts with no permits and is released once, after loaderHandler exists, so enqueue can wait
	 * for the thread's startup.
	 */
	private Semaphore handlerReady = new Semaphore(0);
	
	private Thread loaderThread = new Thread(){
	    public final void run() {
	        Looper.prepare();
	        loaderHandler = new Handler() {
	        	public final void handleMessage(Message msg) {
	        		// Each message takes one task, matching the one message sent per enqueue.
	        		Runnable task = nextTask();
	        		if (task != null && executor != null) {
	        			executor.execute(task);
	        		}
	        		// Block until the running task has finished
	        		try {
						// The permit starts at 1, so the first message passes at once and later
						// messages wait for the previous task's release in its finally block.
						taskSemaphore.acquire();
					} catch (InterruptedException e) {
					}
	        	};
	        };
	        
	        handlerReady.release();
	        Looper.loop();
	    };
	};
	{
		// Instance initializers run before the constructor body, so the thread may start before
		// executor and taskSemaphore are set. The handler only touches them when a message
		// arrives, which happens after construction.
		loaderThread.start();
	}
    
	private ContactImageLoader(int order){
		// Shares the bitmap cache held by ThemeManager rather than creating its own.
		cache = ThemeManager.getInstance().bitmapCache;
		executor = Executors.newFixedThreadPool(1);
		pendingTasks = new LinkedList<Runnable>();
		this.order = order;
		taskSemaphore = new Semaphore(1);
	}
    
	public static ContactImageLoader getInstance(Context con){
    	// The static context is overwritten on every call, even when the instance already exists.
    	context = con;
		if (instance == null) {
			synchronized (ContactImageLoader.class) {
				if (instance == null) {
					instance = new ContactImageLoader(LoadOrder.LIFO);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Synchronized on the same monitor as enqueue, so adding and taking tasks never interleave. An
	 * unknown order value yields null.
	 */
	private synchronized Runnable nextTask(){
		if (order == LoadOrder.FIFO) {
			if (pendingTasks.size() > 0) {
				return pendingTasks.removeFirst();
			}
		} else if (order == LoadOrder.LIFO) {
			if (pendingTasks.size() > 0) {
				try{
					return pendingTasks.removeLast();
				} catch (Exception e){
					e.printStackTrace();
					com.calbevex.simpletools.common.log.Logger.error("ImageLoader", e);
				}
			}
		}
		return null;
	}
	
    /**
     * The first call creates uiHandler on the calling thread's Looper, so the results of every
     * later load are delivered on that thread.
     */
    public final void displayImage(final String url, final ImageView view, final int position){
		view.setTag(url);
		if (uiHandler == null) {
			uiHandler = new Handler() {
				public final void handleMessage(Message msg) {
					LoadResult result = (LoadResult) msg.obj;
					Bitmap bitmap = result.bitmap;
					ImageView imageview = result.view;
					String urlTag = result.url;
					
					// The view may have been rebound to another URI while loading, as happens with
					// recycled list rows, and then the result is dropped.
					if (urlTag == null ? imageview.getTag() == null : urlTag.equals(imageview.getTag())) {
						if (bitmap != null) {
							imageview.setImageBitmap(bitmap);
						} else {
							imageview.setImageResource(R.drawable.icon_contact_grey);
						}
					}
				};
			};
		}
		
		Bitmap bitmap = null;
		try {
			bitmap = cache.getBitmap(url);
		} catch (Exception e) {
			e.printStackTrace();
			// If reading the cache throws, the entry under this URI is discarded so the image is
			// decoded again.
			cache.removeBitmap(url);
		}
		boolean bitmapIsOk = bitmap!=null;
		if (bitmapIsOk && bitmap!=null && !bitmap.isRecycled()) {
			view.setImageBitmap(bitmap);
		} else {
			// When this color's placeholder is already cached, it is shown while the load is queued.
			int colorIndex = position % placeholderColors.length;
			Bitmap lruBitmap = cache.bitmaps.get("image_contact" + colorIndex);
			boolean phBmpOk = lruBitmap!=null;
			if (phBmpOk && lruBitmap!=null && !lruBitmap.isRecycled()) {
				view.setImageBitmap(lruBitmap);
			
			} else {
				// A recycled placeholder is dropped here so that decodeSampledBitmap rebuilds it.
				cache.bitmaps.remove("image_contact"+colorIndex);
			}
			enqueue(new Runnable(){
				public final void run() {
					try {
						// Runs on the executor thread.
						TargetSize size = new TargetSize();  
						
						DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
						ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
						int width = view.getWidth();
			            // WRAP_CONTENT and MATCH_PARENT are negative, so they fall through to the
			            // view's max size and then to the screen size.
			            if (width <= 0) width = layoutParams.width;
			            if (width <= 0) width = getViewLimit(view, "mMaxWidth");
			            if (width <= 0) width = displayMetrics.widthPixels;
			            int height = view.getHeight();
			            if (height <= 0) height = layoutParams.height;
			            if (height <= 0) height = getViewLimit(view, "mMaxHeight");
			            if (height <= 0) height = displayMetrics.heightPixels;
						
						size.width = width;
						size.height = height;
						
						Bitmap bm = decodeSampledBitmap(view, url, position, size.width, size.height);
						String urlTag = url;
						Bitmap bitmap = cache.getBitmap(urlTag);
						// A placeholder built for a contact with no photo is also stored under
						// that contact's URI, so later calls show it straight from the cache.
						if (bitmap == null && bm != null && !bm.isRecycled()) {
							cache.bitmaps.put(urlTag, bm);
						}
						
						if (bm != null && !bm.isRecycled()) {
							Message msg = Message.obtain();
							LoadResult result = new LoadResult();
							result.bitmap = bm;
							result.url = url;
							result.view = view;
							msg.obj = result;
							uiHandler.sendMessage(msg);
						} else {
							// A null result makes the UI handler show the grey contact icon.
							Message msg = Message.obtain();
							LoadResult result = new LoadResult();
							result.bitmap = null;
							result.url = url;
							result.view = view;
							msg.obj = result;
							uiHandler.sendMessage(msg);
						}
						
					} finally {
						// Released even if decoding throws, so the loader thread's next acquire is
						// not blocked forever.
						taskSemaphore.release();
					}
				}
			});
		}
    }

    protected final Bitmap decodeSampledBitmap(ImageView imageView, String url, int position, 
    		int reqWidth, int reqHeight) {
    	
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        
        try{
        	BitmapFactory.decodeFile(url, options);
        } catch(Exception e){
        	e.printStackTrace();
        }

        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            final int halfWidth = Math.round((float)width / (float)reqWidth);
            final int halfHeight = Math.round((float)height / (float)reqHeight);
            inSampleSize = Math.max(halfWidth, halfHeight);
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        Bitmap bm = null;
        // A null URI returns null, which the UI side turns into the grey icon.
        if (url != null) {
        	Bitmap default_image = null;
        	InputStream is = null;
			try {
				is = ContactsContract.Contacts.openContactPhotoInputStream(
						imageView.getContext().getContentResolver(),
						Uri.parse(url));
				if (is != null) {
					default_image = BitmapFactory.decodeStream(is);
				}
		    } catch (Exception e){
		    	e.printStackTrace();
		    }
			
        	if (default_image == null) {
        		// No contact photo: use a cached colored placeholder
        		int colorIndex = position % placeholderColors.length;
        		// Placeholders are cached once per color under "image_contact" plus the index, so
        		// rows with the same color share one bitmap.
        		Bitmap LRUCacheBitmap = cache.bitmaps.get("image_contact"+colorIndex);
        		if (LRUCacheBitmap == null || LRUCacheBitmap.isRecycled()) {
        			// A solid color layer sits under the contacts icon, and the two are flattened
        			// into a bitmap and passed through the same transform as real photos.
        			Drawable[] layers = new Drawable[2];
        			layers[0] = new PaintDrawable(imageView.getContext().getResources().getColor(placeholderColors[colorIndex]));
        			layers[1] = imageView.getContext().getResources().getDrawable(R.drawable.icon_contacts);
        			LayerDrawable layerDrawable = new LayerDrawable(layers);
        			default_image = com.calbevex.easytouch.pink.assistive.ContactsHelper.drawableToBitmap(layerDrawable);
        			default_image = com.calbevex.easytouch.pink.assistive.ContactsHelper.transformBitmap(default_image);
        			bm = default_image;
        			cache.bitmaps.put("image_contact"+colorIndex, default_image);
        		} else {
            		bm = LRUCacheBitmap;
        		}
        	} else {
        		default_image = com.calbevex.easytouch.pink.assistive.ContactsHelper.transformBitmap(default_image);  
        		bm = default_image;
        	}
        	
        	if (is != null) {
        		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        
        return bm;
    }
    
    /**
     * Reads a private ImageView field by reflection. It returns 0 if the field is missing or
     * unreadable, or if its value is not between 1 and Integer.MAX_VALUE - 1, which makes the
     * caller fall back to the screen size.
     */
    private static int getViewLimit(Object view, String param) {
        int limit = 0;
        
        try
        {
            java.lang.reflect.Field mMaxWidthField = ImageView.class.getDeclaredField(param);
            mMaxWidthField.setAccessible(true);
            
            int mMaxWidthValue = mMaxWidthField.getInt(view);
            if (mMaxWidthValue > 0 && mMaxWidthValue < Integer.MAX_VALUE) return mMaxWidthValue;
        }
        catch (Exception e) {}

        return limit;
    }
    
    /**
     * Holding this monitor while waiting on handlerReady cannot deadlock, because the loader
     * thread creates its handler without taking the monitor.
     */
    private synchronized void enqueue(Runnable runnable) {
		pendingTasks.add(runnable);
		// Wait until the loader thread has created its handler
		try {
			if (loaderHandler == null) {
				handlerReady.acquire();
			}
		} catch (InterruptedException e) {
		}
		// The handler ignores the message code and just takes the next pending task.
		loaderHandler.sendEmptyMessage(0x0110);
	}
    
    public static final class LoadOrder {
		protected LoadOrder() {
		}

		public static final int FIFO = 0x1;
		public static final int LIFO = 0x2;

		private static final int[] VALUES = new int[] { FIFO, LIFO };
	}
    
    /**
     * There are 15 entries, and a row's color index is its position modulo this length.
     */
    int[] placeholderColors = {  
            R.color.contact_color_1,  
            R.color.contact_color_2,  
            R.color.contact_color_3,  
            R.color.contact_color_4,  
            R.color.contact_color_5,  
            R.color.contact_color_6,  
            R.color.contact_color_7,  
            R.color.contact_color_8,  
            R.color.contact_color_9,  
            R.color.contact_color_11,  
            R.color.contact_color_12,  
            R.color.contact_color_13,  
            R.color.contact_color_14,  
            R.color.contact_color_15,
            R.color.contact_color_16
    };
    
    /**
     * Carries a load result from the worker to the UI thread. The URI lets the UI side check
     * whether the view has since been rebound.
     */
    private final class LoadResult {
    	Bitmap bitmap;
    	ImageView view;
    	String url;
    }
    
	private final class TargetSize {
		int width;
		int height;
	}
}
