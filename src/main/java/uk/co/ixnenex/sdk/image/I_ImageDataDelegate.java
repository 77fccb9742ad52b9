package uk.co.ixnenex.sdk.image;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Callbacks an image cache uses to map an image name and type to a file, a URL, cache timing and
 * an optional custom download.
 */
public interface I_ImageDataDelegate {
	/*
	 	Files
	 */
	public String FileNameOfImageNamed(String pstrImageName, int pintImageType);
	public String FilePathOfImageNamed(String pstrImageName, int pintImageType);

	/*
		Spec
	 */

	int MaxDimensionForSize(int pintSize);
	Boolean AutoDelete();
	Boolean AutoRefresh();
	int AutoDeleteInterval();
	Boolean DeleteExpired();

	/*
	 	Image Delete values
	 */

    // How long an image of the given type may remain unused before it is deleted
    public int ImageDiskCacheDeleteTimeout(int pintImageType);

    // How long before an image file of the given type on disk is refreshed
    public int ImageDiskCacheRefreshRate(int pintImageType);
    
    // Delete expired images for these files
    public Boolean DeleteExpired(String pstrImageName, int pintImageType);

	/*
	 	URLS
	 */

	public String URLOfImageNamed(String pstrImageName, int pintImageType);

	/*
		Cover Images
	 */
	public Bitmap HoldingImageForSize(int pintSize);

	/*
	 	Custom download
	 */
	boolean UseCustomDownload(String pstrImageName, int pintImageType);
	/**
	 * Called only when UseCustomDownload returns true for the same name and type; writes the image
	 * into poDestination.
	 */
	boolean CustomDownload(String pstrImageName, int pintImageType, File poDestination);
}
