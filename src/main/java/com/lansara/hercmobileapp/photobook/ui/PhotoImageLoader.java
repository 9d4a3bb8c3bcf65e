/*
 * Downloads a list of image URLs in background AsyncTasks, optionally resizes or centre-crops each
 * bitmap, stores it in a BitmapCache and notifies a callback per URL. loadAll cancels what the
 * previous call started. It then starts one task for each URL not already cached, either on
 * AsyncTask's default executor or on the static pool shared by all loaders. Each task fetches over
 * HTTP, decodes, transforms, caches under the unescaped URL and reports back through
 * onPostExecute.
 */
package com.lansara.hercmobileapp.photobook.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpUriRequest;

import com.lansara.hercmobileapp.common.AppUrls;
import com.lansara.hercmobileapp.util.AppLogger;

public class PhotoImageLoader {
	private boolean cropRequired = false;

	/**
	 * Bounded at 500 queued tasks. ThreadPoolExecutor adds threads beyond the core size only once
	 * this queue is full, and under the default policy it rejects submissions when both the queue
	 * and the maximum thread count are exhausted.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(500);

	private static int cpuCount = Runtime.getRuntime().availableProcessors();
	public static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
	
	/**
	 * Sized from the processor count: 4 cores give 5 core threads and up to 21 threads in total.
	 * Extra threads are retired after 1 second idle.
	 */
	static ThreadPoolExecutor executor = new ThreadPoolExecutor (
			(cpuCount+1), 
			(cpuCount*5+1), 
			1,
			keepAliveUnit, 
			workQueue
			);
	
	public interface ImageLoadCallback {
		void onImageLoaded(String url);
	}

	private BitmapCache cache;
	private ArrayList<ImageLoadTask> tasks;
	private ImageLoadCallback listener;
	private int reqWidth;
	private int reqHeight;

	public PhotoImageLoader(BitmapCache cache, ImageLoadCallback listener, int reqWidth, int reqHeight) {
		this.listener = listener;
		this.cache = cache;
		this.tasks = new ArrayList<ImageLoadTask>();
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
	}

	/**Contructor created for cropping the photo
	 */
	public PhotoImageLoader(BitmapCache cache, ImageLoadCallback listener, int reqWidth, int reqHeight, boolean cropReqd) {
		// cropReqd selects the centre-square crop in place of plain scaling; the other constructor
		// leaves it false.
		this.listener = listener;
		this.cache = cache;
		this.tasks = new ArrayList<ImageLoadTask>();
		this.reqWidth = reqWidth;
		this.reqHeight = reqHeight;
		cropRequired = cropReqd;
		}

	/**
	 * The class is static, so a task holds no reference to the loader. Cache and listener are weak
	 * references, so a running task does not keep them alive; if either has been collected, the
	 * task skips caching or the callback.
	 */
	private static class ImageLoadTask extends AsyncTask<Void, Void, String> {
		private WeakReference<BitmapCache> cacheRef;
		private WeakReference<ImageLoadCallback> listenerRef;

		private String url;
		private int reqWidth;
		private int reqHeight;
		private boolean cropRequired;
		private float scale;
		private int mStartXPos=0,mStartYPos=0;
		
		public ImageLoadTask(String url, BitmapCache cache, ImageLoadCallback listener, int reqWidth, int reqHeight, boolean cropReqd) {
			this.listenerRef = new WeakReference<ImageLoadCallback>(listener);
			this.cacheRef = new WeakReference<BitmapCache>(cache);
			this.url = url;
			this.reqHeight = reqHeight;
			this.reqWidth = reqWidth;
			this.cropRequired = cropReqd;
		}

		/**
		 * Returns the unescaped URL on success. It returns null if cancelled before the request or
		 * if the status is not 200, and "701" or "600" on the handled failures.
		 */
		@Override
		protected String doInBackground(Void... params) {
			Bitmap bitmap=null;
			String tempUrl = url;
			try {
				// Spaces are escaped for the request, while tempUrl keeps the unescaped form for
				// the cache key.
				this.url = this.url.replace(" ", "%20");
			} catch (Exception e) {
				AppLogger.debug("NetWorkImageLoaderTask", "Exc in URL" + e);
				return "701";
			}

			HttpUriRequest request = new org.apache.http.client.methods.HttpGet(AppUrls.serviceUrl(url));
			org.apache.http.impl.client.AbstractHttpClient dc = new org.apache.http.impl.client.DefaultHttpClient();
			org.apache.http.params.BasicHttpParams httpParams = new org.apache.http.params.BasicHttpParams();
			
			try {
				org.apache.http.params.HttpConnectionParams.setConnectionTimeout(httpParams, 60 * 1000);
				org.apache.http.params.HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
			} catch (Exception e) {

				AppLogger.debug("NetWorkImageLoaderTask", "SESSION TIMEOUT" + e);
				return "600";
			}

			dc.setParams(httpParams);

			// Cancellation is checked here, before the request, and again before caching. A null
			// return makes onPostExecute do nothing.
			if (isCancelled())
				return null;

			try {
				HttpResponse response = dc.execute(request);

				if (response.getStatusLine().getStatusCode() != 200)
					return null;

				org.apache.http.HttpEntity entity = response.getEntity();

				if (entity != null) {
				
					InputStream stream = null;
					try {
						stream = entity.getContent();
						Bitmap temp = BitmapFactory.decodeStream(stream);
						
						// Both dimensions must be non-zero for any transformation. If either is 0,
						// the decoded bitmap is used at its own size.
						if(reqWidth!=0 && reqHeight!=0){
							if(temp!=null){
								if(!cropRequired){
									// Scales to exactly reqWidth x reqHeight without keeping the
									// aspect ratio. The source is recycled only when
									// createScaledBitmap returned a new object.
									bitmap = Bitmap.createScaledBitmap(temp, reqWidth, reqHeight, false);
									if (temp != bitmap) {
										temp.recycle();
										temp = null;
									}
								}
								else{//CROPPING THE BITMAP
									AppLogger.debug("NetWorkImageLoaderTask", "mImgCropReqd IS TRUE");
									
									AppLogger.debug("NetWorkImageLoaderTask", "SCREEN dimens= "+reqWidth+" &height= "+reqHeight);
									Matrix matrix = new Matrix();
									int sourceBitmapWidth,sourceBitmapXPos=0,sourceBitmapHeight,sourceBitmapYPos=0;
									int mImgRequiredDim=reqWidth;
									
									// Takes a centred square whose side is the shorter edge and
									// scales it so that side equals reqWidth; reqHeight is not
									// used here. For example, 800x600 with reqWidth 300 gives
									// scale 0.5 and x offset 400-300=100, so the 600x600 square at
									// (100,0) becomes 300x300.
									if(temp.getWidth()>= temp.getHeight()){
										scale = mImgRequiredDim / (float) temp.getHeight();
										matrix.postScale(scale, scale);
										mStartXPos=temp.getWidth()/2-temp.getHeight()/2;
										sourceBitmapWidth=temp.getHeight();
										sourceBitmapXPos=mStartXPos;
										sourceBitmapHeight=temp.getHeight();
									}
									else{
										scale = mImgRequiredDim / (float) temp.getWidth();
										matrix.postScale(scale, scale);
										mStartYPos=temp.getHeight()/2-temp.getWidth()/2;
										sourceBitmapWidth=temp.getWidth();
										sourceBitmapYPos=mStartYPos;
										sourceBitmapHeight=temp.getWidth();
									}
									
									bitmap=Bitmap.createBitmap(temp, sourceBitmapXPos, sourceBitmapYPos, sourceBitmapWidth, sourceBitmapHeight, matrix, true);
									AppLogger.debug("CROPPHOTO", "mStartXPos = "+mStartXPos+" &mStartYPos= "+mStartYPos);
									AppLogger.debug("CROPPHOTO", "FINAL imageBitmap is DONE ");
								}
							} else {
								AppLogger.debug("NetWorkImageLoaderTask", "Bitmap is null");
							}
							
						} else {
							bitmap = temp;
						}
							
					} finally {
						
						if (null != stream) {
							stream.close();
							stream = null;
						}
						// Runs even when decoding failed, so the entity's content is released
						// before leaving.
						entity.consumeContent();
					
					}

				}
				
			} catch (IOException e) {
				AppLogger.debug("NetWorkImageLoaderTask", " IOException errror = " + e.getMessage());
				request.abort();
				return "701";
			} catch (IllegalStateException e) {
				AppLogger.debug("NetWorkImageLoaderTask", " IllegalStateException errror = " + e.getMessage());
				request.abort();
				return "701";
			} catch (Exception e) {
				AppLogger.debug("NetWorkImageLoaderTask", " Exception errror = " + e.getMessage());
				request.abort();
				return "701";
			}

			if ((bitmap != null) && !isCancelled()) {
				BitmapCache cache = cacheRef.get();
				if (cache != null) {
					synchronized (cache) {
						// The key has %20 turned back into spaces, matching what loadAll looks up
						// with cache.get, so a later call skips this URL.
						url = tempUrl.replace("%20", " ");
						
						cache.put(url, bitmap);
					}
				}

				return url;
			}

			return "701";
		}

		protected void onPostExecute(String result) {
			// Only a null result suppresses the callback. The "701" and "600" codes still reach
			// the listener, which is given the url field rather than result.
			if (isCancelled() || (result == null)) {
				return;
			}

			ImageLoadCallback listener = listenerRef.get();
			if (listener != null) {
				listener.onImageLoaded(url);
			}

		}

	}

	/**
	 * cancel(true) also requests interruption of a running doInBackground. A cancelled task that
	 * reaches its checks skips caching and the callback.
	 */
	public void cancelAll() {
		for (ImageLoadTask task : tasks) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}

		tasks.clear();
	}

	public void loadAll(ArrayList<String> urls) {
		loadAll(urls, false);
	}

	/**
	 * Each call first cancels the previous call's tasks, so only the latest list keeps loading.
	 * Duplicate URLs in one list each start a task, because the cache is checked before any of
	 * them completes.
	 */
	public void loadAll(ArrayList<String> urls, boolean parallel) {
		for (ImageLoadTask task : tasks) {
			if (!task.isCancelled()) {
				task.cancel(true);
			}
		}

		tasks.clear();

		for (String url : urls) {
			// Locking the cache object matches the lock a task takes while storing, so the lookup
			// cannot interleave with a put. A null cache fails here.
			synchronized (cache) {
				if (cache.get(url) == null) {
					ImageLoadTask task = new ImageLoadTask(url, cache, listener, reqWidth, reqHeight,cropRequired);
					tasks.add(task);

					// parallel uses the shared pool. Otherwise execute() uses AsyncTask's default
					// executor, which runs tasks one at a time.
					if (parallel) {
						task.executeOnExecutor(executor, (Void[]) null);
					} else {
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * Other name the gallery and item-details screens use for loadAll.
	 */
	public void loadImages(ArrayList<String> urls) {
		loadAll(urls);
	}

	public void loadImages(ArrayList<String> urls, boolean parallel) {
		loadAll(urls, parallel);
	}
}
