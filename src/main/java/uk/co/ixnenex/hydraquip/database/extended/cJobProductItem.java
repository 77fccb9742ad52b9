/*
 * Represents one product line on a job, filled either from SAX XML callbacks or from provider
 * rows, and manages its keys. Keys take the form job number, underscore, sequence number.
 * GetPKForJobProduct reuses the key of an existing row for the same job and product, and otherwise
 * asks GetNextPrimaryKey for the next sequence. compareTo orders items by the sequence taken from
 * Number, and the static helpers load, delete or probe a job's rows by JP_JobNumber.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.database.cJobProduct;

public class cJobProductItem extends cJobProduct implements Comparable<cJobProductItem>
{
	private static final String TAG = "cJobProductItem";

	public static final String kJobProductItem_XML_GROUP_ELEMENT_NAME = "TJobDetailsProductList";
	public static final String kJobProductItem_XML_ELEMENT_NAME = "item";
	
	public static final String kJobProductItem_kXML_ProductID = "ProductID";
	public static final String kJobProductItem_kXML_ProdQty = "ProdQty";
	public static final String kJobProductItem_kXML_SalesUnits = "SalesUnits";
	public static final String kJobProductItem_kXML_ProdDesc = "ProdDesc";
	public static final String kJobProductItem_kXML_UnitPrice = "UnitPrice";
	
	/**
	 * Column names of the job product table; _id holds the job-based key that GetNextPrimaryKey
	 * builds.
	 */
	public static final String[] TABLE_COLUMNS = new String[]
		    {
				"_id",
				"JP_JobNumber",
		    	"JP_ProductID",
				"JP_ProdQty",
				"JP_ProdDesc",
				"JP_SalesUnits",
				"JP_UnitPrice"
		    };
	
	public cJobProductItem()
	{
		super();
	}
	
	/**
	 * Sets only the product ID and unit price; JobNumber stays unset, so GetNextPrimaryKey throws
	 * until it is assigned.
	 */
	public cJobProductItem(String strProductID, double dblPrice)
	{
		super();
		
		this.ProductID = strProductID;
		this.UnitPrice = dblPrice;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException 
	{
		super.startElement(uri, localName, name, attributes);
	}
	    
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException 
	{
		super.characters(ch, start, length);
	}
	    
	@Override
	public void endElement(String uri, String localName, String name, String strValue) throws SAXException
	{
		// The element's text arrives as strValue; the base handler runs first, then the field
		// whose tag matches, compared without case, is set.
		super.endElement(uri, localName, name);
    
         if (localName.equalsIgnoreCase(kJobProductItem_kXML_ProductID))
        	 this.ProductID = strValue;
         else if(localName.equalsIgnoreCase(kJobProductItem_kXML_ProdQty))
        	 this.ProdQty = Double.parseDouble(strValue);
         else if(localName.equalsIgnoreCase(kJobProductItem_kXML_SalesUnits))
        	 this.SalesUnits = strValue;
         else if(localName.equalsIgnoreCase(kJobProductItem_kXML_ProdDesc))
        	 this.ProdDesc = strValue;
         else if(localName.equalsIgnoreCase(kJobProductItem_kXML_UnitPrice))
         {
        	 // An empty UnitPrice leaves the existing price, such as one set by the constructor;
        	 // ProdQty has no such check, so non-numeric text there throws NumberFormatException.
        	 if(!TextUtils.isEmpty(strValue))
        		 this.UnitPrice = Double.parseDouble(strValue);
         }
	}
	
	public static ArrayList<cJobProductItem> LoadAllForJobNumber(String strJobNumber, ContentResolver oContentResolver) throws ParseException
    {
    	// Rows for the job come back in ascending _id order, and mLoadAll closes the cursor.
    	Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, "JP_JobNumber=?", new String[] { String.valueOf(strJobNumber) }, "_id ASC"); 
    	return mLoadAll(oCursor);
    }
	
	public static boolean DeleteAllFromDatabase(String strJobNumber, ContentResolver oContentResolver)
	{
		// True only if at least one row was deleted.
		return oContentResolver.delete(cJobProductItem.kCONTENT_URI, "JP_JobNumber=?", new String[] { String.valueOf(strJobNumber) }) > 0;
	}

	public static boolean CheckIfPartsAdded(String strJobNumber, ContentResolver oContentResolver)
	{
		Cursor oCursor = null;
		try
		{
			// Looks for any product other than the six listed IDs. LIMIT 1 is appended to the sort
			// clause, so at most one row is fetched, and true means some other part is on the job.
			oCursor = oContentResolver.query(cJobProductItem.kCONTENT_URI,
					null, "JP_JobNumber=? AND JP_ProductID NOT IN (?,?,?,?,?,?)",
					new String[]
							{
									strJobNumber,
									"MOBC",
									"DEPOTCALL",
									"MOBCN",
									"MOBN",
									"MOBD",
									"HOSE-RETURN" },
					"_id ASC LIMIT 1");
			if (oCursor == null)
				return false;

			return oCursor.getCount() > 0;
		}
		finally
		{
			if(oCursor != null)
				oCursor.close();
			oCursor = null;
		}
	}
	
	public String GetPKForJobProduct(ContentResolver oContentResolver) throws Exception
    {
    	Cursor oCursor = null;
    	try
    	{
    		final String[] strArgs = new String[] { this.JobNumber, this.ProductID };
    		
    		oCursor = oContentResolver.query(kCONTENT_URI, null, "JP_JobNumber=? AND JP_ProductID=?", strArgs, null);
    		// Reuses the _id of a row with the same job and product, so saving the same product
    		// again keeps one key; with no such row a new key is generated.
    		if(oCursor == null || oCursor.getCount() <= 0) return this.GetNextPrimaryKey(oContentResolver);
    		
    		oCursor.moveToFirst();
    		
    		return oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
    	}
    	finally
    	{
    		if(oCursor != null)
    			oCursor.close();
    		oCursor = null;
    	}
    }
	
	public String GetNextPrimaryKey(ContentResolver oContentResolver) throws Exception
	{
		if(TextUtils.isEmpty(this.JobNumber)) throw new Exception("Cannot generate product pk without Job number");
			
		Cursor oCursor = null;
		try
		{
			// The third column strips the job number and underscore from _id and casts the rest to
			// an integer: for job J100 and _id J100_7, SUBSTR starts at position 4+2=6 and yields
			// 7. Sorting on it descending with LIMIT 1 picks the highest sequence rather than the
			// lexically last key.
			final String[] strColumnArguments = new String[] { "_id", "JP_JobNumber", "CAST(SUBSTR(_id, (LENGTH(JP_JobNumber)+2)) AS INTEGER) AS INT" };
			final String[] strArgs = new String[] { this.JobNumber };
			
			oCursor = oContentResolver.query(kCONTENT_URI, strColumnArguments, "JP_JobNumber=?", strArgs, "INT DESC LIMIT 1");
			if(oCursor != null && oCursor.getCount() > 0)
		    {
				oCursor.moveToFirst();
		        
				final String strPrimaryKey = oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
				oCursor.getInt(oCursor.getColumnIndexOrThrow("INT"));
		        
				int intPk = 0;
				// Splitting on underscore and taking the second piece gives the sequence, e.g.
				// J100_7 gives 7 and the method returns J100_8; this holds when the job number
				// itself has no underscore. A purely numeric _id is read as the sequence directly,
				// and any other form restarts at 1.
				if(!TextUtils.isEmpty(strPrimaryKey) && strPrimaryKey.contains("_"))
				{
					final String[] strPKs = strPrimaryKey.split("\\_");
					intPk = Integer.parseInt(strPKs[1]);
				}
				else if(TextUtils.isDigitsOnly(strPrimaryKey))
				{
					intPk = Integer.parseInt(strPrimaryKey);
				}
				else
				{
					return this.JobNumber + "_" + 1;
				}
				
		        return this.JobNumber + "_" + (intPk + 1);
		    }
		    else
		    {
		    	// No rows exist for the job, so numbering starts at JobNumber_1.
		    	return this.JobNumber + "_" + 1;
		    }
		}
		finally
		{
			if(oCursor != null)
				oCursor.close();
			oCursor = null;
		}
	}

	@Override
	public boolean SaveToDatabase(SQLiteDatabase oDatabase)
	{
		return super.SaveToDatabase(oDatabase);
	}

	@Override
	public boolean DeleteFromDatabase(SQLiteDatabase oDatabase)
	{
		return super.DeleteFromDatabase(oDatabase);
	}
    
    /**
     * Requires a non-null cursor; the finally block closes it even if loading a row throws.
     */
    private static ArrayList<cJobProductItem> mLoadAll(Cursor oCursor) throws ParseException
    {
    	try
    	{
	    	ArrayList<cJobProductItem> oItems = new ArrayList<cJobProductItem>();
	    	
	    	// iterate and get all cursor items
	        oCursor.moveToFirst();
	        while (!oCursor.isAfterLast()) 
	        {
	            cJobProductItem oItem = new cJobProductItem();
	            oItem.LoadFromCursor(oCursor);
	            oItems.add(oItem);
	            
	            oCursor.moveToNext();
	        }
	
	        oCursor.close();        
	        
	        return oItems;
    	}
	    finally
	    {
	    	if(oCursor != null)
	    		oCursor.close();
	    	oCursor = null;
	    }
    }

	@Override
	public int compareTo(cJobProductItem oProduct)
	{
		// Orders by the sequence after the underscore in Number. Equal sequences return -1, never
		// 0, so two items never compare as equal.
		return mGetProductIndex(this.Number) > mGetProductIndex(oProduct.Number) ? 1 : -1;
	}
	
	private int mGetProductIndex(String strNumber)
	{
		// A Number that is empty or has no underscore counts as sequence 0, so such items sort
		// before numbered ones.
		if(TextUtils.isEmpty(strNumber) || !strNumber.contains("_"))
			return 0;
		
		final String[] strPKs = strNumber.split("\\_");
		return Integer.parseInt(strPKs[1]);
	}
}
