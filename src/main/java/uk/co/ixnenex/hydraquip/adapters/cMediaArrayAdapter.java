/*
 * Renders one list row per cMediaItem category, filling three sub-layouts (video, PDF, other) with
 * one inflated list_media_item view per cMedia. Each sub-row is tagged with a string
 * "Type_position_index". HandleClick later parses that tag back into the category position and the
 * index within the matching media list. Both getView and HandleClick read the same marrMediaItems
 * list, so it must not be reordered or shrunk between drawing a row and handling a click on it.
 * Each sub-row also shows a Download or Update action depending on whether the local file exists
 * and what version it holds.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cMedia;
import uk.co.ixnenex.hydraquip.processclasses.cMediaItem;

public class cMediaArrayAdapter extends ArrayAdapter<cMediaItem>
{
	private static final String TAG = "cMediaArrAdptr";
	/**
	 * The same list handed to the ArrayAdapter superclass; it is the lookup source for both
	 * rendering and HandleClick.
	 */
	private final ArrayList<cMediaItem> marrMediaItems;
	private LayoutInflater mInflater;

	// Tags
	private static final String kTAG_VIDEO = "Video";
	/**
	 * Together with kTAG_VIDEO, these build sub-row tags such as "PDF_3_1", meaning category 3 and
	 * PDF list index 1.
	 */
	private static final String kTAG_PDF = "PDF";
	private static final String kTAG_OTHER = "OTHER";
	private static final String kTAG_SEPARATOR = "_";

	/**
	 * Caches the row's child views on the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		public TextView Title;
		public View Separator;
		public LinearLayout VideoLayout;
		public LinearLayout PDFLayout;
		public LinearLayout OtherLayout;
	}

	public cMediaArrayAdapter(Activity oContext, ArrayList<cMediaItem> arrMediaItems)
	{
		super(oContext, R.layout.list_media, arrMediaItems);
		marrMediaItems = arrMediaItems;
		mInflater = oContext.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
			// A row is inflated and given a holder only when no recycled view is passed in, so
			// every recycled convertView is expected to already carry a ViewHolder tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_media, null);

				ViewHolder ViewHolder = new ViewHolder();
				ViewHolder.Title = (TextView) convertView.findViewById(R.id.list_media_title);
				ViewHolder.VideoLayout = (LinearLayout) convertView.findViewById(R.id.list_media_lytvideo);
				ViewHolder.PDFLayout = (LinearLayout) convertView.findViewById(R.id.list_media_lytpdf);
				ViewHolder.OtherLayout = (LinearLayout)convertView.findViewById(R.id.list_media_lytother);
				ViewHolder.Separator = convertView.findViewById(R.id.list_media_separator);

				convertView.setTag(ViewHolder);
			}

			ViewHolder vholder = (ViewHolder) convertView.getTag(); // Get the correct item

			cMediaItem oMedia = marrMediaItems.get(position);
			vholder.Title.setText(oMedia.getCategory()); // Set the title
			// Recycled rows still hold the sub-rows added for whatever position they showed
			// before, so all three containers are emptied before refilling.
			vholder.VideoLayout.removeAllViews();
			vholder.PDFLayout.removeAllViews();
			vholder.OtherLayout.removeAllViews();

			// The counter restarts for each list, so the index in each tag matches the item's
			// position in that particular list.
			int intIndex = 0;
			for(cMedia oMedi : oMedia.getVideoList()) // Loop through array to add video rows
			{
				View oView = mSetupMediaRow(kTAG_VIDEO, position, intIndex, oMedi);
				vholder.VideoLayout.addView(oView);
				intIndex++;
			}

			intIndex = 0;
			for(cMedia oMedi : oMedia.getPdfList()) // Loop through array to add PDF rows
			{
				View oView = mSetupMediaRow(kTAG_PDF, position, intIndex, oMedi);
				vholder.PDFLayout.addView(oView);
				intIndex++;
			}

			// After this loop, intIndex equals the size of the other-media list, and the separator
			// check below relies on that.
			intIndex = 0;
			for(cMedia oMedi : oMedia.getOtherList()) // Loop through array to add other rows
			{
				View oView = mSetupMediaRow(kTAG_OTHER, position, intIndex, oMedi);
				vholder.OtherLayout.addView(oView);
				intIndex++;
			}

			// Show the Separator only if there are other media rows
			if(intIndex > 0)
				vholder.Separator.setVisibility(View.VISIBLE);
			else
				vholder.Separator.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			// The exception is only logged, so a partly filled row can still be returned.
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "getView", ex);
		}

		return convertView;
	}

	// region - View Mgmt Methods -

	private View mSetupMediaRow(String strMediaType, int position, int intTagIndex, cMedia oMedia) throws Exception
	{
		// Set View
		View oViewLyt = mInflater.inflate(R.layout.list_media_item, null);

		try
		{
			// Get Views
			TextView Title = (TextView) oViewLyt.findViewById(R.id.media_title);
			TextView Action = (TextView) oViewLyt.findViewById(R.id.media_btnAction);

			// Properties
			Title.setText(oMedia.getTitle());

			// Generate the holder
			String strTag = null;
			// A null, empty or OTHER type all produce an other tag, while a non-empty type that
			// matches none of the three constants leaves the tag null.
			if(!TextUtils.isEmpty(strMediaType) && !strMediaType.equals(kTAG_OTHER))
			{
				if(strMediaType.equals(kTAG_VIDEO))
					strTag = mGenerateVideoTag(position, intTagIndex);
				else if(strMediaType.equals(kTAG_PDF))
					strTag = mGeneratePDFTag(position, intTagIndex);
			}
			else
				strTag = mGenerateOtherTag(position, intTagIndex);

			// The tag goes on both the action text and the whole sub-row, so a click on either can
			// be resolved by HandleClick.
			Action.setTag(strTag);
			oViewLyt.setTag(strTag);

			// Action
			boolean blnFileExists = oMedia.LocalFilePath(getContext()).exists();
			// If a download is required and the file exists, the button shows only when the stored
			// version differs. If a download is required and the file is missing, it shows
			// Download. Otherwise it is hidden.
			if(oMedia.DownloadRequired() && blnFileExists) // According to the current version and if the file exists
			{
				// Is there a newer one?
				String strFileVersion = oMedia.GetFileVersion(getContext());

				// For example, a stored version "2" against a server version "3" shows Update,
				// while an empty stored version is treated as up to date.
				if(TextUtils.isEmpty(strFileVersion) || strFileVersion.equals(oMedia.getVersion())) // If the version is the same as the local one OR no file informaton
				{
					// already got the latest file
					Action.setVisibility(View.GONE);
				}
				else
				{
					// updated file present
					Action.setText("Update");
					Action.setVisibility(View.VISIBLE);
				}
			}
			else if(oMedia.DownloadRequired() && !blnFileExists)
			{
				// Video is marked as Download and file doesnt exist locally
				Action.setText("Download");
				Action.setVisibility(View.VISIBLE);
			}
			else // No Download required
				Action.setVisibility(View.GONE);
		}
		catch (Exception ex)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mSetupMediaRow", getContext(), ex);
		}

		return oViewLyt;
	}

	public cMedia HandleClick(View oView)
	{
		// The view must be a LinearLayout whose tag was set by mSetupMediaRow. For example,
		// "PDF_3_1" resolves to item 3 and PDF index 1.
		String strTag = ((LinearLayout) oView).getTag().toString();
		int intItem = mGetMediaItemIndex(strTag); // Get which item clicked
		int intMedia = mGetMediaIndex(strTag);

		cMedia oClickedMedia = null;
		cMediaItem oMediaItem = marrMediaItems.get(intItem); // Get the Item

		// The type is matched by substring, and any tag that is neither video nor PDF falls
		// through to the other list.
		if(strTag.contains(kTAG_VIDEO))
			oClickedMedia = oMediaItem.getVideoList().get(intMedia);
		else if(strTag.contains(kTAG_PDF))
			oClickedMedia = oMediaItem.getPdfList().get(intMedia);
		else
			oClickedMedia = oMediaItem.getOtherList().get(intMedia);

		return oClickedMedia;
	}

	private String mGenerateVideoTag(int position, int intTagIndex)
	{
		return kTAG_VIDEO + kTAG_SEPARATOR + position + kTAG_SEPARATOR + intTagIndex;
	}

	private String mGeneratePDFTag(int position, int intTagIndex)
	{
		return kTAG_PDF + kTAG_SEPARATOR + position + kTAG_SEPARATOR + intTagIndex;
	}

	private String mGenerateOtherTag(int position, int intTagIndex)
	{
		return kTAG_OTHER + kTAG_SEPARATOR + position + kTAG_SEPARATOR + intTagIndex;
	}

	private int mGetMediaItemIndex(String strTag)
	{
		// split takes a regular expression, so the separator is escaped. For "Video_2_0", the
		// parts are ["Video","2","0"], and element 1 is the category position.
		return Integer.parseInt(strTag.split("\\" + kTAG_SEPARATOR)[1]);
	}

	private int mGetMediaIndex(String strTag)
	{
		return Integer.parseInt(strTag.split("\\" + kTAG_SEPARATOR)[2]);
	}

	// endregion
}
