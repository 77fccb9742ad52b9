/*
 * Binds product-search cursor rows to a product, a description, a van icon and a hidden favourite
 * button, caching the views and column indexes in a holder on each row's tag. The van shows when
 * the row's quantity is above zero. ShowFavouritemAtPosition and RemoveFavourite set which single
 * cursor position shows the favourite button, and call notifyDataSetChanged so every visible row
 * is bound again against that state.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cProductSearchCursorAdapter extends SimpleCursorAdapter
{
    /**
     * The cursor position that shows the favourite button, or -1 when none does.
     */
    private int mintFavouritePosition = -1;
    private boolean mblnShowFavourite = false;
    private String mstrFavouriteTitle;
    private static final String TAG = "cProdSrchCurAdptr";

    public cProductSearchCursorAdapter(Context oContext, int layout, Cursor c, String[] from, int[] to, int flags)
    {
        super(oContext, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View oConvertView, Context oContext, Cursor oCursor)
    {
        // The base class first applies the from/to column mapping, and the code below then sets
        // the remaining fields.
        super.bindView(oConvertView, oContext, oCursor);
        try
        {
            ViewHolder oViewHolder = (ViewHolder)oConvertView.getTag();
            // The holder is rebuilt when it is missing and also when it has no Title view.
            if ((oViewHolder == null) || (oViewHolder.Title == null))
            {
                oViewHolder = new ViewHolder();
                oViewHolder.Title = (TextView)oConvertView.findViewById(R.id.list_prdsrch_product);
                oViewHolder.Description = (TextView)oConvertView.findViewById(R.id.list_prdsrch_productdesc);
                oViewHolder.Van = (ImageView) oConvertView.findViewById(R.id.list_prdsrch_van);
                oViewHolder.Product = (CheckBox)oConvertView.findViewById(R.id.list_prdsrch_chkBox);
                oViewHolder.Favourite = (Button)oConvertView.findViewById(R.id.list_prdsrch_btnfavourite);
                // The column indexes are cached once per row view, so any cursor this adapter
                // later binds must keep the same column layout. The title and the product number
                // both come from _id.
                oViewHolder.Title_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");
                oViewHolder.Description_ColumnIndex = oCursor.getColumnIndexOrThrow("SL_ProdDesc");
                oViewHolder.Quantity_ColumnIndex = oCursor.getColumnIndexOrThrow("SL_ProdQty");
                oViewHolder.ProductNumber_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");
                oConvertView.setTag(oViewHolder);
            }

	        TextView Title = oViewHolder.Title;
			Title.setText(oCursor.getString(oViewHolder.Title_ColumnIndex));
            oViewHolder.Description.setText(oCursor.getString(oViewHolder.Description_ColumnIndex));
            // The check box and the favourite button carry the product number, so their click
            // handlers can tell which product was chosen.
            oViewHolder.Product.setTag(oCursor.getString(oViewHolder.ProductNumber_ColumnIndex));
            oViewHolder.Favourite.setTag(oCursor.getString(oViewHolder.ProductNumber_ColumnIndex));

            // A quantity above zero, e.g. 0.5, shows the van; zero or negative hides it.
            if (oCursor.getDouble(oViewHolder.Quantity_ColumnIndex) > 0)
                //	Show the VAN
                oViewHolder.Van.setVisibility(View.VISIBLE);
            else
                //	Hide the VAN
                oViewHolder.Van.setVisibility(View.GONE);

            // For example, after ShowFavouritemAtPosition(2, title), only the row bound at cursor
            // position 2 shows the button with that title.
            if ((oCursor.getPosition() == mintFavouritePosition) && (mblnShowFavourite))
            {
                oViewHolder.Favourite.setText(mstrFavouriteTitle);
                oViewHolder.Favourite.setVisibility(View.VISIBLE);
            }
            else
                //	Hide the FAVOURITE button
                oViewHolder.Favourite.setVisibility(View.GONE);
        }
        catch (Exception E)
        {
            // Any binding failure, such as a missing column, is logged, and the row keeps whatever
            // the base class bound.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"bindView",oContext, E);
        }
    }

    /**
     * The call is accepted only when no favourite is showing and 0 <= position < cursor count.
     * Otherwise it is ignored, so RemoveFavourite must run before the button can be moved.
     */
    public void ShowFavouritemAtPosition(int intPosition, String strTitle)
    {
        if ((!mblnShowFavourite) && (intPosition > -1) && (intPosition < getCursor().getCount()))
        {
            mintFavouritePosition = intPosition;
            mstrFavouriteTitle = strTitle;
            mblnShowFavourite = true;
            notifyDataSetChanged();
        }
    }

    public boolean IsShowingFavourite()
    {
        return mblnShowFavourite;
    }

    /**
     * Clears the favourite whatever its state and rebinds the rows, so the button is hidden
     * everywhere.
     */
    public void RemoveFavourite()
    {
        mblnShowFavourite = false;
        mintFavouritePosition = -1;
        notifyDataSetChanged();
    }

    static class ViewHolder
    {
        public TextView Title;
        public int Title_ColumnIndex;
        public TextView Description;
        public int Description_ColumnIndex;
        public int Quantity_ColumnIndex;
        public int ProductNumber_ColumnIndex;
        public ImageView Van;
        public CheckBox Product;
        public Button Favourite;
        public EditText Quantity;
    }
}
