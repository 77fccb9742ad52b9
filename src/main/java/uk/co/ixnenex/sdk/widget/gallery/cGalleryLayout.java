/*
 * Shows a list of gallery items as a vertical stack of rows of three, two or one image, and
 * reports user actions on them to a single registered listener. SetupGallery stores the list and
 * rebuilds every row. Each cell takes its image from a local Uri, a Retrofit download or a URL
 * loaded through Glide, and can also show delete, upload-status and caption controls. Every
 * clickable view carries its item ID as a tag keyed by its own view ID, and the shared click
 * listeners read that tag back and pass it to the listener. Downloads run off the main thread,
 * save PDF responses into the cache and build a thumbnail bitmap on the item, then post a Glide
 * load to the main thread.
 */
package uk.co.ixnenex.sdk.widget.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.io.cFile;
import uk.co.ixnenex.sdk.util.cUtil;

public class cGalleryLayout extends LinearLayout {

    /* ATTRIBUTES */
    private static final String TAG = "cGalleryLayout";
    public static final int kMAX_IMAGE_SIZE                 = 320;
    /**
     * Captions longer than this many characters are cut to this length and get "..." appended.
     */
    private static final int kCAPTION_MAX_LENGTH            = 20;

    /**
     * Holds the caller's list itself rather than a copy, so GetItemWithID sees later changes to
     * that list, but rows are only rebuilt by another SetupGallery call.
     */
    private ArrayList<cGalleryItem> marrItems;
    private final LayoutInflater mInflater;
    /**
     * Only one listener is kept, so registering another replaces it, and every callback is skipped
     * while it is null.
     */
    private iGalleryLayoutListener moListener;
    /**
     * When true, delete buttons are hidden instead of getting a click listener; only the
     * four-argument SetupGallery sets it, and later one-argument calls keep it.
     */
    private boolean mblnNoDelete = false;
    /**
     * When true, caption buttons still show their text but get no click listener.
     */
    private boolean mblnNoEditCaption = false;
    /**
     * When true, status icons are left as the layout defines them instead of being set from each
     * item's upload status.
     */
    private boolean mblnNoUploadProgress = false;

    public cGalleryLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Sets up a vertical stack and fetches the inflater once here, because every row built later
     * needs it.
     */
    public cGalleryLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cGalleryLayout, 0, 0);
        a.recycle();

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The flags are stored before the rebuild, so the rows built by this call already honour them;
     * each true value turns its feature off.
     */
    public void SetupGallery(@NonNull ArrayList<cGalleryItem> arrItems, boolean nDelete, boolean nEditCaption, boolean nUploadProgress)
    {
        this.mblnNoDelete = nDelete;
        this.mblnNoEditCaption = nEditCaption;
        this.mblnNoUploadProgress = nUploadProgress;
        SetupGallery(arrItems);
    }
    /**
     * Removes all existing rows before laying out the new list, so a second call replaces the rows
     * instead of appending to them; an empty list leaves no children.
     */
    public void SetupGallery(@NonNull ArrayList<cGalleryItem> arrItems) {
        this.marrItems = arrItems;
        this.removeAllViews();
        mLayoutJobImages(marrItems);
    }

    public void RegisterForGalleryLayoutListener(@Nullable iGalleryLayoutListener rListener)
    {
        moListener = rListener;
    }

    public void UnRegisterFromGalleryLayoutListener()
    {
        moListener = null;
    }

    /**
     * Public so that callers can send their own errors through the same listener callback; the
     * exception is dropped when no listener is registered.
     */
    public void LogException(String strMethod, Exception e)
    {
        if(moListener != null)
            moListener.OnGalleryLayoutException(strMethod, e);
    }

    /**
     * Linear search that returns the first item whose ID matches, so with duplicate IDs the
     * earlier item wins; returns null when no list is set, the list is empty or nothing matches.
     */
    @Nullable
    public cGalleryItem GetItemWithID(int nID)
    {
        if(marrItems != null && marrItems.size() > 0)
            for(cGalleryItem oItem : marrItems)
                if(oItem.getID() == nID)
                    return oItem;
        return null;
    }

    /**
     * Cuts the list into rows from its end backwards: a full row of three is taken while three or
     * more items remain, and the last one or two items form the final row. For 7 items the rows
     * are items 4-6, then 1-3, then item 0 alone; for 5 items they are 2-4, then 0-1. Rows are
     * appended in that order, so the partial row sits at the bottom.
     */
    private void mLayoutJobImages(ArrayList<cGalleryItem> arrItems)
    {
        // Counts the items not yet placed, which is also the exclusive end of the next row.
        int nIndex = arrItems.size();
        if(nIndex > 0) {
            while(nIndex > 0)
            {
                final ArrayList<cGalleryItem> arrImages;
                final int nLayout;
                if(nIndex >= 3) {
                    int nStartIndex = nIndex - 3;
                    arrImages = mGetImageArray(arrItems, nStartIndex, 3);
                    nIndex = nIndex - 3;
                    nLayout = R.layout.gallery_layout_tripple;
                } else if(nIndex == 2) {
                    int nStartIndex = nIndex - 2;
                    arrImages = mGetImageArray(arrItems, nStartIndex, 2);
                    nIndex = nIndex - 2;
                    nLayout = R.layout.gallery_layout_double;
                } else {
                    int nStartIndex = nIndex - 1;
                    arrImages = mGetImageArray(arrItems, nStartIndex, 1);
                    nIndex = nIndex - 1;
                    nLayout = R.layout.gallery_layout_single;
                }

                // The count passed always matches the chosen layout, and mInflateImage fills cells
                // only when it does.
                addView(mInflateImage(nLayout, arrImages));
            }
        }
    }

    /**
     * Copies nCount consecutive items starting at nIndex; callers pass a start and count that stay
     * within the list.
     */
    private ArrayList<cGalleryItem> mGetImageArray(final ArrayList<cGalleryItem> arrItems, int nIndex, final int nCount)
    {
        ArrayList<cGalleryItem> arr = new ArrayList<>();
        while(arr.size() < nCount)
        {
            arr.add(arrItems.get(nIndex));
            nIndex++;
        }
        return arr;
    }

    /**
     * Inflates one row and fills each of its cells from the matching item; if the item count does
     * not match the layout, the row is returned unfilled. Each cell tags its image, delete button
     * and caption button with the item ID, keyed by the view's own ID, which is how the click
     * listeners tell which item was pressed.
     */
    private View mInflateImage(final int nLayoutID, final ArrayList<cGalleryItem> arrImages)
    {
        View view = mInflater.inflate(nLayoutID, null);
        if(nLayoutID == R.layout.gallery_layout_single) {
            if(arrImages.size() == 1) {
                cGalleryItem image = arrImages.get(0);

                ImageView img = view.findViewById(R.id.image_single);
                mLoadImageIntoView(img, image);
                img.setTag(img.getId(), image.getID());
                // Items marked deleted are dimmed to 35% opacity and get no full-screen click, but
                // their delete button is still wired unless deletion is turned off.
                img.setAlpha(image.isDeleted() ? 0.35f : 1.0f);
                if(!image.isDeleted())
                    img.setOnClickListener(btnFullScreenImage_Click);

                Button imgDelete = view.findViewById(R.id.image_single_cancel);
                imgDelete.setTag(imgDelete.getId(), image.getID());
                if(!mblnNoDelete) {
                    imgDelete.setOnClickListener(btnRemoveImage_Click);
                } else {
                    imgDelete.setVisibility(GONE);
                }

                ImageView imgStatus = view.findViewById(R.id.image_single_status);
                // With progress display turned off, the status icon is not touched at all.
                if (!mblnNoUploadProgress) {
                    mUpdateImageStatus(imgStatus, image.getUploadStatus());
                }

                // The caption button appears only for a non-empty caption and carries only the
                // item ID, so a caption editor has to look the item up by ID.
                if (!TextUtils.isEmpty(image.getImageCaption())) {
                    Button btnCaption = view.findViewById(R.id.image_caption_button);
                    btnCaption.setTag(btnCaption.getId(), image.getID());
                    final String strCaption = image.getImageCaption();
                    // A 24-character caption becomes its first 20 characters followed by "...",
                    // and a caption of 20 characters or fewer is shown whole.
                    btnCaption.setText(strCaption.length() > kCAPTION_MAX_LENGTH ? strCaption.substring(0, kCAPTION_MAX_LENGTH) + "..." : strCaption);
                    btnCaption.setVisibility(VISIBLE);
                    if (!mblnNoEditCaption) {
                        btnCaption.setOnClickListener(btnImageCaption_Click);
                    }
                }
            }
        } else if(nLayoutID == R.layout.gallery_layout_double) {
            // Same wiring as the single cell, repeated for the left and right cells with their own
            // view IDs and numbered caption buttons.
            if  (arrImages.size() == 2) {

                cGalleryItem image = arrImages.get(0);
                ImageView img = view.findViewById(R.id.image_double_1);
                mLoadImageIntoView(img, image);
                img.setTag(img.getId(), image.getID());
                img.setAlpha(image.isDeleted() ? 0.35f : 1.0f);
                if(!image.isDeleted())
                    img.setOnClickListener(btnFullScreenImage_Click);

                Button imgDelete = view.findViewById(R.id.image_double_cancel1);
                imgDelete.setTag(imgDelete.getId(), image.getID());
                if(!mblnNoDelete) {
                    imgDelete.setOnClickListener(btnRemoveImage_Click);
                } else {
                    imgDelete.setVisibility(GONE);
                }

                ImageView imgStatus = view.findViewById(R.id.image_double_status1);
                if(!mblnNoUploadProgress) {
                    mUpdateImageStatus(imgStatus, image.getUploadStatus());
                }

                if (!TextUtils.isEmpty(image.getImageCaption())) {
                    Button btnCaption = view.findViewById(R.id.image_caption_1_button);
                    final String strCaption = image.getImageCaption();
                    btnCaption.setText(strCaption.length() > kCAPTION_MAX_LENGTH ? strCaption.substring(0, kCAPTION_MAX_LENGTH) + "..." : strCaption);
                    btnCaption.setTag(btnCaption.getId(), image.getID());
                    btnCaption.setVisibility(VISIBLE);
                    if (!mblnNoEditCaption) {
                        btnCaption.setOnClickListener(btnImageCaption_Click);
                    }
                }

                // Reuses the same locals for the second item; each lookup uses the second cell's
                // IDs, so nothing set on the first cell is overwritten.
                image = arrImages.get(1);
                img = view.findViewById(R.id.image_double_2);
                mLoadImageIntoView(img, image);
                img.setTag(img.getId(), image.getID());
                img.setAlpha(image.isDeleted() ? 0.35f : 1.0f);
                if(!image.isDeleted())
                    img.setOnClickListener(btnFullScreenImage_Click);

                imgDelete = view.findViewById(R.id.image_double_cancel2);
                imgDelete.setTag(imgDelete.getId(), image.getID());
                if(!mblnNoDelete) {
                    imgDelete.setOnClickListener(btnRemoveImage_Click);
                } else {
                    imgDelete.setVisibility(GONE);
                }

                imgStatus = view.findViewById(R.id.image_double_status2);
                if(!mblnNoUploadProgress) {
                    mUpdateImageStatus(imgStatus, image.getUploadStatus());
                }

                if (!TextUtils.isEmpty(image.getImageCaption())) {
                    Button btnCaption = view.findViewById(R.id.image_caption_2_button);
                    final String strCaption = image.getImageCaption();
                    btnCaption.setText(strCaption.length() > kCAPTION_MAX_LENGTH ? strCaption.substring(0, kCAPTION_MAX_LENGTH) + "..." : strCaption);
                    btnCaption.setTag(btnCaption.getId(), image.getID());
                    btnCaption.setVisibility(VISIBLE);
                    if (!mblnNoEditCaption) {
                        btnCaption.setOnClickListener(btnImageCaption_Click);
                    }
                }
            }
        } else if(nLayoutID == R.layout.gallery_layout_tripple) {
            // Same per-cell wiring for three cells; caption buttons 1 to 3 belong to items 0 to 2.
            if  (arrImages.size() == 3) {
                cGalleryItem image = arrImages.get(0);
                ImageView img = view.findViewById(R.id.image_triple_1);
                mLoadImageIntoView(img, image);
                img.setTag(img.getId(), image.getID());
                img.setAlpha(image.isDeleted() ? 0.35f : 1.0f);
                if(!image.isDeleted()) {
                    img.setOnClickListener(btnFullScreenImage_Click);
                }

                Button imgDelete = view.findViewById(R.id.image_triple_cancel1);
                imgDelete.setTag(imgDelete.getId(), image.getID());
                if(!mblnNoDelete) {
                    imgDelete.setOnClickListener(btnRemoveImage_Click);
                } else {
                    imgDelete.setVisibility(GONE);
                }
                ImageView imgStatus = view.findViewById(R.id.image_triple_status1);
                if(!mblnNoUploadProgress) {
                    mUpdateImageStatus(imgStatus, image.getUploadStatus());

                }

                if (!TextUtils.isEmpty(image.getImageCaption())) {
                    Button btnCaption = view.findViewById(R.id.image_caption_1_button);
                    final String strCaption = image.getImageCaption();
                    btnCaption.setText(strCaption.length() > kCAPTION_MAX_LENGTH ? strCaption.substring(0, kCAPTION_MAX_LENGTH) + "..." : strCaption);
                    btnCaption.setTag(btnCaption.getId(), image.getID());
                    btnCaption.setVisibility(VISIBLE);
                    if (!mblnNoEditCaption) {
                        btnCaption.setOnClickListener(btnImageCaption_Click);
                    }
                }

                image = arrImages.get(1);
                img = view.findViewById(R.id.image_triple_2);
                mLoadImageIntoView(img, image);
                img.setTag(img.getId(), image.getID());
                img.setAlpha(image.isDeleted() ? 0.35f : 1.0f);
                if(!image.isDeleted()) {
                    img.setOnClickListener(btnFullScreenImage_Click);
                }

                imgDelete = view.findViewById(R.id.image_triple_cancel2);
                imgDelete.setTag(imgDelete.getId(), image.getID());
                if(!mblnNoDelete) {
                    imgDelete.setOnClickListener(btnRemoveImage_Click);
                } else {
                    imgDelete.setVisibility(GONE);
                }
                imgStatus = view.findViewById(R.id.image_triple_status2);
                if(!mblnNoUploadProgress) {
                    mUpdateImageStatus(imgStatus, image.getUploadStatus());

                }

                if (!TextUtils.isEmpty(image.getImageCaption())) {
                    Button btnCaption = view.findViewById(R.id.image_caption_2_button);
                    final String strCaption = image.getImageCaption();
                    btnCaption.setText(strCaption.length() > kCAPTION_MAX_LENGTH ? strCaption.substring(0, kCAPTION_MAX_LENGTH) + "..." : strCaption);
                    btnCaption.setTag(btnCaption.getId(), image.getID());
                    btnCaption.setVisibility(VISIBLE);
                    if (!mblnNoEditCaption) {
                        btnCaption.setOnClickListener(btnImageCaption_Click);
                    }
                }

                image = arrImages.get(2);
                img = view.findViewById(R.id.image_triple_3);
                mLoadImageIntoView(img, image);
                img.setTag(img.getId(), image.getID());
                img.setAlpha(image.isDeleted() ? 0.35f : 1.0f);
                if(!image.isDeleted()) {
                    img.setOnClickListener(btnFullScreenImage_Click);
                }

                imgDelete = view.findViewById(R.id.image_triple_cancel3);
                imgDelete.setTag(imgDelete.getId(), image.getID());
                if(!mblnNoDelete) {
                    imgDelete.setOnClickListener(btnRemoveImage_Click);
                } else {
                    imgDelete.setVisibility(GONE);
                }
                imgStatus = view.findViewById(R.id.image_triple_status3);
                if(!mblnNoUploadProgress) {
                    mUpdateImageStatus(imgStatus, image.getUploadStatus());
                }

                if (!TextUtils.isEmpty(image.getImageCaption())) {
                    Button btnCaption = view.findViewById(R.id.image_caption_3_button);
                    final String strCaption = image.getImageCaption();
                    btnCaption.setText(strCaption.length() > kCAPTION_MAX_LENGTH ? strCaption.substring(0, kCAPTION_MAX_LENGTH) + "..." : strCaption);
                    btnCaption.setTag(btnCaption.getId(), image.getID());
                    btnCaption.setVisibility(VISIBLE);
                    if (!mblnNoEditCaption) {
                        btnCaption.setOnClickListener(btnImageCaption_Click);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Maps the upload status to a system icon: COMPLETE hides the icon, while FAILED, PENDING and
     * IN_PROGRESS show an error, sync or upload icon. When the layout has no status view the
     * lookup gives null and nothing is done.
     */
    private void mUpdateImageStatus(@Nullable final ImageView imgStatus, eGalleryItemUploadStatusEnumerator oUploadStatus)
    {
        if(imgStatus != null) {
            switch (oUploadStatus) {
                case COMPLETE:
                    imgStatus.setVisibility(GONE);
                    break;
                case FAILED:
                    imgStatus.setImageResource(android.R.drawable.stat_notify_error);
                    imgStatus.setVisibility(VISIBLE);
                    break;
                case PENDING:
                    imgStatus.setImageResource(android.R.drawable.stat_notify_sync);
                    imgStatus.setVisibility(VISIBLE);
                    break;
                case IN_PROGRESS:
                    imgStatus.setImageResource(android.R.drawable.ic_menu_upload);
                    imgStatus.setVisibility(VISIBLE);
                    break;
            }
        }
    }

    /**
     * Picks the image source in a fixed order: a local Uri first, then a download call, then a
     * remote URL. With a download call, a bitmap that already exists is shown straight away;
     * otherwise a download placeholder is shown and a background fetch starts that later replaces
     * it. With none of these, or an empty URL, the view keeps whatever the layout gave it.
     */
    private void mLoadImageIntoView(@NonNull final ImageView imgView, final cGalleryItem image)
    {
        if(image.getImageUri() != null) {
            imgView.setImageURI(image.getImageUri());
        } else if(image.getFileDownload() != null) {
            if(image.getImageBitmap() != null) {
                mLoadImageOnUIThread(imgView, image);
            } else {
                // download file from URI
                imgView.setImageResource(android.R.drawable.stat_sys_download);
                mAsyncDownloadAttachment(imgView, image);
            }
        } else {
            String strURL = image.getURL();
            if(!TextUtils.isEmpty(strURL)) {
                Glide.with(getContext())
                        .load(strURL)
                        .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(2)))
                        .listener(new RequestListener<Drawable>() {
                            // Reports the failure message only when there is one and a listener is
                            // registered; returning false lets Glide carry on with its normal
                            // failure handling for the target.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (e != null && !TextUtils.isEmpty(e.getLocalizedMessage()) && moListener != null && imgView != null) {
                                    moListener.OnImageLoadError(e.getLocalizedMessage());
                                }
                                return false;
                            }

                            // Returning false lets Glide put the loaded drawable into the view
                            // itself.
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(imgView);
            }
        }
    }

    /**
     * Posts the Glide load to the main looper, because this is called from download callbacks that
     * may not run on the main thread, and Glide must set views from the main thread. The bitmap is
     * checked again when the post runs, so a download that produced no thumbnail leaves the
     * placeholder; any exception goes to the listener.
     */
    private void mLoadImageOnUIThread(@NonNull final ImageView img, @NonNull final cGalleryItem image)
    {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try
            {
                if(img != null && image != null && image.getImageBitmap() != null) {
                    Glide.with(getContext())
                            .load(image.getImageBitmap())
                            .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(2)))
                            .into(img);
                }
            }
            catch (Exception ex)
            {
                if(moListener != null)
                    moListener.OnGalleryLayoutException("mLoadImageOnUIThread", ex);
            }
        });
    }

    /**
     * Starts the item's Retrofit call from a new single-thread executor. A Retrofit call can run
     * only once, so a call that has already run is cloned, which lets a rebuilt gallery fetch the
     * same item again.
     */
    private void mAsyncDownloadAttachment(@NonNull final ImageView imgView, @NonNull final cGalleryItem oImage)
    {
        Executors.newSingleThreadExecutor().execute(() -> {
            try
            {
                // execute the download request asynchronously
                final Call<ResponseBody> oCall = oImage.getFileDownload();
                (oCall.isExecuted() ? oCall.clone() : oCall).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try
                        {
                            // Only responses that have a Content-Type header are processed;
                            // without one nothing is saved, and the UI load below finds no bitmap
                            // and does nothing.
                            String strContentType = response.headers().get("Content-Type");
                            if(!TextUtils.isEmpty(strContentType)) {
                                InputStream streamData = response.body().byteStream();

                                oImage.setContentType(strContentType);

                                // Only PDF responses are written to disk and get a thumbnail;
                                // other types only record their content type.
                                if(strContentType.contains("pdf")) {
                                    // Check if there is a custom attachment name
                                    String strCustomFilename = response.headers().get("Filename");
                                    String strFilename;
                                    // The item ID goes into the name so that items with the same
                                    // server filename do not overwrite each other: ID 42 with
                                    // header "report.pdf" gives "42_report.pdf", and without the
                                    // header it gives "PDF_42.pdf".
                                    if(TextUtils.isEmpty(strCustomFilename)) {
                                        strFilename = "PDF_" + oImage.getID() + ".pdf";
                                    } else {
                                        strFilename = oImage.getID() + "_" + strCustomFilename;
                                    }
                                    File pdfDirFolder = new File(getContext().getCacheDir() + File.separator + "Documents/");
                                    if (!pdfDirFolder.exists()) {
                                        pdfDirFolder.mkdirs();
                                    }
                                    File filePDF = new File(pdfDirFolder, strFilename);
                                    // Rejects names that resolve outside the Documents folder,
                                    // such as a header containing "../"; the IOException is caught
                                    // below and reported to the listener.
                                    if (!mIsInsideFolder(pdfDirFolder, filePDF)) {
                                        throw new IOException("Invalid attachment filename: " + strFilename);
                                    }
                                    if (!filePDF.exists()) {
                                        filePDF.createNewFile();
                                    }
                                    // The Uri and thumbnail are set only when the write succeeds,
                                    // so after a failed write the item has no bitmap and the next
                                    // layout starts the download again.
                                    if(cFile.writeInputStreamToFile(streamData, filePDF)) {
                                        final Uri uri = cUtil.getUriForFile(filePDF, getContext());
                                        oImage.setAttachmentUri(uri);
                                        final Bitmap image = cUtil.GetPDFThumbnailBitmap(oImage.getAttachmentUri(), getContext());
                                        oImage.setImageBitmap(image);
                                    }
                                }
                            }

                            // Runs for every content type, so any item that now has a bitmap gets
                            // shown.
                            mLoadImageOnUIThread(imgView, oImage);
                        }
                        catch(Exception e) {
                            if(moListener != null)
                                moListener.OnGalleryLayoutException("getFileDownload.onResponse", e);
                        }
                    }

                    // Network or transport failures arrive here and are wrapped in an Exception
                    // for the listener; the download placeholder stays.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        if(moListener != null)
                            moListener.OnGalleryLayoutException("getFileDownload.onFailure", new Exception(t));
                    }
                });
            }
            catch (Exception e)
            {
                if(moListener != null)
                    moListener.OnGalleryLayoutException("mAsyncDownloadAttachment", e);
            }
        });
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * to the folder path so that a sibling such as "/cache/Documents2/a.pdf" does not count as
     * inside "/cache/Documents".
     */
    private static boolean mIsInsideFolder(@NonNull final File folder, @NonNull final File file) throws IOException
    {
        final String strFolder = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(strFolder);
    }

    /* OnClick Listeners */
    private View.OnClickListener btnFullScreenImage_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A missing tag becomes "null" and a negative ID contains "-", so both fail the
                // digits check and the click is ignored; unlike the remove and caption clicks, ID
                // 0 is passed on here.
                String strId = String.valueOf(v.getTag(v.getId()));
                if (!TextUtils.isEmpty(strId) && TextUtils.isDigitsOnly(strId)) {
                    int nId = Integer.parseInt(strId);
                    if (moListener != null) {
                        moListener.OnFullScreenImageClick(nId);
                    }
                }
            } catch (Exception ex) {
                // A digit string too long for an int makes parseInt throw, and that ends up here
                // and is reported instead of escaping the click handler.
                LogException("FullScreenImageClick", ex);
            }

        }
    };

    /**
     * Passes on only positive IDs, so an item with ID 0 cannot be removed through this button.
     */
    private View.OnClickListener btnRemoveImage_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String strId = String.valueOf(v.getTag(v.getId()));
                if (!TextUtils.isEmpty(strId) && TextUtils.isDigitsOnly(strId)) {
                    int nId = Integer.parseInt(strId);
                    if (nId > 0 && moListener != null)
                        moListener.OnRemoveImageClick(nId);
                }
            } catch (Exception ex) {
                LogException("btnRemoveImage_Click", ex);
            }
        }
    };

    /**
     * Parses the tag the same way as the delete button and passes positive item IDs to the caption
     * callback; it is only wired when caption editing is on.
     */
    private View.OnClickListener btnImageCaption_Click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try
            {
                String strId = String.valueOf(v.getTag(v.getId()));
                if(!TextUtils.isEmpty(strId) && TextUtils.isDigitsOnly(strId)) {
                    int nId = Integer.parseInt(strId);
                    if(nId > 0 && moListener != null)
                        moListener.OnImageCaptionClick(nId);
                }
            }
            catch (Exception ex)
            {
                LogException("btnImageCaption_Click", ex);
            }
        }
    };
}
