/*
 * Moves one job-product record between three forms: a row of the SQLite table, an XML element, and
 * the public fields of this class. Reads come in three ways: SAX callbacks (startElement for
 * attributes, the four-argument endElement for child text), LoadFromCursor for the current cursor
 * row, and the static LoadByPKID and LoadAll, which wrap queries. Writes go through
 * ToContentValues into an update-then-insert save, while Serialize emits the fields as XML
 * attributes. The Number field holds the key: saves, deletes and the instance LoadFromDatabase
 * overloads all match _id against it, so it must be set before those calls.
 */
package uk.co.ixnenex.hydraquip.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * Every database operation has two overloads: one works on an SQLiteDatabase directly, the other
 * on a ContentResolver addressed through kCONTENT_URI.
 */
public class cJobProduct extends aDatabaseTable implements I_XMLElement
{
    
    private static final String TAG = cJobProduct.class.getSimpleName();

    /**
     * Number is the key stored in _id. When it is null, String.valueOf turns it into the text
     * "null" in every _id=? argument, so lookups compare against that text.
     */
    public String Number           = null;
    public String JobNumber        = null;
    public String ProductID        = null;
    /**
     * Both doubles default to 0. That is also what LoadFromCursor gives for a missing or NULL
     * column, so a stored 0 looks the same as an absent value.
     */
    public double ProdQty          = 0;
    public String SalesUnits       = null;
    public String ProdDesc         = null;
    public double UnitPrice        = 0;

    /**
     * Every string field uses this TEXT type; ProdQty and UnitPrice are the only REAL columns.
     */
    private static final String TYPE_CHAR     = "TEXT";
    public static final String kNAME_OF_TABLE = "tbl_JP_JobProduct";

    /**
     * The key column is declared TEXT PRIMARY KEY in CreateTableIfMissing, so keys sort as text
     * and at most one row matches an _id query.
     */
    public static final String kNAME_OF_COL_Number     = "_id";
    private static final String kTYPE_OF_COL_Number    = TYPE_CHAR;
    public static final String kNAME_OF_COL_JobNumber = "JP_JobNumber";
    private static final String kTYPE_OF_COL_JobNumber = TYPE_CHAR;
    public static final String kNAME_OF_COL_ProductID = "JP_ProductID";
    private static final String kTYPE_OF_COL_ProductID = TYPE_CHAR;
    public static final String kNAME_OF_COL_ProdQty = "JP_ProdQty";
    private static final String kTYPE_OF_COL_ProdQty = "REAL";
    public static final String kNAME_OF_COL_SalesUnits = "JP_SalesUnits";
    private static final String kTYPE_OF_COL_SalesUnits = TYPE_CHAR;
    public static final String kNAME_OF_COL_ProdDesc = "JP_ProdDesc";
    private static final String kTYPE_OF_COL_ProdDesc = TYPE_CHAR;
    public static final String kNAME_OF_COL_UnitPrice = "JP_UnitPrice";
    private static final String kTYPE_OF_COL_UnitPrice = "REAL";
    /**
     * Each ContentResolver overload addresses the table through this URI, which is kBASE_URI with
     * the table name appended.
     */
    public static final Uri kCONTENT_URI = Uri.withAppendedPath(kBASE_URI, kNAME_OF_TABLE);
    public cJobProduct()
    {
    }

    /**
     * Reads whatever row the cursor is already on, so the caller must position it first.
     */
    public cJobProduct(Cursor oCursor) throws ParseException 
        {
        this();
        LoadFromCursor(oCursor);
        }

    /**
     * The XML names match the column names except for the key: XML uses JP_Number, while the
     * column is _id.
     */
    public static final String XML_GROUP_ELEMENT_NAME = "jobproducts";
    public static final String XML_ELEMENT_NAME       = "jobproduct";
    public static final String kXML_Number             = "JP_Number";
    public static final String kXML_JobNumber         = "JP_JobNumber";
    public static final String kXML_ProductID         = "JP_ProductID";
    public static final String kXML_ProdQty = "JP_ProdQty";
    public static final String kXML_SalesUnits = "JP_SalesUnits";
    public static final String kXML_ProdDesc = "JP_ProdDesc";
    public static final String kXML_UnitPrice = "JP_UnitPrice";
    
    
    /**
     * Writes one jobproduct element with all seven fields as attributes. Null strings are written
     * as empty attributes, so reading the element back through startElement gives "" rather than
     * null. Doubles are written with String.valueOf, so a quantity of 3 becomes "3.0".
     */
    @Override
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException
        {
        oXmlSerializer.startTag("", cJobProduct.XML_ELEMENT_NAME);
        
        if(Number == null)
            oXmlSerializer.attribute("", kXML_Number,"");
        else
            oXmlSerializer.attribute("", kXML_Number, Number);
        if(JobNumber == null)
            oXmlSerializer.attribute("", kXML_JobNumber,"");
        else
            oXmlSerializer.attribute("", kXML_JobNumber, JobNumber);
        if(ProductID == null)
            oXmlSerializer.attribute("", kXML_ProductID,"");
        else
            oXmlSerializer.attribute("", kXML_ProductID, ProductID);
        
        oXmlSerializer.attribute("", kXML_ProdQty, String.valueOf(ProdQty));
        if(SalesUnits == null)
            oXmlSerializer.attribute("", kXML_SalesUnits,"");
        else
            oXmlSerializer.attribute("", kXML_SalesUnits, SalesUnits);
        if(ProdDesc == null)
            oXmlSerializer.attribute("", kXML_ProdDesc,"");
        else
            oXmlSerializer.attribute("", kXML_ProdDesc, ProdDesc);
        
        oXmlSerializer.attribute("", kXML_UnitPrice, String.valueOf(UnitPrice));
        
        oXmlSerializer.endTag("", cJobProduct.XML_ELEMENT_NAME);
        }
    
    /**
     * Only reacts to the jobproduct element itself. Each attribute that is present overwrites its
     * field, and an absent attribute leaves the previous value in place. A non-numeric quantity or
     * price, including "", makes Double.parseDouble throw NumberFormatException.
     */
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
        {
        if (localName.equalsIgnoreCase(cJobProduct.XML_ELEMENT_NAME))
            {
            // Get Structure Element Attributes
            if(attributes.getValue(kXML_Number) != null)
                Number = attributes.getValue(kXML_Number);
            if(attributes.getValue(kXML_JobNumber) != null)
                JobNumber = attributes.getValue(kXML_JobNumber);
            if(attributes.getValue(kXML_ProductID) != null)
                ProductID = attributes.getValue(kXML_ProductID);
            if(attributes.getValue(kXML_ProdQty) != null)
                ProdQty = Double.parseDouble(attributes.getValue(kXML_ProdQty));
            if(attributes.getValue(kXML_SalesUnits) != null)
                SalesUnits = attributes.getValue(kXML_SalesUnits);
            if(attributes.getValue(kXML_ProdDesc) != null)
                ProdDesc = attributes.getValue(kXML_ProdDesc);
            if(attributes.getValue(kXML_UnitPrice) != null)
                UnitPrice = Double.parseDouble(attributes.getValue(kXML_UnitPrice));
            
            }
        }
    
    /**
     * The text is not collected here; the four-argument endElement receives it as strValue.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException
        {
        }
    
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException
        {
        }
    
    /**
     * Handles the child-element form, where each field comes as its own element. For example,
     * <JP_ProdQty>4</JP_ProdQty> sets ProdQty to 4.0. Names are matched without regard to case.
     */
    @Override
    public void endElement(String uri, String localName, String name, String strValue) throws SAXException
        {
        // The closing tag of jobproduct itself carries no field value.
        if (localName.equalsIgnoreCase(cJobProduct.XML_ELEMENT_NAME))
            return;
        // Empty or null text is skipped, so earlier values survive and parseDouble is never given
        // "".
        if(!TextUtils.isEmpty(strValue))
            {
            if(localName.equalsIgnoreCase(kXML_Number))
                Number = strValue;
            if(localName.equalsIgnoreCase(kXML_JobNumber))
                JobNumber = strValue;
            if(localName.equalsIgnoreCase(kXML_ProductID))
                ProductID = strValue;
            if(localName.equalsIgnoreCase(kXML_ProdQty))
                ProdQty = Double.parseDouble(strValue);
            if(localName.equalsIgnoreCase(kXML_SalesUnits))
                SalesUnits = strValue;
            if(localName.equalsIgnoreCase(kXML_ProdDesc))
                ProdDesc = strValue;
            if(localName.equalsIgnoreCase(kXML_UnitPrice))
                UnitPrice = Double.parseDouble(strValue);
            }
        }
    
    /**
     * For each column, a column missing from the projection (index -1) or an SQL NULL gives null
     * for strings and 0 for doubles, so cursors that select only some columns still load. The
     * cursor is never moved or closed here.
     */
    public void LoadFromCursor(Cursor oCursor) throws ParseException 
        {
        if(oCursor.getColumnIndex(kNAME_OF_COL_Number) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number)))
        	this.Number           = null;
        else
        	this.Number           = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Number));

        if(oCursor.getColumnIndex(kNAME_OF_COL_JobNumber) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber)))
        	this.JobNumber           = null;
        else
        	this.JobNumber           = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_JobNumber));

        if(oCursor.getColumnIndex(kNAME_OF_COL_ProductID) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProductID)))
        	this.ProductID           = null;
        else
        	this.ProductID           = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProductID));

        if(oCursor.getColumnIndex(kNAME_OF_COL_ProdQty) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdQty)))
        	this.ProdQty           = 0;
        else
        	this.ProdQty           = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdQty));

        if(oCursor.getColumnIndex(kNAME_OF_COL_SalesUnits) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SalesUnits)))
        	this.SalesUnits           = null;
        else
        	this.SalesUnits           = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SalesUnits));

        if(oCursor.getColumnIndex(kNAME_OF_COL_ProdDesc) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdDesc)))
        	this.ProdDesc           = null;
        else
        	this.ProdDesc           = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdDesc));

        if(oCursor.getColumnIndex(kNAME_OF_COL_UnitPrice) == -1 || oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_UnitPrice)))
        	this.UnitPrice           = 0;
        else
        	this.UnitPrice           = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_UnitPrice));

        }
    
    /**
     * Acts as an upsert. It first updates the row whose _id equals Number; only if that changed no
     * row does the || go on to insert. For an existing row the update returns 1, giving true. For
     * a new key the update returns 0, and insert returns the new rowid, or -1 on failure, which
     * gives false.
     */
    protected boolean SaveToDatabase(SQLiteDatabase oDatabase)
        {
        ContentValues oValues = ToContentValues();
        return (oDatabase.updateWithOnConflict(cJobProduct.kNAME_OF_TABLE, oValues, "_id=?", new String[]{String.valueOf(this.Number)},SQLiteDatabase.CONFLICT_IGNORE) >= 1 || oDatabase.insert(cJobProduct.kNAME_OF_TABLE, null, oValues) > 0);
        }

    /**
     * Same upsert through the provider. Here the insert counts as success when the provider
     * returns a non-null Uri.
     */
    public boolean SaveToDatabase(ContentResolver oContentResolver)
        {
        ContentValues oValues = ToContentValues();
        return (oContentResolver.update(kCONTENT_URI, oValues, "_id=?", new String[]{String.valueOf(this.Number)}) >= 1 || oContentResolver.insert(kCONTENT_URI, oValues) != null);
        }

    /**
     * Null strings are put as explicit NULLs, so an update clears those columns instead of leaving
     * them unchanged. Both doubles are always written, so 0 is stored as 0 and never as NULL.
     */
    protected ContentValues ToContentValues()
        {
        ContentValues oValues = new ContentValues();
        if(this.Number == null) oValues.putNull(kNAME_OF_COL_Number); else oValues.put(kNAME_OF_COL_Number, this.Number);
        if(this.JobNumber == null) oValues.putNull(kNAME_OF_COL_JobNumber); else oValues.put(kNAME_OF_COL_JobNumber, this.JobNumber);
        if(this.ProductID == null) oValues.putNull(kNAME_OF_COL_ProductID); else oValues.put(kNAME_OF_COL_ProductID, this.ProductID);
        oValues.put(kNAME_OF_COL_ProdQty, this.ProdQty);
        if(this.SalesUnits == null) oValues.putNull(kNAME_OF_COL_SalesUnits); else oValues.put(kNAME_OF_COL_SalesUnits, this.SalesUnits);
        if(this.ProdDesc == null) oValues.putNull(kNAME_OF_COL_ProdDesc); else oValues.put(kNAME_OF_COL_ProdDesc, this.ProdDesc);
        oValues.put(kNAME_OF_COL_UnitPrice, this.UnitPrice);
        return oValues;
        }
    
    /**
     * Returns true only if at least one row whose _id equals Number was removed.
     */
    protected boolean DeleteFromDatabase(SQLiteDatabase oDatabase)
        {
        return oDatabase.delete(cJobProduct.kNAME_OF_TABLE,"_id=?",new String[]{String.valueOf(this.Number)}) > 0;
        }

    public boolean DeleteFromDatabase(ContentResolver oContentResolver)
        {
        return oContentResolver.delete(kCONTENT_URI, "_id=?",new String[]{String.valueOf(this.Number)}) > 0;
        }

    /**
     * The query result is handed to LoadFromDatabase(Cursor), which owns the cursor and closes it.
     */
    protected boolean LoadFromDatabase(SQLiteDatabase oDatabase) throws ParseException
        {
        return this.LoadFromDatabase(oDatabase.query(kNAME_OF_TABLE, null, "_id=?", new String[]{String.valueOf(this.Number)}, null, null, null));
        }

    public boolean LoadFromDatabase(ContentResolver oContentResolver) throws ParseException
        {
        return this.LoadFromDatabase(oContentResolver.query(kCONTENT_URI, null, "_id=?", new String[]{String.valueOf(this.Number)}, null));
        }

    /**
     * Number is set before the query, so the object keeps the requested key even when no row is
     * found. In that case the other fields keep their old values and false is returned.
     */
    public boolean LoadFromDatabase(String ProodOrder, ContentResolver oContentResolver) throws ParseException
        {
        this.Number = ProodOrder;
        return this.LoadFromDatabase(oContentResolver.query(kCONTENT_URI, null, "_id=?", new String[]{String.valueOf(ProodOrder)},kNAME_OF_COL_Number + " ASC" ));
        }
    


    /**
     * Returns true only when the first row was copied into this object. A null or empty cursor
     * gives false. The finally block closes the cursor on every path, including when
     * LoadFromCursor throws.
     */
    protected boolean LoadFromDatabase(Cursor oCursor) throws ParseException
        {
        try
            {
            if(oCursor != null && oCursor.getCount() != 0)
                {
                oCursor.moveToFirst();
                if(!oCursor.isAfterLast())
                    {
                    LoadFromCursor(oCursor);
                    oCursor.close();
                    return true;
                    }
                }
            return false;
            }
        finally
            {
            if(oCursor != null) oCursor.close();
            }
        }

    /**
     * Returns a new instance for the matching row, or null when none exists. Because _id is the
     * primary key, the sort order has no effect on which row is chosen.
     */
    public static cJobProduct LoadByPKID(String ProductOrdeNumber, SQLiteDatabase oDatabase) throws ParseException
        {
        return cJobProduct.mLoadByPKID(oDatabase.query(kNAME_OF_TABLE, null, "_id=?", new String[]{String.valueOf(ProductOrdeNumber)}, null, null, kNAME_OF_COL_Number + " ASC" ));
        }

    public static cJobProduct LoadByPKID(String ProductOrderNumber, ContentResolver oContentResolver) throws ParseException
        {
        return cJobProduct.mLoadByPKID(oContentResolver.query(kCONTENT_URI, null, "_id=?", new String[]{String.valueOf(ProductOrderNumber)},kNAME_OF_COL_Number + " ASC" ));
        }

    /**
     * Takes ownership of the cursor and closes it in finally. When the cursor holds no row, it
     * returns null instead of an empty object.
     */
    private static cJobProduct mLoadByPKID(Cursor oCursor) throws ParseException
        {
        try
            {
            cJobProduct oResult = null;
            oCursor.moveToFirst();
            if(oCursor.isAfterLast() == false)
                {
                oResult = new cJobProduct();
                oResult.LoadFromCursor(oCursor);
                }
            oCursor.close();
            return oResult;
            }
        finally
            {
            if(oCursor != null) oCursor.close();
            }
        }

    /**
     * Rows come back in ascending _id order. Since the column is TEXT, the order is lexical, so
     * "10" comes before "9".
     */
    public static ArrayList<cJobProduct> LoadAll(SQLiteDatabase oDatabase) throws ParseException
        {
        return cJobProduct.LoadAll(oDatabase.query(kNAME_OF_TABLE, null, null, null, null, null, kNAME_OF_COL_Number + " ASC" ));
        }

    public static ArrayList<cJobProduct> LoadAll(ContentResolver oContentResolver) throws ParseException
        {
        return cJobProduct.LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null,kNAME_OF_COL_Number + " ASC" ));
        }
    
    /**
     * Builds one object per row, starting from the first row, and returns an empty list for an
     * empty cursor. The cursor is always closed afterwards, so callers must not reuse it.
     */
    public static ArrayList<cJobProduct> LoadAll(Cursor oCursor) throws ParseException
        {
        try
            {
            ArrayList<cJobProduct> oResult = new ArrayList<cJobProduct>();
            oCursor.moveToFirst();
            while(oCursor.isAfterLast() == false)
                {
                cJobProduct oEntity = new cJobProduct();
                oEntity.LoadFromCursor(oCursor);
                oResult.add(oEntity);
                oCursor.moveToNext();
                }
            oCursor.close();
            return oResult;
            }
        finally
            {
            if(oCursor != null) oCursor.close();
            }
        }

    protected  static void CreateTableIfMissing(SQLiteDatabase ODatabase)
        {
        Cursor oCursor = null;
        try
            {
            oCursor = ODatabase.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE type='table' AND tbl_name = ?", new String[]{cJobProduct.kNAME_OF_TABLE});
            if(oCursor == null || oCursor.getCount() == 0 )
                {
                Log.d(TAG, "Table does not exist");
                // The probe cursor is closed before CREATE TABLE runs; the finally block closes it
                // again harmlessly.
                if(oCursor != null) oCursor.close();
                ODatabase.execSQL("CREATE TABLE " + cJobProduct.kNAME_OF_TABLE +
                     " (" + kNAME_OF_COL_Number + " " + kTYPE_OF_COL_Number + " PRIMARY KEY , " 
                           + kNAME_OF_COL_JobNumber + " " + kTYPE_OF_COL_JobNumber + ", " 
                           + kNAME_OF_COL_ProductID + " " + kTYPE_OF_COL_ProductID + ", " 
                           + kNAME_OF_COL_ProdQty + " " + kTYPE_OF_COL_ProdQty + ", " 
                           + kNAME_OF_COL_SalesUnits + " " + kTYPE_OF_COL_SalesUnits + ", " 
                           + kNAME_OF_COL_ProdDesc + " " + kTYPE_OF_COL_ProdDesc + ", " 
                           + kNAME_OF_COL_UnitPrice + " " + kTYPE_OF_COL_UnitPrice + ")");
                }
            else
                {
                // The first cursor must be closed before oCursor is reassigned, because the
                // finally block can close only the cursor the variable holds last.
                oCursor.close();
                oCursor = ODatabase.rawQuery("PRAGMA table_info(" + cJobProduct.kNAME_OF_TABLE + ")", null);
                // An empty table_info result gives no column list to compare against, so the
                // per-column calls are skipped.
                if(oCursor != null && oCursor.getCount() > 0)
                    {
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_Number,     kTYPE_OF_COL_Number);
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_JobNumber,     kTYPE_OF_COL_JobNumber);
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_ProductID,     kTYPE_OF_COL_ProductID);
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_ProdQty,     kTYPE_OF_COL_ProdQty);
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_SalesUnits,     kTYPE_OF_COL_SalesUnits);
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_ProdDesc,     kTYPE_OF_COL_ProdDesc);
                    mCreateColumnIfMissing(ODatabase, oCursor, cJobProduct.kNAME_OF_TABLE, kNAME_OF_COL_UnitPrice,     kTYPE_OF_COL_UnitPrice);
                    }
                }
            }
        finally
            {
            if(oCursor != null) oCursor.close();
            }
        }

}
