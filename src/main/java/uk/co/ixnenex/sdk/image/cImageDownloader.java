/*
 * Loads bitmaps for named images of integer types from a soft-valued in-memory cache, then from a
 * file on disk, then by downloading through a URL or a custom download supplied by
 * I_ImageDataDelegate. One shared instance owns two request queues. Adding a request calls Start,
 * which runs mDownloadLoop on a new thread; the loop serves high-priority requests before
 * low-priority ones and runs the expiry sweep when both queues are empty. Results reach callers
 * through each request's cImageDownloadHandler via handleImageLoaded. Get the instance with
 * SharedInstance first; ClearSharedInstance stops the loop and drops the queues, cache and
 * database.
 */
package uk.co.ixnenex.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import uk.co.ixnenex.sdk.io.cFile;

public class cImageDownloader implements Runnable {
	/**
	 * Used only as the cache's initial capacity, not as a size limit; entries leave by expiry or
	 * when the collector reclaims their soft values.
	 */
	private static final int MAX_MEMORY_CACHE_SIZE = 10;
	/**
	 * Converted to seconds at construction, so 5 minutes becomes 300 seconds after each write.
	 */
	private static final int MEMORY_CACHE_EXPIRATION = 5;	// minutes
	private static final int MAX_MEMORY_CACHE_ACCESS_THREADS = 2;	
	private static final String DEBUG_TAG = "cImageDownloader";
	/**
	 * Created lazily by SharedInstance and reset to null by ClearSharedInstance.
	 */
	private static cImageDownloader moImageDownloader = null;

	/**
	 * The delegate and context are used only on the call that creates the instance; later calls
	 * return the existing one and ignore both arguments. The image database is opened only if
	 * AutoDelete is true at that moment; otherwise moDatabase stays null.
	 */
	public static cImageDownloader SharedInstance(I_ImageDataDelegate oImageDataDelegate, Context context) {
		if (moImageDownloader == null) {
			cImageDatabase oImageDB = null;
			if (oImageDataDelegate.AutoDelete()) {
				oImageDB = cImageDatabase.SharedInstance(context);
			}
			moImageDownloader = new cImageDownloader(oImageDataDelegate, oImageDB);
		}
		return moImageDownloader;
	}

	public static void ClearSharedInstance() {
		// The field is nulled before disposal, so a SharedInstance call made afterwards builds a
		// fresh instance instead of returning the one being torn down.
		cImageDownloader oOldImageDownloader = moImageDownloader;
		if (oOldImageDownloader != null) {
			moImageDownloader = null;
			oOldImageDownloader.mDispose();
		}
	}
	
	private void mDispose() {
		// Stop only sets a flag that the loop reads before taking its next request, so a download
		// already in progress still runs to its end.
		this.Stop();

		if (mlstLowPriority != null) {
			synchronized (mlstLowPriority) {
				for (cImageRequest oRequest : mlstLowPriority) {
					try {
						if (oRequest.DownloadHandler != null) {
							// Queued requests are detached from their handler and delegate, so
							// nothing is reported for them afterwards.
							oRequest.DownloadHandler.DownloadDelegate = null;
							oRequest.DownloadHandler = null;
						}						
					} catch (Exception ex) {}
				}
				mlstLowPriority.clear();
			}
			mlstLowPriority = null;
		}

		if (mlstHighPriority != null) {
			synchronized (mlstHighPriority) {
				for (cImageRequest oRequest : mlstHighPriority) {
					try {
						if (oRequest.DownloadHandler != null) {
							oRequest.DownloadHandler.DownloadDelegate = null;
							oRequest.DownloadHandler = null;
						}						
					} catch (Exception ex) {}
				}
				mlstHighPriority.clear();
			}
			mlstHighPriority = null;
		}
		
		if (moDatabase != null) {
			moDatabase.Dispose();
			moDatabase = null;
		}
		
		if (moMemoryCache != null) {
			moMemoryCache.cleanUp();
			moMemoryCache = null;
		}
		
		if (moImageDataDelegate != null) {
			moImageDataDelegate = null;
		}
		
	}

	private I_ImageDataDelegate moImageDataDelegate;
	private Cache<String, Bitmap> moMemoryCache;
	private cImageDatabase moDatabase;
	
	/**
	 * New high-priority requests are pushed to the front and the loop peeks at the front, so the
	 * newest is served first; low-priority requests are appended and served in arrival order.
	 */
	private LinkedList<cImageRequest> mlstHighPriority;
	private LinkedList<cImageRequest> mlstLowPriority;
	private Thread moDownloaderThread;
	private boolean mblnShouldStop;
	private boolean mblnIsRunning;
	/**
	 * Time in milliseconds of the last expiry sweep; zero lets the first idle pass sweep, provided
	 * the interval is shorter than the current epoch time.
	 */
	private long mlngLastAutoDelete = 0;
	
	private cImageDownloader(I_ImageDataDelegate oImageDataDelegate, cImageDatabase oImageDB) {
		this.moImageDataDelegate = oImageDataDelegate;
		
		CacheBuilder<Object, Object> oCacheBuilder = CacheBuilder.newBuilder();
		oCacheBuilder.initialCapacity(MAX_MEMORY_CACHE_SIZE);
		oCacheBuilder.expireAfterWrite(MEMORY_CACHE_EXPIRATION*60, TimeUnit.SECONDS);
		oCacheBuilder.concurrencyLevel(MAX_MEMORY_CACHE_ACCESS_THREADS);
		// Soft values let the garbage collector drop bitmaps under memory pressure; getIfPresent
		// then returns null and callers fall back to the disk file.
		oCacheBuilder.softValues();

		this.moMemoryCache = oCacheBuilder.<String, Bitmap>build();
		mlstLowPriority = new LinkedList<cImageRequest>();
		mlstHighPriority = new LinkedList<cImageRequest>();
		moDownloaderThread = null;
		mblnIsRunning = false;
		mblnShouldStop = false;
		mlngLastAutoDelete = 0;
		this.moDatabase = oImageDB;
	}

	@Override
	public void run() {
		// Exceptions from the loop are printed rather than rethrown, so they end only this thread.
		try {
			this.mDownloadLoop();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public synchronized void Start() {
		// A new thread starts only if none is running; the loop ends by itself once both queues
		// are empty, and clears the flag under this lock (see mDownloadLoop).
		if (!mblnIsRunning) {
			mblnIsRunning = true;
			mblnShouldStop = false;
			moDownloaderThread = new Thread(this);
			moDownloaderThread.start();
		}
	}

	public void Stop() {
		mblnShouldStop = true;
	}

	/**
	 * Also drops the holding images, since mGetHoldingImageForType keeps them in the same cache.
	 */
	public void clear(){
		moMemoryCache.invalidateAll();
	}
	
	private void mDeleteExpired() {
		
		// Throttled by AutoDeleteInterval in milliseconds: with an interval of 60000 and a sweep
		// at time t, a call at t+30000 does nothing. The timestamp is updated at the end whether
		// or not DeleteExpired agreed, so a refusal also waits a full interval.
		if (moImageDataDelegate.AutoDelete()) {
			Long lngNow = new Date().getTime();				
			if (lngNow - this.mlngLastAutoDelete > moImageDataDelegate.AutoDeleteInterval()) {				
				Boolean blnDeleteExpired = moImageDataDelegate.DeleteExpired();
				if (blnDeleteExpired) {
				
					this.mlngLastAutoDelete = lngNow;
					
					int[] arrImageTypes = cImageDBTable.LoadAllImageTypes(moDatabase.GetConnection());
					for (int intImageType : arrImageTypes) {
						// The timeout is in seconds: 86400 becomes 86,400,000 ms, and images last
						// accessed before now minus that are expired. Types whose timeout is zero
						// or less are skipped.
						long lngMSecondsToLive = moImageDataDelegate.ImageDiskCacheDeleteTimeout(intImageType) * 1000L;
						if (lngMSecondsToLive > 0) {
							Long lngDate = (new Date().getTime()) - lngMSecondsToLive;
							for (cImageDBTable oDBImage : cImageDBTable.LoadAllExpiredImages(moDatabase.GetConnection(), lngDate, intImageType)) {
								// The delegate can keep a file on disk, but the rows for every
								// expired image of the type are still deleted below.
								blnDeleteExpired = moImageDataDelegate.DeleteExpired(oDBImage.FileName, oDBImage.ImageType);
								if (blnDeleteExpired) {
									File oFileDel = new File(oDBImage.FileName);
									if (oFileDel.exists()) {
										oFileDel.delete();
									}
								}
							}
							cImageDBTable.DeleteAllExpiredImages(moDatabase.GetConnection(), lngDate, intImageType);
						}
					}
				}
				mlngLastAutoDelete = lngNow;
			}
		}
	}

	private void mDownloadLoop() {

		boolean blnImageToLoad = true;
		boolean blnHighPri = false;
		this.mblnIsRunning = true;

		// Each pass takes at most one request. A pass that finds both queues empty runs the sweep
		// once and then ends the loop.
		while (blnImageToLoad && !mblnShouldStop) {

			cImageRequest oImageRequest = null;
			blnImageToLoad = false;
			
			// High priority requests stay queued until downloaded; low priority ones are taken off at once
			synchronized (mlstHighPriority) {
				if (!mlstHighPriority.isEmpty()) {
					blnHighPri = true;
					// The request stays at the head of the queue while it downloads, so
					// RemoveDelegate can still detach its handler before the result is reported.
					oImageRequest = mlstHighPriority.peek();
					blnImageToLoad = true;
				}
			}
			
			if (!blnImageToLoad) {
				blnHighPri = false;
				synchronized (mlstLowPriority) {
					if (!mlstLowPriority.isEmpty()) {
						oImageRequest = mlstLowPriority.remove();
						blnImageToLoad = true;
					}
				}
			}

			if (blnImageToLoad) {
				this.DownloadImageRequest(oImageRequest);
				if (blnHighPri) {
					synchronized (mlstHighPriority) {
						// remove(Object) is used rather than removing the head, because
						// high-priority requests added during the download were pushed in front of
						// this one.
						mlstHighPriority.remove(oImageRequest);
					}
				}
			}
			else {
				mDeleteExpired();
			}
		}

		synchronized (this) {
			this.mblnIsRunning = false;
			// A request queued after the last look at the queues found the flag still set, so
			// its Start did nothing: a new thread takes it.
			if (!mblnShouldStop && (!mlstHighPriority.isEmpty() || !mlstLowPriority.isEmpty()))
				Start();
		}
	}
	
	/**
	 * Decides in order: mark the request out of date if its file is old or missing, answer from
	 * memory, answer from disk, else download. It always ends by notifying the handler, if one is
	 * still attached. An out-of-date request skips both caches so a fresh copy is fetched.
	 */
	public void DownloadImageRequest(cImageRequest oImageRequest) {
		String sFilePath = moImageDataDelegate.FilePathOfImageNamed(oImageRequest.ImageName, oImageRequest.ImageType);
		

		// Example: with a refresh rate of 3600 the cutoff is one hour ago, so a file modified two
		// hours ago marks the request out of date; a missing or empty file does too.
		if (!oImageRequest.IsOutOfDate && oImageRequest.NeedsDateCheck && moImageDataDelegate.AutoRefresh() && moImageDataDelegate.ImageDiskCacheRefreshRate(oImageRequest.ImageType) > 0) {
			File oFile = new File(sFilePath);
			if (oFile.exists() && oFile.length() > 0) {					
				Calendar oCal = Calendar.getInstance();
				oCal.add(Calendar.SECOND, -moImageDataDelegate.ImageDiskCacheRefreshRate(oImageRequest.ImageType));
				long lngTicks = oCal.getTimeInMillis();
				if (oFile.lastModified() < lngTicks) {
					oImageRequest.IsOutOfDate = true;
				}
			}
			else {
				oImageRequest.IsOutOfDate = true;
			}
		}		
		
		if (!oImageRequest.IsOutOfDate && moMemoryCache.getIfPresent(oImageRequest.CacheKey()) != null) {
			oImageRequest.Image = moMemoryCache.getIfPresent(oImageRequest.CacheKey());
			oImageRequest.IsDefaultImage = false;
			if (moImageDataDelegate.AutoDelete()) {
				cImageDBTable.SetLastAccessedDateForFile(sFilePath, oImageRequest.ImageType);
			}
		}
		else {
			File oFile = new File(sFilePath);
			// A disk hit here is decoded and returned without being put in the memory cache.
			if (!oImageRequest.IsOutOfDate && oFile.exists() && oFile.length() > 0) {					
				try {					
					oImageRequest.Image = BitmapFromFile(oFile);
					oImageRequest.IsDefaultImage = false;
				}
				catch (Exception ex) {
					String sMessage = String.format("DownloadImageRequest Image size %d - named %s = data not loaded from file in cache", oImageRequest.ImageType, oImageRequest.ImageName);
					Log.e(DEBUG_TAG, sMessage);
					sMessage = String.format("DownloadImageRequest File Error = %s", ex.getLocalizedMessage());
					Log.e(DEBUG_TAG, sMessage);
					oImageRequest.Image = this.mGetHoldingImageForType(oImageRequest.ImageType);
					oImageRequest.IsDefaultImage = true;
				}
				if (moImageDataDelegate.AutoDelete()) {
					cImageDBTable.SetLastAccessedDateForFile(sFilePath, oImageRequest.ImageType);
				}
			}
			else {
				Boolean blnContinue = true;
				// In a custom download the delegate writes to oFile and returns whether to go on;
				// a zero-length result is deleted and treated as a failure.
				Boolean blnUseCustomDownload = moImageDataDelegate.UseCustomDownload(oImageRequest.ImageName, oImageRequest.ImageType);

				String stURL = "Custom download";
				if (!blnUseCustomDownload) {
					stURL = moImageDataDelegate.URLOfImageNamed(oImageRequest.ImageName, oImageRequest.ImageType);			
				}
				
				try {
					if (blnUseCustomDownload) {
						blnContinue = moImageDataDelegate.CustomDownload(oImageRequest.ImageName, oImageRequest.ImageType, oFile);
						if (oFile.exists() && oFile.length() == 0) {
							String sMessage = String.format("DownloadImageRequest Image size %d - named %s = data downloaded from ImageDataDelegate.CustomDownload was 0 length", oImageRequest.ImageType, oImageRequest.ImageName);
							Log.e(DEBUG_TAG, sMessage);
							oFile.delete();
							blnContinue = false;
						}
					}
					else {					
						URL url = new URL(stURL);
						HttpURLConnection cnxn = (HttpURLConnection) url.openConnection();
						cnxn.setRequestMethod("GET");
						cnxn.setDoInput(true);
						cnxn.connect();
	
						InputStream iReader = cnxn.getInputStream();
						// After the stream is written, an empty file is deleted, so blnContinue is
						// true only if a non-empty file remains.
						cFile.writeInputStreamToFile(iReader, oFile);
						if (oFile.exists() && oFile.length() == 0) {
							String sMessage = String.format("DownloadImageRequest Image size %d - named %s = data downloaded from URL %s was 0 length", oImageRequest.ImageType, oImageRequest.ImageName, stURL);
							Log.e(DEBUG_TAG, sMessage);
							oFile.delete();
						}
						blnContinue = oFile.exists();
					}

					if (blnContinue) {
						// The file is decoded and scaled to MaxDimensionForSize for the type,
						// cached in memory under the request's key, and then passed with the same
						// file to cImage.SaveImage.
						oImageRequest.Image = cImage.DecodeFileForDisplay(oFile, moImageDataDelegate.MaxDimensionForSize(oImageRequest.ImageType), false);
						oImageRequest.IsDefaultImage = false;
						moMemoryCache.put(oImageRequest.CacheKey(), oImageRequest.Image);
						try {							
							cImage.SaveImage(oImageRequest.Image, oFile);
							if (moImageDataDelegate.AutoDelete()) {
								cImageDBTable.SetLastAccessedDateForFile(sFilePath, oImageRequest.ImageType);
							}

							if (moImageDataDelegate.AutoDelete()) {
								cImageDBTable.SetLastAccessedDateForFile(sFilePath, oImageRequest.ImageType);
							}
						} catch (FileNotFoundException ex) {
							String sMessage = String.format("DownloadImageRequest FileNotFoundException = %s", ex.getLocalizedMessage());
							Log.e(DEBUG_TAG, sMessage);
						} catch (IOException ex) {
							String sMessage = String.format("DownloadImageRequest IOException = %s", ex.getLocalizedMessage());
							Log.e(DEBUG_TAG, sMessage);
						}
					}
					else {
						// Failures give the type's holding image, flagged by IsDefaultImage so
						// handlers can tell it from real data.
						oImageRequest.Image = this.mGetHoldingImageForType(oImageRequest.ImageType);
						oImageRequest.IsDefaultImage = true;
					}
				}
				catch (Exception ex) {
					String sMessage = String.format("DownloadImageRequest Image size %d - named %s = data not downloaded from URL %s ", oImageRequest.ImageType, oImageRequest.ImageName, stURL);
					Log.e(DEBUG_TAG, sMessage);
					sMessage = String.format("DownloadImageRequest Error = %s", ex.getMessage());
					Log.e(DEBUG_TAG, sMessage);
					ex.printStackTrace();
					oImageRequest.Image = this.mGetHoldingImageForType(oImageRequest.ImageType);
					oImageRequest.IsDefaultImage = true;
				}
			}
		}

		try {
			// The handler runs on the downloader thread. Its exceptions are logged so that one bad
			// handler cannot end the loop.
			if (oImageRequest.DownloadHandler != null) {
				oImageRequest.DownloadHandler.handleImageLoaded(oImageRequest);
			}
		} catch (Exception ex) {
			String sMessage = String.format("DownloadImageRequest Exception trying to raise event : %s", ex.getLocalizedMessage());
			Log.e(DEBUG_TAG, sMessage);
		}
	
	}

	/**
	 * Start is called after each enqueue; it does nothing if a loop thread is already running.
	 */
	public void addImageDownload(cImageRequest oRequest, boolean blnHighPriority) {
		if (blnHighPriority) {
			synchronized (mlstHighPriority) {
				mlstHighPriority.addFirst(oRequest);
			}
		}
		else {
			synchronized (mlstLowPriority) {
				mlstLowPriority.add(oRequest);
			}
		}
		
		Start();
	}
	
	/**
	 * Queues a request with no handler, for prefetching: nothing is notified, and a successful
	 * download lands in the memory cache and on disk.
	 */
	public void addImageDownload(String sImageName, int oImageType, boolean blnHighPriority, boolean blnNeedsDateCheck) {
		cImageRequest oRequest = new cImageRequest(sImageName, oImageType);
		oRequest.NeedsDateCheck = blnNeedsDateCheck;
		oRequest.DownloadHandler = null;
		this.addImageDownload(oRequest, blnHighPriority);
	}

	/**
	 * With no handler, nothing is detached and a cache miss is queued at low priority.
	 */
	public Bitmap LoadAndReturnImageForDisplay(String sImageName, int oImageType) {
		return LoadAndReturnImageForDisplay(sImageName, oImageType, null, 0);
	}
	
	public Bitmap LoadAndReturnImageForDisplayForDelegate(String sImageName, int oImageType, I_ImageDownloadDelegate oDelegate, int oTag) {
		return LoadAndReturnImageForDisplay(sImageName, oImageType, new cImageDownloadHandler(oDelegate), oTag);	
	}
	
	/**
	 * Returns at once whatever is available: the cached bitmap, a disk decode or the holding
	 * image. A miss queues a download, at high priority only when a handler will receive the
	 * result. An earlier queued request with the same handler or delegate, tag and type is
	 * detached first, so it cannot report a stale image to a reused view.
	 */
	public Bitmap LoadAndReturnImageForDisplay(String sImageName, int oImageType, cImageDownloadHandler oHandler, int oTag) {
		
		if (oHandler != null) {
			this.RemoveDelegate(oHandler, oTag, oImageType);
		}

		cImageRequest oRequest = new cImageRequest(sImageName, oImageType);
		oRequest.DownloadHandler = oHandler;
		oRequest.Tag = oTag;

		String sFile = moImageDataDelegate.FilePathOfImageNamed(sImageName, oImageType);
		boolean blnAddToQueue = (oHandler != null);
		if (this.moMemoryCache.getIfPresent(oRequest.CacheKey()) != null) {
			oRequest.Image = moMemoryCache.getIfPresent(oRequest.CacheKey());
			oRequest.IsDefaultImage = false;
		}
		else {
			File oFile = new File(sFile);
			if (oFile.exists() && oFile.length() != 0) {					
				try {					
						oRequest.Image = BitmapFromFile(oFile);
						oRequest.IsDefaultImage = false;
						moMemoryCache.put(oRequest.CacheKey(), oRequest.Image);
						if (moImageDataDelegate.AutoDelete()) {
							cImageDBTable.SetLastAccessedDateForFile(sFile, oRequest.ImageType);
						}
						
						// There is no positive-rate check here: with a rate of 0 the cutoff is the
						// current time. A stale file still returns its bitmap now and queues a
						// high-priority refresh for the handler.
						File oFileCacheTestFile = new File(sFile);
						if (oFileCacheTestFile.exists()) {											
							if (moImageDataDelegate.AutoRefresh() && oFileCacheTestFile.length() > 0) {					
								Calendar oCal = Calendar.getInstance();
								oCal.add(Calendar.SECOND, -moImageDataDelegate.ImageDiskCacheRefreshRate(oRequest.ImageType));
								long lngTicks = oCal.getTimeInMillis();
								if (oFileCacheTestFile.lastModified() < lngTicks) {
									oRequest.IsOutOfDate = true;
									addImageDownload(oRequest, true);
								}
							}
						}											
				}
				catch (Exception ex) {
					Log.e(DEBUG_TAG, "LoadAndReturnImageForDisplay - error - file cache - " + ex.getLocalizedMessage());
					oRequest.Image = this.mGetHoldingImageForType(oRequest.ImageType);
					oRequest.IsDefaultImage = true;
				}
			}
			else {
				oRequest.Image = this.mGetHoldingImageForType(oImageType);
				addImageDownload(oRequest, blnAddToQueue);
			}
		}
		return oRequest.Image;
	}

	/**
	 * Wraps the delegate in a new handler, so detaching earlier requests relies on matching the
	 * delegate rather than the handler.
	 */
	public void LoadImageForDisplay(String sImageName, int oImageType, I_ImageDownloadDelegate oDelegate, int oTag) {
		LoadImageForDisplay(sImageName, oImageType, new cImageDownloadHandler(oDelegate), oTag);	
	}
	
	/**
	 * Unlike LoadAndReturnImageForDisplay, the handler is notified at once with the cached, disk
	 * or holding image. If a stale or missing file queued a high-priority download, it is notified
	 * again from the loop thread when that download ends.
	 */
	public void LoadImageForDisplay(String sImageName, int oImageType, cImageDownloadHandler oHandler, int oTag) {
		this.RemoveDelegate(oHandler, oTag, oImageType);
		
		cImageRequest oRequest = new cImageRequest(sImageName, oImageType);
		oRequest.DownloadHandler = oHandler;
		oRequest.Tag = oTag;

		String sFile = moImageDataDelegate.FilePathOfImageNamed(sImageName, oImageType);
		if (this.moMemoryCache.getIfPresent(oRequest.CacheKey()) != null) {
			oRequest.Image = moMemoryCache.getIfPresent(oRequest.CacheKey());
			oRequest.IsDefaultImage = false;
			if (moImageDataDelegate.AutoDelete()) {
				cImageDBTable.SetLastAccessedDateForFile(sFile, oRequest.ImageType);
			}
			// A memory hit still checks the age of the file on disk and can queue a refresh.
			File oFileCacheTestFile = new File(sFile);
			if (oFileCacheTestFile.exists()) {											
				if (moImageDataDelegate.AutoRefresh() && oFileCacheTestFile.length() > 0) {					
					Calendar oCal = Calendar.getInstance();
					oCal.add(Calendar.SECOND, -moImageDataDelegate.ImageDiskCacheRefreshRate(oRequest.ImageType));
					long lngTicks = oCal.getTimeInMillis();
					if (oFileCacheTestFile.lastModified() < lngTicks) {
						oRequest.IsOutOfDate = true;
						addImageDownload(oRequest, true);
					}
				}
			}
		}
		else {
			File oFile = new File(sFile);
			// The disk hit is not put in the memory cache, so the next call decodes the file
			// again.
			if (oFile.exists() && oFile.length() > 0) {					
				try {					
						oRequest.Image = BitmapFromFile(oFile);
						oRequest.IsDefaultImage = false;
						if (moImageDataDelegate.AutoDelete()) {
							cImageDBTable.SetLastAccessedDateForFile(sFile, oRequest.ImageType);
						}
				}
				catch (Exception ex) {
					Log.e(DEBUG_TAG, "LoadImageForDisplay - error - file cache - " + ex.getLocalizedMessage());
					oRequest.Image = this.mGetHoldingImageForType(oRequest.ImageType);
					oRequest.IsDefaultImage = true;
				}
				// A refresh rate of zero or less skips the type, as the delete timeout does.
				if (moImageDataDelegate.AutoRefresh() && moImageDataDelegate.ImageDiskCacheRefreshRate(oRequest.ImageType) > 0) {
					Calendar oCal = Calendar.getInstance();
					oCal.add(Calendar.SECOND, -moImageDataDelegate.ImageDiskCacheRefreshRate(oRequest.ImageType));
					long lngTicks = oCal.getTimeInMillis();
					if (oFile.lastModified() < lngTicks) {
						oRequest.IsOutOfDate = true;
						addImageDownload(oRequest, true);
					}
				}
			}
			else {
				oRequest.Image = this.mGetHoldingImageForType(oRequest.ImageType);
				oRequest.IsDefaultImage = true;
				addImageDownload(oRequest, true);
			}
		}

		try {
			if (oRequest.DownloadHandler != null) {
				oRequest.DownloadHandler.handleImageLoaded(oRequest);
			}
		} catch (Exception ex) {
			Log.e(DEBUG_TAG, "LoadImageForDisplay - Exception trying to raise event - " + ex.getLocalizedMessage());
		}

	}

	/**
	 * Acts on the current shared instance only; with no instance it does nothing.
	 */
	public static void RemoveDelegate(I_ImageDownloadDelegate oDelegate) {
		cImageDownloader oOldImageDownloader = moImageDownloader;
		if (oOldImageDownloader != null) {
			oOldImageDownloader.mRemoveDelegate(oDelegate);
		}
	}

	/**
	 * Matches requests by delegate identity, and clears both the handler's delegate and the
	 * request's handler. The requests stay queued and are still downloaded, only unreported.
	 */
	private void mRemoveDelegate(I_ImageDownloadDelegate oDelegate) {
		synchronized (mlstHighPriority) {
			if (!mlstHighPriority.isEmpty()) {
				for (cImageRequest oReq : mlstHighPriority) {
					try {
						if (oReq.DownloadHandler != null) {
							if (oReq.DownloadHandler.DownloadDelegate != null && oReq.DownloadHandler.DownloadDelegate == oDelegate) {
								oReq.DownloadHandler.DownloadDelegate = null;
								oReq.DownloadHandler = null;
							}
						}
					} catch (Exception ex) {}
				}
			}
		}
		
		synchronized (mlstLowPriority) {
			if (!mlstLowPriority.isEmpty()) {
				for (cImageRequest oReq : mlstLowPriority) {
					try {
						if (oReq.DownloadHandler != null) {
							if (oReq.DownloadHandler.DownloadDelegate != null && oReq.DownloadHandler.DownloadDelegate == oDelegate) {
								oReq.DownloadHandler.DownloadDelegate = null;
								oReq.DownloadHandler = null;
							}
						}
					} catch (Exception ex) {}
				}
			}
		}
	}

	/**
	 * Matches the same handler object, or any handler holding the same delegate; the handler
	 * itself keeps its delegate.
	 */
	protected void RemoveDelegate(cImageDownloadHandler oHandler) {
		synchronized (mlstHighPriority) {
			if (!mlstHighPriority.isEmpty()) {
				for (cImageRequest oReq : mlstHighPriority) {
					try {
						if (oReq.DownloadHandler != null) {
							if (oReq.DownloadHandler == oHandler || (oReq.DownloadHandler.DownloadDelegate != null && oHandler.DownloadDelegate != null && oReq.DownloadHandler.DownloadDelegate == oHandler.DownloadDelegate)) {
								oReq.DownloadHandler = null;
							}
						}
					} catch (Exception ex) {}
				}
			}
		}
		
		synchronized (mlstLowPriority) {
			if (!mlstLowPriority.isEmpty()) {
				for (cImageRequest oReq : mlstLowPriority) {
					try {
						if (oReq.DownloadHandler != null) {
							if (oReq.DownloadHandler == oHandler || (oReq.DownloadHandler.DownloadDelegate != null && oHandler.DownloadDelegate != null && oReq.DownloadHandler.DownloadDelegate == oHandler.DownloadDelegate)) {
								oReq.DownloadHandler = null;
							}
						}
					} catch (Exception ex) {}
				}
			}
		}
	}

	/**
	 * Like the two-argument form, but only for requests with the same tag and image type, so other
	 * views served by the same delegate keep their callbacks.
	 */
	protected void RemoveDelegate(cImageDownloadHandler oHandler, int oTag, int oImageType) {
		synchronized (mlstHighPriority) {
			if (!mlstHighPriority.isEmpty()) {
				for (cImageRequest oReq : mlstHighPriority) {
					try {
						if (oReq.DownloadHandler != null) {
							if (oReq.Tag == oTag && oReq.ImageType == oImageType) {
								if (oReq.DownloadHandler == oHandler || (oReq.DownloadHandler.DownloadDelegate != null && oHandler.DownloadDelegate != null && oReq.DownloadHandler.DownloadDelegate == oHandler.DownloadDelegate)) {
										oReq.DownloadHandler = null;
								}
							}
						}
					} catch (Exception ex) {}
				}
			}
		}

		synchronized (mlstLowPriority) {
			if (!mlstLowPriority.isEmpty()) {
				for (cImageRequest oReq : mlstLowPriority) {
					try {
						if (oReq.DownloadHandler != null) {
							if (oReq.Tag == oTag && oReq.ImageType == oImageType) {
								if (oReq.DownloadHandler == oHandler || (oReq.DownloadHandler.DownloadDelegate != null && oHandler.DownloadDelegate != null && oReq.DownloadHandler.DownloadDelegate == oHandler.DownloadDelegate)) {
									oReq.DownloadHandler = null;
								}
							}
						}
					} catch (Exception ex) {}
				}
			}
		}
	}

    /**
     * Reads the whole file into memory and decodes it; files longer than Integer.MAX_VALUE bytes
     * are rejected before the array is allocated. decodeByteArray returns null rather than
     * throwing when the bytes are not an image.
     */
    public static Bitmap BitmapFromFile(File oFile) throws IOException {
		BufferedInputStream oReader = new BufferedInputStream(new FileInputStream(oFile));
		long lngSize = oFile.length();
		
		if(lngSize > Integer.MAX_VALUE){
		    throw new IOException("Cannot read files larger than " + Integer.MAX_VALUE + " bytes");
		}
				
		byte[] aMappedData = new byte[(int)lngSize];
		oReader.read(aMappedData, 0, (int)lngSize);
		oReader.close();
		return BitmapFactory.decodeByteArray(aMappedData, 0, (int)lngSize);
		
    }

	/**
	 * Holding images are cached under the type number as a string, for example type 3 under "3",
	 * in the same cache as real images. The delegate is asked again only after that entry expires
	 * or is reclaimed.
	 */
	private Bitmap mGetHoldingImageForType(int oImageType) {
		Bitmap oImage;
		if (this.moMemoryCache.getIfPresent(String.valueOf(oImageType)) != null) {
			oImage = this.moMemoryCache.getIfPresent(String.valueOf(oImageType));
		} else {
			oImage = this.moImageDataDelegate.HoldingImageForSize(oImageType);
			this.moMemoryCache.put(String.valueOf(oImageType), oImage);
		}
		return oImage;
	}

	
}
