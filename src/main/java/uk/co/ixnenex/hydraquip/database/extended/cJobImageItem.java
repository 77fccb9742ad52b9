/*
 * Manages job image and video records. It queries them by job number, builds keys of the form
 * JobNumber_n, queues uploads and caption changes as cached actions, and writes image files
 * received in XML. During SAX parsing, startElement reads the item attributes and the item's text
 * sets ImgFilename. The TheFile element's text is appended chunk by chunk to the image file, then
 * decoded and saved again when that element ends. The callbacks share the mblnImageData flag. All
 * file work is skipped when ImgFilename contains a path separator or equals "." or "..".
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.database.cJobImage_Table;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cBase64;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.webservice.cStoreJobImage;

public class cJobImageItem extends cJobImage_Table
{
	private static final String TAG = "cJobImageItem";

	public static final String kJobImageItem_XML_GROUP_ELEMENT_NAME = "TImgFilename";
	public static final String kJobImageItem_XML_ELEMENT_NAME = "item";
	public static final String kJobImageItem_kXML_ELM_TheFile = "TheFile";

	public static final String kJobImageItem_kXML_ImgFilename = "ImgFilename";
	public static final String kJobImageItem_XML_ATTR_Caption = "caption";
	public static final String kJobImageItem_XML_ATTR_JAID = "jaid";
	public static final String kJobImageItem_XML_ATTR_JATYPE = "jatype";

	private static final String kXML_ELM_TheFile = "TheFile";
	private static final String kXML_ELM_FileName = "FileName";
	private static final String kXML_ELM_Image = "Image";

	private static final String kSignatureImage_FileName = "Signature.jpg";

	/**
	 * Regular caption name for after capture
	 */
	public static final String kOIL_AFTER_CAPTION = "Oil After";
	/**
	 * Regular caption name for after spill capture
	 */
	public static final String kOIL_SPILL_AFTER_CAPTION = "Oil Spill After";

	/**
	 * Holds the message from the last failed SubmitJobImages or CacheCaptionUpload; a later
	 * success does not clear it.
	 */
	private String mstrErrorMsg;
	/**
	 * True only between the start and end of a TheFile element, so characters writes just that
	 * element's text to the image file.
	 */
	private boolean mblnImageData;

	public String ErrorMsg()
	{
		return mstrErrorMsg;
	}

	/**
	 * Lists the photos for a job: rows not marked deleted whose filename contains neither
	 * SIGNATURE nor .mp4, in _id order.
	 */
	public static ArrayList<cJobImageItem> LoadAllForJobNumber(String strJobNumber, ContentResolver oContentResolver)
			throws ParseException
	{
		Cursor oCursor = null;
		String strSelection, strSortOrder;
		String[] strSelectionArgs;
		try
		{
			strSelection = "JI_JobNumber=? AND JI_ImgDeleted=? AND JI_ImgFilename NOT LIKE (?) AND "
					+ "JI_ImgFilename NOT LIKE (?)";
			strSelectionArgs = new String[]
			{ String.valueOf(strJobNumber), "0", "%SIGNATURE%", "%.mp4%" };
			strSortOrder = "_id ASC";
			oCursor = oContentResolver.query(kCONTENT_URI, null, strSelection, strSelectionArgs, strSortOrder);
			return mLoadAll(oCursor);
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	/**
	 * Uses the same filter as LoadAllForJobNumber but keeps only filenames that contain .mp4,
	 * still leaving out signatures.
	 */
	public static ArrayList<cJobImageItem> LoadAllVideoForJobNumber(String strJobNumber, ContentResolver oContentResolver)
			throws ParseException
	{
		Cursor oCursor = null;
		String strSelection, strSortOrder;
		String[] strSelectionArgs;
		try
		{
			strSelection = "JI_JobNumber=? AND JI_ImgDeleted=? AND JI_ImgFilename NOT LIKE (?) AND "
					+ "JI_ImgFilename LIKE (?)";
			strSelectionArgs = new String[]
			{ String.valueOf(strJobNumber), "0", "%SIGNATURE%", "%.mp4%" };
			strSortOrder = "_id ASC";
			oCursor = oContentResolver.query(kCONTENT_URI, null, strSelection, strSelectionArgs, strSortOrder);
			return mLoadAll(oCursor);
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}

	}

	/**
	 * Returns the total image row count plus one as text, e.g. "6" when five rows exist, and "1"
	 * when the query gives no cursor.
	 */
	public static String GetNextJobImagePK(ContentResolver oContentResolver) throws ParseException
	{
		Cursor oCursor = null;
		try
		{
			oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, null);
			if (oCursor != null)
			{
				int intNum = oCursor.getCount();
				intNum++;
				return intNum + "";
			}
			return "1";
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	/**
	 * Job "J1" with name "Owner" gives "J1_Owner_Signature.jpg".
	 */
	public static String GetSignatureFileName(String strJobNumber, String strSignatureName)
	{
		return strJobNumber + "_" + strSignatureName + "_Signature.jpg";
	}

	/**
	 * Deletes the row first and removes the matching file only when that succeeds. The file is
	 * found from JobNumber, ImgFilename and the type mapped from JATYPE; a name with a path
	 * separator, or equal to "." or "..", leaves the file alone.
	 */
	@Override
	public boolean deleteFromDatabase(ContentResolver oContentResolver)
	{
		boolean blnDeleted = super.deleteFromDatabase(oContentResolver);
		if (blnDeleted && !mIsNotPlainFileName(ImgFilename))
		{
			File oImageFile = cUser.GetJobImageForType(JobNumber, ImgFilename, eImageType.getByEnumID(JATYPE));
			if (oImageFile.exists())
			{
				oImageFile.delete();
			}
		}
		return blnDeleted;
	}

	/***
	 * Returns a New Name for a Video Image
	 */
	public String GetNewVideoName()
	{
		return Number + ".mp4";
	}

	/***
	 * Returns a New Name for a Job Image
	 */
	public String GetNewImageName()
	{
		return Number + ".jpg";
	}

	/***
	 * Returns a New Name for a Job Image with a index offset
	 */
	public String GetNewImageNameWithIndex(int intIndex)
	{
		// JobNumber "J1" with index 3 gives "J1_3.jpg"; unlike the two methods above, this one
		// does not use Number.
		return JobNumber + "_" + intIndex + ".jpg";
	}

	/***
	 * If a Job Image exists in the database against a job and Image file name then it's PK is returned. If not then a
	 * new PK is generated and returned
	 * 
	 * @param oContentResolver
	 */
	public String GetPKForJobImage(ContentResolver oContentResolver) throws Exception
	{
		// Reuses the _id of the first row with the same JobNumber and ImgFilename, so saving the
		// same image again keeps its key. Otherwise it closes the cursor and falls through to
		// GetNextPrimaryKey.
		String[] strProjection = null;
		String strSelection = null;
		String[] strSelectionArgs = null;
		String strSortOrder = null;
		strSelection = "JI_JobNumber=? AND JI_ImgFilename=?";
		strSelectionArgs = new String[]
		{ JobNumber, ImgFilename };
		Cursor oCursor = oContentResolver.query(kCONTENT_URI, strProjection, strSelection, strSelectionArgs, strSortOrder);
		try
		{
			if (oCursor != null && oCursor.getCount() > 0)
			{
				oCursor.moveToFirst();
				int intColIndex = oCursor.getColumnIndexOrThrow("_id");
				String strPK = oCursor.getString(intColIndex);
				return strPK;
			}
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
		return GetNextPrimaryKey(oContentResolver);
	}

	/**
	 * Creates the next key for this job in the form JobNumber_n, and throws when JobNumber is
	 * empty.
	 */
	public String GetNextPrimaryKey(ContentResolver oContentResolver) throws Exception
	{
		if (TextUtils.isEmpty(JobNumber))
		{
			throw new Exception("Cannot generate Image pk without Job number");
		}

		Cursor oCursor = null;
		try
		{
			// The second column takes the part of _id after "JobNumber_" and casts it to an
			// integer named INT. For job "J1" and id "J1_12", SUBSTR starts at position 4 and
			// gives 12, so numeric order ranks J1_12 above J1_9.
			String[] strProjection = new String[]
			{ "_id", "CAST(SUBSTR(_id, (LENGTH(JI_JobNumber)+2)) AS INTEGER) AS INT" };
			String strSelection = "JI_JobNumber=?";
			String[] strSelectionArgs = new String[]
			{ JobNumber };

			// LIMIT 1 rides in through the sort order argument, so only the row with the largest
			// suffix comes back.
			String strSortOrder = "INT DESC LIMIT 1";
			oCursor = oContentResolver.query(kCONTENT_URI, strProjection, strSelection, strSelectionArgs,
					strSortOrder);
			if (oCursor != null && oCursor.getCount() > 0)
			{
				oCursor.moveToFirst();
				int intColIndex = oCursor.getColumnIndex("_id");
				String strPrevPK = oCursor.getString(intColIndex);

				// From "J1_12" the part after the underscore gives 13, and the result is "J1_13".
				// If that part is not a number, mFindNextPKIndex looks for the first free index
				// instead.
				if (!TextUtils.isEmpty(strPrevPK) && strPrevPK.contains("_"))
				{
					int intNextPKIndex;
					try
					{
						intNextPKIndex = Integer.parseInt(strPrevPK.split("_")[1]) + 1;
					}
					catch (NumberFormatException eErr)
					{
						intNextPKIndex = mFindNextPKIndex(oContentResolver);
					}

					return JobNumber + "_" + intNextPKIndex;
				}
				else if (TextUtils.isDigitsOnly(strPrevPK))
				{
					// A purely numeric previous key such as "12" continues the sequence as
					// JobNumber_13.
					int intID = Integer.parseInt(strPrevPK);
					intID++;
					return JobNumber + "_" + intID;
				}
			}
			else
			{
				return JobNumber + "_1";
			}
			// Reached when the previous key is empty or is neither underscore-separated nor all
			// digits; the key then restarts at _1.
			return JobNumber + "_1";
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	/**
	 * Tries JobNumber_1, JobNumber_2 and so on, and returns the first index whose query finds no
	 * row; if _1 and _2 exist, it returns 3. A null cursor counts as taken, and once the index
	 * passes 100 it stops and returns 1.
	 */
	private int mFindNextPKIndex(ContentResolver oContentResolver)
	{
		Cursor oCursor = null;
		int intIndex = 1;
		boolean blnFound = false;
		do
		{
			try
			{
				String[] strProjection = new String[]
				{ "_id" };
				String strSelection = "JI_JobNumber=? AND _id=?";
				String[] strSelectionArgs = new String[]
				{ JobNumber, JobNumber + "_" + intIndex };
				oCursor = oContentResolver.query(kCONTENT_URI, strProjection, strSelection, strSelectionArgs, null);
				if (oCursor != null && oCursor.getCount() == 0)
				{
					blnFound = true;
				}
				else
				{
					intIndex++;
				}

				if (intIndex > 100)
				{
					return 1;
				}
			}
			finally
			{
				if (oCursor != null)
				{
					oCursor.close();
				}
			}
		} while (!blnFound);

		return intIndex;
	}

	/**
	 * Queues this image for upload instead of sending it. The action id joins the job number and
	 * Number with an underscore, and GetPKForCacheAction picks the key. The action is saved only
	 * when serialising gives non-empty post data; otherwise the uploader's message is kept for
	 * ErrorMsg and false is returned.
	 */
	public boolean SubmitJobImages(String strJobNumber, Context oContext) throws Exception
	{
		cCacheActionItem oActionItem = new cCacheActionItem();
		oActionItem.ActionID = strJobNumber + "_" + Number;
		oActionItem.ActionType = eCachedActionTypeEnumerator.IMAGEUPLOAD.getEnumID();
		oActionItem.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
		oActionItem.Number = oActionItem.GetPKForCacheAction(oContext.getContentResolver());

		cStoreJobImage oImageUpload = new cStoreJobImage();
		oActionItem.PostData = oImageUpload.SerialisePostArguments(cUser.getRepID(oContext), strJobNumber, JATYPE,
				ImgFilename, Caption, oContext);
		if (!TextUtils.isEmpty(oActionItem.PostData))
		{
			oActionItem.SaveToDatabase(oContext.getContentResolver());
			return true;
		}
		else
		{
			mstrErrorMsg = oImageUpload.ErrorMsg();
			return false;
		}
	}

	/**
	 * Follows the same queueing pattern as SubmitJobImages but for a caption change. The post data
	 * is built from the caption, rep id and JAID, and the action id has the same job_Number form
	 * as the image upload.
	 */
	public boolean CacheCaptionUpload(String strJobNumber, Context oContext) throws Exception
	{
		cCacheActionItem oActionItem = new cCacheActionItem();
		oActionItem.ActionID = strJobNumber + "_" + Number;
		oActionItem.ActionType = eCachedActionTypeEnumerator.IMAGECAPTIONUPLOAD.getEnumID();
		oActionItem.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
		oActionItem.Number = oActionItem.GetPKForCacheAction(oContext.getContentResolver());

		cStoreJobImage oStoreJobImage = new cStoreJobImage();
		oActionItem.PostData = oStoreJobImage.SerialisePostArguments_SendCaption(strJobNumber, Caption,
				cUser.getRepID(oContext), String.valueOf(JAID));
		if (!TextUtils.isEmpty(oActionItem.PostData))
		{
			oActionItem.SaveToDatabase(oContext.getContentResolver());
			return true;
		}
		else
		{
			mstrErrorMsg = oStoreJobImage.ErrorMsg();
			return false;
		}
	}

	private static ArrayList<cJobImageItem> mLoadAll(Cursor oCursor) throws ParseException
	{
		try
		{
			ArrayList<cJobImageItem> arData = new ArrayList<cJobImageItem>();
			oCursor.moveToFirst();
			while (oCursor.isAfterLast() == false)
			{
				cJobImageItem oData = new cJobImageItem();
				oData.loadFromCursor(oCursor);
				arData.add(oData);
				oCursor.moveToNext();
			}
			oCursor.close();
			return arData;
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
	}

	/**
	 * The base class handles the element first. On an item element, the caption, jaid and jatype
	 * attributes replace the fields only when they are non-empty, so an absent attribute keeps the
	 * earlier value. Element names are compared without regard to case.
	 */
	@Override
	public void startElement(String uri, String localName, String strElementName, Attributes attributes)
			throws SAXException, ParseException
	{
		super.startElement(uri, localName, strElementName, attributes);
		if (localName.equalsIgnoreCase(kXML_ELM_TheFile))
		{
			mblnImageData = true;
		}
		else if (localName.equalsIgnoreCase(kJobImageItem_XML_ELEMENT_NAME))
		{
			if (!TextUtils.isEmpty(attributes.getValue(kJobImageItem_XML_ATTR_Caption)))
			{
				Caption = attributes.getValue(kJobImageItem_XML_ATTR_Caption);
			}
			if (!TextUtils.isEmpty(attributes.getValue(kJobImageItem_XML_ATTR_JAID)))
			{
				JAID = Integer.parseInt(attributes.getValue(kJobImageItem_XML_ATTR_JAID));
			}
			if (!TextUtils.isEmpty(attributes.getValue(kJobImageItem_XML_ATTR_JATYPE)))
			{
				// The type may arrive as a numeric id or as a name; an unknown 'photo' name is treated as a job image

				String strJaType = attributes.getValue(kJobImageItem_XML_ATTR_JATYPE);
				if (TextUtils.isDigitsOnly(strJaType))
				{
					JATYPE = Integer.parseInt(strJaType);
				}
				else
				{
					eImageType oType = eImageType.getByName(strJaType);
					if (oType == eImageType.UNKNOWN && strJaType.equals("photo"))
					{
						JATYPE = eImageType.JOB.getEnumID();
					}
					else
					{
						JATYPE = oType.getEnumID();
					}
				}

			}
		}
	}

	/**
	 * SAX may split one text node across several calls, so each chunk is appended to the file
	 * rather than written once. The path uses ImgFilename and JATYPE as they stand when the text
	 * arrives, so both must already be set.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		super.characters(ch, start, length);
		if (mblnImageData)
		{
			String strData = new String(ch, start, length);
			if (!TextUtils.isEmpty(strData) && !mIsNotPlainFileName(ImgFilename))
			{
				File oImageFile = cUser.GetJobImageForType(JobNumber, ImgFilename, eImageType.getByEnumID(JATYPE));
				try
				{
					cUser.AppendStringToFile(strData, oImageFile);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException, ParseException
	{
		super.endElement(uri, localName, name);
		if (localName.equalsIgnoreCase(kXML_ELM_TheFile)) // End of image data, write image
		{
			mblnImageData = false;
			// Nothing was written for such names in characters, so there is nothing to decode.
			if (mIsNotPlainFileName(ImgFilename))
			{
				return;
			}
			try
			{
				// Reads all the appended text back through cBase64, decodes it into a bitmap and
				// passes that, with the same file, to SaveImage. If decoding gives no bitmap,
				// nothing is saved.
				File oImageFile = cUser.GetJobImageForType(JobNumber, ImgFilename, eImageType.getByEnumID(JATYPE));
				byte[] arjpgByteArray = cBase64.decodeFromFile(oImageFile.getAbsolutePath());
				Bitmap oBitMap = BitmapFactory.decodeByteArray(arjpgByteArray, 0, arjpgByteArray.length);
				if (oBitMap != null)
				{
					cApplicationData.SaveImage(oBitMap, oImageFile);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * This overload, which receives the element's text, takes the item element's text as the image
	 * file name.
	 */
	@Override
	public void endElement(String uri, String localName, String name, String strValue) throws SAXException, ParseException
	{
		super.endElement(uri, localName, name, strValue);
		if (localName.equalsIgnoreCase(kJobImageItem_XML_ELEMENT_NAME))
		{
			ImgFilename = strValue;
		}
	}

	/**
	 * True when the name contains / or \ or is exactly "." or ".."; a null name gives false.
	 */
	private static boolean mIsNotPlainFileName(String strFileName)
	{
		return strFileName != null
				&& (strFileName.contains("/") || strFileName.contains("\\") || strFileName.equals("..") || strFileName
						.equals("."));
	}

	/**
	 * Copies the stream into memory in reads of up to 1024 bytes until read returns -1; the input
	 * stream itself is left open.
	 */
	public static byte[] toByteArray(InputStream in) throws IOException
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = 0;

		while (count != -1)
		{
			count = in.read(buffer);
			if (count != -1)
			{
				os.write(buffer, 0, count);
			}
		}

		os.close();
		return os.toByteArray();
	}
}
