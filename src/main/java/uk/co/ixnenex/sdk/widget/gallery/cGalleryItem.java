/*
 * Holds one gallery entry: its server ID, upload state, deleted flag, remote URL or pending
 * download call, content type, name, caption, local URIs and a decoded bitmap. The constructor
 * derives the upload state from the ID, and the setters change each field independently
 * afterwards. fromJson builds an instance with Gson, which matches JSON keys to these field names
 * exactly, such as "ID" or "ImageName".
 */
package uk.co.ixnenex.sdk.widget.gallery;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;

import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

public class cGalleryItem
{
    private int ID;

    private eGalleryItemUploadStatusEnumerator UploadStatus;

    private boolean Deleted;

    private String URL;

    /**
     * The Retrofit call that fetches this item's file body.
     */
    private Call<ResponseBody> FileDownload;

    private String ContentType;

    private String ImageName;

    private String ImageCaption;

    private Uri ImageUri;

    private Uri AttachmentUri;

    private Bitmap ImageBitmap;

    /**
     * A positive ID marks the item COMPLETE, zero or negative marks it PENDING: cGalleryItem(42)
     * is COMPLETE, cGalleryItem(0) is PENDING.
     */
    public cGalleryItem(int intID)
    {
        this.ID             = intID;

        if (intID > 0)
            setUploadStatus(eGalleryItemUploadStatusEnumerator.COMPLETE);
        else
            setUploadStatus(eGalleryItemUploadStatusEnumerator.PENDING);
    }

    public int getID() {
        return ID;
    }

    /**
     * Changing the ID later leaves UploadStatus unchanged, because the status is derived only in
     * the constructor.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    public eGalleryItemUploadStatusEnumerator getUploadStatus() {
        return UploadStatus;
    }

    public void setUploadStatus(eGalleryItemUploadStatusEnumerator uploadStatus) {
        UploadStatus = uploadStatus;
    }

    public boolean isDeleted() {
        return Deleted;
    }

    public void setDeleted(boolean deleted) {
        Deleted = deleted;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public Call<ResponseBody> getFileDownload() {
        return FileDownload;
    }

    public void setFileDownload(Call<ResponseBody> fileDownload) {
        FileDownload = fileDownload;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String contentType) {
        ContentType = contentType;
    }

    public String getImageName() {
        return ImageName;
    }

    public void setImageName(String imageName) {
        ImageName = imageName;
    }

    public String getImageCaption() {
        return ImageCaption;
    }

    public void setImageCaption(String imageCaption) {
        ImageCaption = imageCaption;
    }

    public Uri getImageUri() {
        return ImageUri;
    }

    public void setImageUri(Uri imageUri) {
        ImageUri = imageUri;
    }

    public Uri getAttachmentUri() {
        return AttachmentUri;
    }

    public void setAttachmentUri(Uri attachmentUri) {
        AttachmentUri = attachmentUri;
    }

    public Bitmap getImageBitmap() {
        return ImageBitmap;
    }

    public void setImageBitmap(Bitmap showBitmap) {
        ImageBitmap = showBitmap;
    }

    /**
     * The argument goes in front of the current date text, so the result starts with sExt and ends
     * with the date formatted as CRM_DATE_ONLY_v3.
     */
    public String getNewImageName(String sExt)
    {
        return sExt + cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY_v3).format(new Date());
    }

    /**
     * Gson fills fields from the JSON without calling the int constructor, so UploadStatus comes
     * only from the JSON and is not derived from ID.
     */
    public static cGalleryItem fromJson(String jsonValue)
    {
        final GsonBuilder builder = new GsonBuilder();
        final Gson gson = builder.create();

        return gson.fromJson(jsonValue, cGalleryItem.class);
    }
}
