/*
 * Describes one downloadable media file and tracks which version of it is stored locally. Title,
 * category, type, file name, version and the video and download-required flags are plain fields
 * with accessors. SaveFileVersion and GetFileVersion store and read the version in a private
 * SharedPreferences file, under a key built from the file name. LocalFilePath joins the media
 * cache folder from cApplicationData with the file name. Because the key depends on mstrFileName,
 * the file name must be set before a version is saved or read.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

public class cMedia {

    private String mstrCategory;
    private String mstrTitle;
    private String mstrType;
    private String mstrFileName;
    private String mstrVersion;
    private boolean mDownloadRequired;

    private boolean mIsVideo;

    private static final String kPREFS_NAME = "Hydraquip_Media";
    private static final String kPREFS_KEY_VERSION_PREFIX = "version_";

    public cMedia() {
        setCategory(null);
        setTitle(null);
        setType(null);
        setFileName(null);
        setVersion(null);
        setIsVideo(false);
        setDownloadRequired(false);
    }

    /**
     * Category, type and version stay at Java's default null, and the download flag stays false.
     */
    public cMedia(String title,
                  String fileName,
                  boolean isVideo) {
        setTitle(title);
        setFileName(fileName);
        setIsVideo(isVideo);
    }

    /**
     * A null or empty version removes the key, so GetFileVersion then returns null. commit writes
     * synchronously.
     */
    public void SaveFileVersion(Context oContext) throws Exception {
        SharedPreferences.Editor oPrefsEditor = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE).edit();
        if (TextUtils.isEmpty(mstrVersion))
            oPrefsEditor.remove(mGetVersionPrefName());
        else
            oPrefsEditor.putString(mGetVersionPrefName(), mstrVersion);
        oPrefsEditor.commit();
    }

    /**
     * Returns null when no version has been saved under this file name's key.
     */
    public String GetFileVersion(Context oContext) throws Exception {
        SharedPreferences oSharedPreferences = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
        return oSharedPreferences.getString(mGetVersionPrefName(), null);
    }

    /**
     * Only builds the path. Nothing here checks whether the file exists.
     */
    public File LocalFilePath(Context oContext) throws Exception {
        cApplicationData oApplicationData = cApplicationData.sharedApplicationData(oContext);
        return new File(oApplicationData.MediaCachePath + File.separator + mstrFileName);
    }

    /**
     * Joins "version_" and "_" before the name, so "guide.pdf" gives "version__guide.pdf". Entries
     * with a null or empty name all share the key "version__".
     */
    private String mGetVersionPrefName() {
        return !TextUtils.isEmpty(mstrFileName) ? kPREFS_KEY_VERSION_PREFIX + "_" + mstrFileName : kPREFS_KEY_VERSION_PREFIX + "_";
    }

    public String getCategory() {
        return mstrCategory;
    }

    public void setCategory(String mstrCategory) {
        this.mstrCategory = mstrCategory;
    }

    public String getTitle() {
        return mstrTitle;
    }

    public void setTitle(String mstrTitle) {
        this.mstrTitle = mstrTitle;
    }

    public String getType() {
        return mstrType;
    }

    public void setType(String mstrType) {
        this.mstrType = mstrType;
    }

    public String getFileName() {
        return mstrFileName;
    }

    public void setFileName(String mstrFileName) {
        this.mstrFileName = mstrFileName;
    }

    public String getVersion() {
        return mstrVersion;
    }

    public void setVersion(String mstrVersion) {
        this.mstrVersion = mstrVersion;
    }

    public boolean IsVideo() {
        return mIsVideo;
    }

    public void setIsVideo(boolean mIsVideo) {
        this.mIsVideo = mIsVideo;
    }

    public boolean DownloadRequired() {
        return mDownloadRequired;
    }

    public void setDownloadRequired(boolean mDownloadRequired) {
        this.mDownloadRequired = mDownloadRequired;
    }
}
