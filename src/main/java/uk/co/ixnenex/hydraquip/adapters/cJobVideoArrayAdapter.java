/*
 * Binds a list of job video records to rows that show the file name, an optional caption button, a
 * clear-or-done button and a thumbnail that Glide loads from the local file that
 * cUser.GetJobImageForType resolves for the job number. One video at a time can show upload
 * progress. UpdateProgress and UpdateError store its id, message and counts in fields shared by
 * the whole adapter and call notifyDataSetChanged. getView then shows the progress panel only on
 * the row whose Number equals that id.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;

public class cJobVideoArrayAdapter extends ArrayAdapter<cJobImageItem> {
    private static final String TAG = "cJobVideoArrAdptr";

    /**
     * Holds the row's child views, looked up once when the row is inflated and kept as the row's
     * tag, so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder{
        private TextView lblName;
        private ImageView imgVideoThumbnail;
        private Button btnClear;
        private Button btnCaption;
        private LinearLayout lytProgress;
        private ProgressBar pbProgress;
        private TextView lblMessage;
        private TextView lblPercentage;

        public ViewHolder(View oView) {
            lblName = (TextView) oView.findViewById(R.id.list_jobvideo_name);
            imgVideoThumbnail = (ImageView) oView.findViewById(R.id.list_jobvideo_image);
            btnClear = (Button) oView.findViewById(R.id.list_jobvideo_clear);
            btnCaption = (Button) oView.findViewById(R.id.list_jobvideo_caption);
            lytProgress = (LinearLayout) oView.findViewById(R.id.list_jobvideo_progresslayout);
            pbProgress = (ProgressBar) oView.findViewById(R.id.list_jobvideo_progressBar);
            lblMessage = (TextView) oView.findViewById(R.id.list_jobvideo_text);
            lblPercentage = (TextView) oView.findViewById(R.id.list_jobvideo_percent);
        }
    }

    private final int mintLayoutResId;
    private final ArrayList<cJobImageItem> marrVideos;
    private final String mstrJobNumber;
    /**
     * State of the one video whose progress is shown; every row reads it and each update replaces
     * it, so an update for a second video hides the first one's panel.
     */
    private String mstrVideoId;
    private String mstrMessage;
    private int mintProgress;
    private int mintMaxProgress;

    public cJobVideoArrayAdapter(Context context, int resource, String strJobNumber, ArrayList<cJobImageItem> objects){
        super(context, resource, objects);
        mintLayoutResId = resource;
        marrVideos = objects;
        mstrJobNumber = strJobNumber;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        if (marrVideos != null)
            return marrVideos.size();
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            // A null convertView means no recycled row is available, so one is inflated and given
            // a new holder; otherwise the holder already tagged on it is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(mintLayoutResId, parent, false);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder oHolder = (ViewHolder) convertView.getTag();
            cJobImageItem oVideo = marrVideos.get(position);

            if (oVideo != null) {
                oHolder.lblName.setText(oVideo.ImgFilename);
                // Rows are recycled, so visibility and text are set in both branches; the position
                // tag is written only when the caption is shown.
                if (TextUtils.isEmpty(oVideo.Caption)) {
                    oHolder.btnCaption.setVisibility(View.GONE);
                } else {
                    oHolder.btnCaption.setTag(position);
                    oHolder.btnCaption.setText(oVideo.Caption);
                    oHolder.btnCaption.setVisibility(View.VISIBLE);
                }
                // Uploaded videos get a null tag and the done image, the others get their position
                // and the clear image; the tag is reset to null because a recycled row may still
                // hold an older position.
                if (oVideo.ImgUploaded) {
                    oHolder.btnClear.setTag(null);
                    oHolder.btnClear.setBackgroundResource(R.drawable.signing_done);
                } else {
                    oHolder.btnClear.setTag(position);
                    oHolder.btnClear.setBackgroundResource(R.drawable.clear);
                }
                File oFile = cUser.GetJobImageForType(mstrJobNumber, oVideo.ImgFilename, eImageType.VIDEO);
                Glide.with(parent.getContext())
                        .load(Uri.fromFile(oFile))
                        .into(oHolder.imgVideoThumbnail);

                // The else branch hides the panel explicitly, otherwise a recycled row that once
                // showed progress would keep showing it.
                if (!TextUtils.isEmpty(mstrVideoId) && oVideo.Number.equals(mstrVideoId)) {
                    oHolder.lytProgress.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(mstrMessage)){
                        oHolder.lblMessage.setText(mstrMessage);
                    }else{
                        oHolder.lblMessage.setText("");
                    }
                    // Example: progress 30 of max 120 gives 0.25, times 100, so the bar is set to
                    // 25; the label shows mintProgress itself followed by a percent sign.
                    int intPerc = (int)(( (float)mintProgress/mintMaxProgress )*100);
                    oHolder.lblPercentage.setText(String.format(Locale.getDefault(), "%d%%", mintProgress));
                    oHolder.pbProgress.setProgress(intPerc);
                }
                else{
                    oHolder.lytProgress.setVisibility(View.GONE);
                }
            }
        }catch(Exception oEx){
            // Any failure while binding is logged, and the row is returned as far as it was
            // filled.
            cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "getView", oEx);
        }
        return convertView;
    }

    /**
     * Stores progress for one video and rebinds all visible rows; a null or empty id hides every
     * panel.
     */
    public void UpdateProgress(String strVideoId, String strErrorMessage, int intProgress, int intMaxProgress){
        mstrVideoId = strVideoId;
        mstrMessage = strErrorMessage;
        mintProgress = intProgress;
        mintMaxProgress = intMaxProgress;
        notifyDataSetChanged();
    }

    /**
     * Changes only the id and message, so the bar and label keep the counts from the last
     * UpdateProgress call.
     */
    public void UpdateError(String strVideoId, String strErrorMessage){
        mstrVideoId = strVideoId;
        mstrMessage = strErrorMessage;
        notifyDataSetChanged();
    }
}
