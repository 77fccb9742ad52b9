/*
 * Binds a cursor of customer addresses to five text views per row: three address lines, a county
 * and a postcode. The county view shows the CA_Address4 column. Each row view caches its text
 * views and the five column indexes in a holder stored on its tag, so the lookups run only on the
 * first bind of that view.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cSelectAddressCursorAdapter extends SimpleCursorAdapter
{
	private static final String TAG = "cSel.Add.CurAdptr";

	public cSelectAddressCursorAdapter ( Context oContext, int layout, Cursor c, String[] from, int[] to, int flags )
	{
		super(oContext, layout, c, from, to, flags);
	}

	@Override
	public void bindView( View oConvertView, Context oContext, Cursor oCursor )
	{
		// The base class first applies the from/to mapping, and the code below then sets all five
		// fields explicitly.
		super.bindView( oConvertView, oContext, oCursor );
		try
		{
			ViewHolder oViewHolder = (ViewHolder) oConvertView.getTag();
			// The holder is built on the first bind of each row view; later binds reuse the cached
			// views and indexes.
			if ( oViewHolder == null )
			{
				oViewHolder = new ViewHolder();
				oViewHolder.Line1 = (TextView)oConvertView.findViewById(R.id.selectedaddress_line1);
				oViewHolder.Line2 = (TextView)oConvertView.findViewById(R.id.selectedaddress_line2);
				oViewHolder.Line3 = (TextView)oConvertView.findViewById(R.id.selectedaddress_line3);
				oViewHolder.County = (TextView)oConvertView.findViewById(R.id.selectedaddress_county);
				oViewHolder.PostCode = (TextView)oConvertView.findViewById(R.id.selectedaddress_postcode);

				// getColumnIndexOrThrow throws for a missing column. The catch logs it, and
				// because the holder was never tagged, the next bind tries the lookup again.
				oViewHolder.Line1_ColumnIndex = oCursor.getColumnIndexOrThrow( "CA_Address1" );
				oViewHolder.Line2_ColumnIndex = oCursor.getColumnIndexOrThrow( "CA_Address2" );
				oViewHolder.Line3_ColumnIndex = oCursor.getColumnIndexOrThrow( "CA_Address3" );
				oViewHolder.County_ColumnIndex = oCursor.getColumnIndexOrThrow( "CA_Address4" );
				oViewHolder.PostCode_ColumnIndex = oCursor.getColumnIndexOrThrow( "CA_PostCode" );

				oConvertView.setTag( oViewHolder );
			}

			// A NULL column comes back as null from getString, and TextView shows that as empty
			// text.
			oViewHolder.Line1.setText( oCursor.getString(oViewHolder.Line1_ColumnIndex ) );
			oViewHolder.Line2.setText( oCursor.getString(oViewHolder.Line2_ColumnIndex ) );
			oViewHolder.Line3.setText( oCursor.getString(oViewHolder.Line3_ColumnIndex ) );
			oViewHolder.County.setText( oCursor.getString(oViewHolder.County_ColumnIndex ) );
			oViewHolder.PostCode.setText( oCursor.getString(oViewHolder.PostCode_ColumnIndex) );
		}
		catch (Exception E)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG,"bindView",oContext, E);
		}
	}

	/**
	 * The text views and their matching cursor column indexes are kept in pairs, one pair per
	 * displayed field.
	 */
	static class ViewHolder
	{
		public TextView Line1;
		public TextView Line2;
		public TextView Line3;
		public TextView County;
		public TextView PostCode;

		public int Line1_ColumnIndex;
		public int Line2_ColumnIndex;
		public int Line3_ColumnIndex;
		public int County_ColumnIndex;
		public int PostCode_ColumnIndex;
	}
}
