/*
 * Shows a chat's mute-notification panel: the constructor sets a vertical, vertically centred
 * layout and keeps a layout inflater, and SetupMuteNotificationView stores the mute state and
 * listener, inflates the panel and chooses which section to show. When muted, the unmute section
 * is visible and the mute-options scroll area is hidden; otherwise the reverse. Setup also stores
 * the five radio buttons that GetSelectedMuteOption reads later, so setup must run first or those
 * fields are still null.
 */
package uk.co.ixnenex.sdk.widget.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;

import java.text.DateFormat;
import java.util.Date;

import uk.co.ixnenex.sdk.R;

public class cChatMuteNotificationView extends LinearLayoutCompat {
    private static final String TAG = "cChatMuteNotifView" ;

    private final LayoutInflater mInflater;

    private RadioButton mrdo1Hour ;
    private RadioButton mrdo4Hour ;
    private RadioButton mrdo8Hour ;
    private RadioButton mrdo1Day ;
    private RadioButton mrdoAlways ;

    /**
     * Together with mdtmUntil this decides the mute state; mdtmUntil may be null when no end time
     * is set.
     */
    private boolean mIsAlways;
    private Date mdtmUntil ;

    private iChatWidgetListener moListener ;

    public cChatMuteNotificationView(Context context) {
        this(context, null);
    }

    @SuppressLint("RestrictedApi")
    public cChatMuteNotificationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The styled attributes are obtained and recycled straight away, and no value is read from
        // them.
        TypedArray theArray = context.obtainStyledAttributes(attrs, R.styleable.cChatMuteNotificationView, 0, 0);
        theArray.recycle();

        setOrientation(LinearLayoutCompat.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("RestrictedApi")
    public void SetupMuteNotificationView(boolean pIsAlways, Date pdtmUntil, iChatWidgetListener poListener)
    {
        mIsAlways = pIsAlways ;
        mdtmUntil = pdtmUntil ;
        moListener = poListener ;

        // With a null root the inflated root view is returned unattached; it joins this view only
        // through addView at the end of the method.
        @SuppressLint("InflateParams") View theLayout = mInflater.inflate(R.layout.chat_mute_notification_layout, null) ;
        LinearLayoutCompat theUnmuteLayout = theLayout.findViewById(R.id.chat_mute_notif_lyt_unmute) ;
        // mIsMute compares against the current time on each call, so both visibility checks use
        // the moment setup runs.
        theUnmuteLayout.setVisibility(mIsMute() ? VISIBLE : GONE);
        NestedScrollView theMuteFrameLayout = theLayout.findViewById(R.id.chat_mute_notif_lyt_mute) ;
        theMuteFrameLayout.setVisibility(mIsMute() ? GONE : VISIBLE) ;

        AppCompatTextView theMuteLabel = theLayout.findViewById(R.id.chat_mute_notif_lbl_until) ;
        theMuteLabel.setText(mGetMuteUntil());

        mrdo1Hour = theLayout.findViewById(R.id.chat_mute_notif_rdo_1_hour) ;
        mrdo4Hour = theLayout.findViewById(R.id.chat_mute_notif_rdo_4_hour) ;
        mrdo8Hour = theLayout.findViewById(R.id.chat_mute_notif_rdo_8_hour) ;
        mrdo1Day = theLayout.findViewById(R.id.chat_mute_notif_rdo_24_hour) ;
        mrdoAlways = theLayout.findViewById(R.id.chat_mute_notif_rdo_turnoff) ;

        // Each call adds another inflated panel and points the radio fields at the newest one.
        addView(theLayout);
    }

    public eMuteNotificationOptionsEnumerator GetSelectedMuteOption()
    {
        eMuteNotificationOptionsEnumerator oMuteOption = eMuteNotificationOptionsEnumerator.UNMUTE ; ///Default set to unmute if no option is selected

        // The buttons are checked in this order and the first checked one wins; with none checked,
        // UNMUTE is returned.
        if(mrdo1Hour.isChecked())
            oMuteOption = eMuteNotificationOptionsEnumerator.ONE_HOUR ;
        else if(mrdo4Hour.isChecked())
            oMuteOption = eMuteNotificationOptionsEnumerator.FOUR_HOUR ;
        else if(mrdo8Hour.isChecked())
            oMuteOption = eMuteNotificationOptionsEnumerator.EIGHT_HOUR ;
        else if(mrdo1Day.isChecked())
            oMuteOption = eMuteNotificationOptionsEnumerator.ONE_DAY ;
        else if(mrdoAlways.isChecked())
            oMuteOption = eMuteNotificationOptionsEnumerator.ALWAYS ;

        return oMuteOption;
    }

    private boolean mIsMute()
    {
        // Example: an end time one hour from now means muted; a past or null end time means not
        // muted unless mIsAlways is set.
        return mIsAlways || (mdtmUntil != null && mdtmUntil.after(new Date()));
    }

    private String mGetMuteUntil()
    {
        if(mIsAlways)
            return "Turned On" ;

        // A past end time is still formatted here, using the default locale's date-time style;
        // with no end time and no always flag the label is empty.
        if(mdtmUntil != null)
            return DateFormat.getDateTimeInstance().format(mdtmUntil);

        return "";
    }
}
