/*
 * Maps one stock-level row, keyed by a product ID string, onto eight public fields and moves those
 * values between SQLite, XML and JSON. Database reads query by the _id column, either through
 * SQLiteDatabase or through a ContentResolver at kCONTENT_URI. Each read hands its cursor to
 * loadFromCursor, the only place fields are filled from a row. Writes go through toContentValues
 * and try an update before an insert. XML is written as attributes of a StockLevel element and
 * read back either from those attributes in startElement or from child elements in endElement.
 * CreateTableIfMissing builds the table from the same name and type constants the other methods
 * use.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

import uk.co.ixnenex.sdk.xml.I_XMLElement;

/**
 * Table for Stock Levels
 */
public class cStockLevel_Table extends aDatabaseTable implements I_XMLElement {
    /**
     * Log tag, used when CreateTableIfMissing finds no table.
     */
    private final static String TAG = "cStockLevel_Table";

    /** Name of Object Type/Entity */
    public final static String kNAME_OF_OBJECT = "StockLevel";

    /** Embedded XML Element name */
    public final static String kXML_ELEMENT_NAME = "StockLevel";

    /** Standalone Group XML Element name */
    public final static String kXML_GROUP_ELEMENT_NAME = "StockLevels";

    /** Name of Table */
    public final static String kNAME_OF_TABLE = "tbl_SL_StockLevel";

    /**
     * Each field has three constants: the FLD name used for XML attributes, XML child elements and
     * JSON keys, the COL name used in SQL, and the SQLite type used when the table is created or
     * passed for each column to mCreateColumnIfMissing.
     */
    public final static String kNAME_OF_FLD_ProductID = "ProductID";
    /**
     * The key's column name differs from its field name: SQL uses _id while XML and JSON use
     * ProductID, and every where clause in this class matches on this column.
     */
    public final static String kNAME_OF_COL_ProductID = "_id";
    private final static String kTYPE_OF_COL_ProductID = "TEXT";

    public final static String kNAME_OF_FLD_ProdQty = "ProdQty";
    public final static String kNAME_OF_COL_ProdQty = "SL_ProdQty";
    private final static String kTYPE_OF_COL_ProdQty = "REAL";

    public final static String kNAME_OF_FLD_SalesUnits = "SalesUnits";
    public final static String kNAME_OF_COL_SalesUnits = "SL_SalesUnits";
    private final static String kTYPE_OF_COL_SalesUnits = "TEXT";

    public final static String kNAME_OF_FLD_ProdDesc = "ProdDesc";
    public final static String kNAME_OF_COL_ProdDesc = "SL_ProdDesc";
    private final static String kTYPE_OF_COL_ProdDesc = "TEXT";

    public final static String kNAME_OF_FLD_Favourite = "Favourite";
    public final static String kNAME_OF_COL_Favourite = "SL_Favourite";
    /**
     * Favourite is kept as a number: toContentValues puts the boolean, which SQLite stores as 1 or
     * 0, and loadFromCursor maps only 1 back to true.
     */
    private final static String kTYPE_OF_COL_Favourite = "NUMERIC";

    public final static String kNAME_OF_FLD_PackSize = "PackSize";
    public final static String kNAME_OF_COL_PackSize = "SL_PackSize";
    private final static String kTYPE_OF_COL_PackSize = "REAL";

    public final static String kNAME_OF_FLD_MinimumStock = "MinimumStock";
    public final static String kNAME_OF_COL_MinimumStock = "SL_MinimumStock";
    private final static String kTYPE_OF_COL_MinimumStock = "REAL";

    public final static String kNAME_OF_FLD_MaximumStock = "MaximumStock";
    public final static String kNAME_OF_COL_MaximumStock = "SL_MaximumStock";
    private final static String kTYPE_OF_COL_MaximumStock = "REAL";

    /**
     * Column order here matches the CREATE TABLE statement; getAllColumns returns this same array.
     */
    protected final static String[] kALL_COLS = new String[]{
            kNAME_OF_COL_ProductID,
            kNAME_OF_COL_ProdQty,
            kNAME_OF_COL_SalesUnits,
            kNAME_OF_COL_ProdDesc,
            kNAME_OF_COL_Favourite,
            kNAME_OF_COL_PackSize,
            kNAME_OF_COL_MinimumStock,
            kNAME_OF_COL_MaximumStock
    };

    /**
     * Built by appending the table name to the base URI; every ContentResolver query, update,
     * insert and delete in this class targets it.
     */
    public final static Uri kCONTENT_URI = kBASE_URI.buildUpon()
            .appendPath(cStockLevel_Table.kNAME_OF_TABLE)
            .build();

    public String getTableName() { return kNAME_OF_TABLE; }

    public String getPkName() { return kNAME_OF_COL_ProductID; }

    public String getPkType() { return kTYPE_OF_COL_ProductID; }

    /**
     * String.valueOf turns a null ProductID into the text "null", so the returned key is never
     * null.
     */
    public String getPkId() { return String.valueOf(ProductID); }

    /*************************************************************************************************
     * Fields
     */
    public String ProductID = null;
    /**
     * -1 is the value when no quantity is known; loadFromCursor resets it to -1 when the column is
     * absent or NULL, and it is serialized like any other number, for example as "-1.0".
     */
    public double ProdQty = -1;
    public String SalesUnits = null;
    public String ProdDesc = null;
    public boolean Favourite = false;
    /**
     * These three are boxed so null can mean no value; they map to the only data columns created
     * without NOT NULL.
     */
    public Double PackSize = null;
    public Double MinimumStock = null;
    public Double MaximumStock = null;

    /*************************************************************************************************
     * Constructors
     */
    public cStockLevel_Table() { super(); }

    /**
     * Fills the new instance from the cursor's current row, so the caller must have moved the
     * cursor onto a row first.
     */
    public cStockLevel_Table(Cursor oCursor) throws ParseException {
        this();
        loadFromCursor(oCursor);
    }

/*************************************************************************************************
 SERIALIZATION
 *************************************************************************************************/

    @Override
    public void Serialize(XmlSerializer oXmlSerializer) throws IllegalArgumentException,
            IllegalStateException, IOException  {

        // OPEN XML ELEMENT --------------------------------------------------------------------------
        oXmlSerializer.startTag("", cStockLevel_Table.kXML_ELEMENT_NAME);
        // ATTRIBUTES -------------------------------------------------------------------------------
        if(ProductID == null) {
            // A null ProductID is written as an empty attribute, and startElement reads it back as
            // the empty string, not null, because the attribute is present; SalesUnits and
            // ProdDesc round-trip the same way.
            oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_ProductID, "");
        } else {
            oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_ProductID, ProductID);
        }

        // ProdQty is a primitive and is always written, so an unknown quantity appears as "-1.0".
        oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_ProdQty,
                String.valueOf(ProdQty));

        if(SalesUnits == null) {
            oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_SalesUnits, "");
        } else {
            oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_SalesUnits, SalesUnits);
        }

        if(ProdDesc == null) {
            oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_ProdDesc, "");
        } else {
            oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_ProdDesc, ProdDesc);
        }

        // Written as "true" or "false", which Boolean.parseBoolean in startElement reads back.
        oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_Favourite,
                String.valueOf(Favourite));

        // A null PackSize is written as the text "null" by String.valueOf, which startElement
        // reads back as null. MinimumStock and MaximumStock behave the same way.
        oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_PackSize,
                String.valueOf(PackSize));

        oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_MinimumStock,
                String.valueOf(MinimumStock));

        oXmlSerializer.attribute("", cStockLevel_Table.kNAME_OF_FLD_MaximumStock,
                String.valueOf(MaximumStock));

        // CLOSE XML ELEMENT ------------------------------------------------------------------------
        oXmlSerializer.endTag("", cStockLevel_Table.kXML_ELEMENT_NAME);
    }

    /**
     * Fills fields from the attributes of a StockLevel element, matched by local name ignoring
     * case; any other element is ignored. An absent attribute leaves its field unchanged, so
     * values set earlier survive. Numeric text goes through Double.parseDouble or Double.valueOf,
     * which throw NumberFormatException on malformed input rather than SAXException.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // CAPTURE ATTRIBUTES -----------------------------------------------------------------------
        if(localName.equalsIgnoreCase(cStockLevel_Table.kXML_ELEMENT_NAME)) {
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_ProductID) != null) {
                ProductID = attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_ProductID);
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_ProdQty) != null) {
                ProdQty = Double.parseDouble(
                        attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_ProdQty));
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_SalesUnits) != null) {
                SalesUnits = attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_SalesUnits);
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_ProdDesc) != null) {
                ProdDesc = attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_ProdDesc);
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_Favourite) != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; other text
                // such as "1" yields false.
                Favourite = Boolean.parseBoolean(
                        attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_Favourite));
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_PackSize) != null) {
                // The text "null" that Serialize writes for a missing value maps back to null; any
                // other text must parse as a double.
                PackSize = "null".equals(attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_PackSize)) ? null : Double.valueOf(
                        attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_PackSize));
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_MinimumStock) != null) {
                MinimumStock = "null".equals(attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_MinimumStock)) ? null : Double.valueOf(
                        attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_MinimumStock));
            }
            if (attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_MaximumStock) != null) {
                MaximumStock = "null".equals(attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_MaximumStock)) ? null : Double.valueOf(
                        attributes.getValue(cStockLevel_Table.kNAME_OF_FLD_MaximumStock));
            }
        }
    }

    /**
     * Text content is not collected here; element text reaches this class as strValue in
     * endElement.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // EMPTY - NO DATA
    }

    /**
     * Handles the child-element form, where each field is its own element named by its FLD
     * constant and its text arrives in strValue. Element names are compared ignoring case, and
     * since the FLD names all differ at most one branch assigns.
     */
    @Override
    public void endElement(String uri, String localName, String qName, String strValue)
            throws SAXException {

        // IGNORE CLOSING ELEMENT -------------------------------------------------------------------
        if(localName.equalsIgnoreCase(cStockLevel_Table.kXML_ELEMENT_NAME)) {
            // The closing StockLevel tag carries no field value; its data was taken from
            // attributes in startElement.
            return;
        }

        // ELEMENT DATA -----------------------------------------------------------------------------
        // Ignore all empty strings
        if(TextUtils.isEmpty(strValue)) {
            // An empty element leaves the field at its previous value instead of clearing it.
            return;
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_ProductID)) {
            ProductID = strValue;
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_ProdQty)) {
            ProdQty = Double.parseDouble(strValue);
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_SalesUnits)) {
            SalesUnits = strValue;
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_ProdDesc)) {
            ProdDesc = strValue;
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_Favourite)) {
            Favourite = Boolean.parseBoolean(strValue);
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_PackSize)) {
            // Unlike startElement, the text "null" is not mapped to null here: the text must parse
            // as a double, for example "12.5" gives 12.5.
            PackSize = Double.parseDouble(strValue);
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_MinimumStock)) {
            MinimumStock = Double.parseDouble(strValue);
        }

        if (localName.equalsIgnoreCase(cStockLevel_Table.kNAME_OF_FLD_MaximumStock)) {
            MaximumStock = Double.parseDouble(strValue);
        }

        return;
    }

    /**
     * Reads the cursor's current row into every field. Each column is looked up with
     * getColumnIndex first, so a cursor built with a narrower projection still works. A missing or
     * NULL column resets the field to its default (null, -1 for ProdQty, false for Favourite)
     * rather than keeping the old value. The cursor is neither moved nor closed here.
     */
    @Override
    public void loadFromCursor(Cursor oCursor) throws ParseException {

        if(oCursor.getColumnIndex(kNAME_OF_COL_ProductID) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProductID))) {
            ProductID = null;
        } else {
            ProductID = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProductID));
        }

        if(oCursor.getColumnIndex(kNAME_OF_COL_ProdQty) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdQty))) {
            ProdQty = -1;
        } else {
            ProdQty = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdQty));
        }

        if(oCursor.getColumnIndex(kNAME_OF_COL_SalesUnits) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SalesUnits))) {
            SalesUnits = null;
        } else {
            SalesUnits = oCursor.getString(
                    oCursor.getColumnIndexOrThrow(kNAME_OF_COL_SalesUnits));
        }

        if(oCursor.getColumnIndex(kNAME_OF_COL_ProdDesc) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdDesc))) {
            ProdDesc = null;
        } else {
            ProdDesc = oCursor.getString(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_ProdDesc));
        }

        if(oCursor.getColumnIndex(kNAME_OF_COL_Favourite) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Favourite))) {
            Favourite = false;
        } else {
            // Only exactly 1 counts as true; for example 0 or 2 both give false.
            int nFavourite = oCursor.getInt(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_Favourite));
            Favourite = (nFavourite == 1);
        }

        // isNull is checked before getDouble because getDouble on a NULL column gives 0.0, which
        // would hide that no pack size was stored; MinimumStock and MaximumStock follow the same
        // pattern.
        if(oCursor.getColumnIndex(kNAME_OF_COL_PackSize) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PackSize))) {
            PackSize = null;
        } else {
            PackSize = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_PackSize));
        }

        if(oCursor.getColumnIndex(kNAME_OF_COL_MinimumStock) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MinimumStock))) {
            MinimumStock = null;
        } else {
            MinimumStock = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MinimumStock));
        }

        if(oCursor.getColumnIndex(kNAME_OF_COL_MaximumStock) == -1 ||
                oCursor.isNull(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MaximumStock))) {
            MaximumStock = null;
        } else {
            MaximumStock = oCursor.getDouble(oCursor.getColumnIndexOrThrow(kNAME_OF_COL_MaximumStock));
        }
    }

    /*************************************************************************************************
     SQLITE DATABASE
     *************************************************************************************************/

    @Override
    protected boolean saveToDatabase(SQLiteDatabase oDatabase) {

        // Upserts this row by ProductID: an update is tried first and, when it touches no row, the
        // same values are inserted. With CONFLICT_IGNORE, an update that hits a constraint skips
        // the row instead of raising an error.
        int nRowsUpdated;
        long lRowID;
        ContentValues oValues = toContentValues();

        nRowsUpdated = oDatabase.updateWithOnConflict(getTableName(), oValues, kNAME_OF_COL_ProductID + "=?",
                new String[] {String.valueOf(ProductID)}, SQLiteDatabase.CONFLICT_IGNORE);
        // Return True on SUCCESS
        if(nRowsUpdated >= 1) return true;
        // IF no rows were updated, insert as new row
        lRowID = oDatabase.insertOrThrow(getTableName(), null, oValues);
        // insertOrThrow raises SQLException on failure instead of returning -1, for example when
        // SalesUnits or ProdDesc is null against its NOT NULL column, so that case surfaces as an
        // exception rather than false.
        if(lRowID >= 0) return true;
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean saveToDatabase(ContentResolver oContentResolver) {

        // Same update-then-insert sequence as the SQLiteDatabase overload, routed through the
        // ContentResolver at kCONTENT_URI.
        int nRowsUpdated;
        Uri oInsertUri;
        ContentValues oValues = toContentValues();

        nRowsUpdated = oContentResolver.update(kCONTENT_URI, oValues,
                kNAME_OF_COL_ProductID + "=?",
                new String[]{String.valueOf(ProductID)});
        // Return True on SUCCESS
        if (nRowsUpdated >= 1) return true;
        // IF no rows were updated, insert as new row
        oInsertUri = oContentResolver.insert(cStockLevel_Table.kCONTENT_URI, oValues);
        // insert returns null when no row was added, which maps to false.
        if (oInsertUri != null) return true;
        return false;
    }

    /**
     * Builds values for all eight columns, including the key, so an update rewrites _id with the
     * same value it matched on. Nullable fields use putNull, so an update also clears a column
     * whose field is null instead of leaving the old value.
     */
    @Override
    protected ContentValues toContentValues() {

        ContentValues oValues = new ContentValues();

        if(ProductID == null) {
            oValues.putNull(kNAME_OF_COL_ProductID);
        } else {
            oValues.put(kNAME_OF_COL_ProductID, ProductID);
        }

        // Always written, so -1 is stored as is when no quantity was set.
        oValues.put(kNAME_OF_COL_ProdQty, ProdQty);

        if(SalesUnits == null) {
            oValues.putNull(kNAME_OF_COL_SalesUnits);
        } else {
            oValues.put(kNAME_OF_COL_SalesUnits, SalesUnits);
        }

        if(ProdDesc == null) {
            oValues.putNull(kNAME_OF_COL_ProdDesc);
        } else {
            oValues.put(kNAME_OF_COL_ProdDesc, ProdDesc);
        }

        // Put as a Boolean, which SQLite stores as 1 or 0, matching the check in loadFromCursor.
        oValues.put(kNAME_OF_COL_Favourite, Favourite);

        if(PackSize == null) {
            oValues.putNull(kNAME_OF_COL_PackSize);
        } else {
            oValues.put(kNAME_OF_COL_PackSize, PackSize);
        }

        if(MinimumStock == null) {
            oValues.putNull(kNAME_OF_COL_MinimumStock);
        } else {
            oValues.put(kNAME_OF_COL_MinimumStock, MinimumStock);
        }

        if(MaximumStock == null) {
            oValues.putNull(kNAME_OF_COL_MaximumStock);
        } else {
            oValues.put(kNAME_OF_COL_MaximumStock, MaximumStock);
        }

        return oValues;
    }

    /**
     * Deletes rows whose _id matches ProductID and returns true when at least one was removed; a
     * null ProductID is matched as the text "null".
     */
    @Override
    protected boolean deleteFromDatabase(SQLiteDatabase oDatabase) {

        int nRowsDeleted;

        nRowsDeleted = oDatabase.delete(getTableName(),
                kNAME_OF_COL_ProductID + "=?",
                new String[]{String.valueOf(ProductID)});
        // Return True on SUCCESS
        if(nRowsDeleted > 0) return true;
        return false;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean deleteFromDatabase(ContentResolver oContentResolver) {

        int nRowsDeleted;

        // Same key match as the SQLiteDatabase overload, through the ContentResolver; true when at
        // least one row was deleted.
        nRowsDeleted = oContentResolver.delete(kCONTENT_URI,
                kNAME_OF_COL_ProductID + "=?",
                new String[]{String.valueOf(ProductID)});
        if(nRowsDeleted > 0) return true;
        return false;
    }

    /**
     * Queries all columns of the row whose key equals the current ProductID and passes the cursor
     * to loadFromDatabase(Cursor), which fills the fields and closes it. ProductID must be set
     * before the call.
     */
    @Override
    protected boolean loadFromDatabase(SQLiteDatabase oDatabase) throws ParseException {
        Cursor oCursor = oDatabase.query
                (getTableName(), null,
                        kNAME_OF_COL_ProductID + "=?", new String[]{String.valueOf(ProductID)}, null, null, null);
        return loadFromDatabase(oCursor);
    }

    /**
     * ContentResolver counterpart of the overload above, with the same key match and result.
     */
    @Override
    public boolean loadFromDatabase(ContentResolver oContentResolver) throws ParseException {
        Cursor oCursor = oContentResolver.query(kCONTENT_URI, null,
                kNAME_OF_COL_ProductID + "=?",
                new String[]{String.valueOf(ProductID)}, null);
        return loadFromDatabase(oCursor);
    }

    /**
     * Sets ProductID before querying, so the object keeps the requested ID even when no row exists
     * and false is returned.
     */
    public boolean loadFromDatabase(String strProductID, ContentResolver oContentResolver) throws ParseException {
        ProductID = strProductID;
        Cursor oCursor = oContentResolver.query(kCONTENT_URI,
                null,
                kNAME_OF_COL_ProductID + "=?", new String[]{String.valueOf(strProductID)},
                kNAME_OF_COL_ProductID + " ASC");
        return loadFromDatabase(oCursor);
    }

    /**
     * Loads the first row of the cursor, returning true when a row was read and false for a null
     * or empty cursor. The finally block closes the cursor on every path, including when
     * loadFromCursor throws.
     */
    protected boolean loadFromDatabase(Cursor oCursor) throws ParseException {
        try {
            // ROW EXISTS
            if(oCursor != null && oCursor.getCount() != 0) {
                // Only the first row is read; any further rows are ignored.
                oCursor.moveToFirst();
                if(!oCursor.isAfterLast()) {
                    loadFromCursor(oCursor);
                    oCursor.close();
                    return true;
                }
            }
        } finally {
            if(oCursor != null) oCursor.close();
        }
        return false;
    }

    @Override
    public String[] getAllColumns() { return kALL_COLS; }

    /*************************************************************************************************
     *   TO JSON
     */
    @Override
    public void writeJsonFields(StringBuilder sbJSON) {
        // Appends this entity's fields to sbJSON. The comma flag is passed into each helper call
        // and replaced by the value it returns, so the helpers decide the separators between
        // fields. Null strings and null boxed numbers are left out, while ProdQty and Favourite
        // are always written.
        boolean bCommaNeeded = true;
        // STRING
        if (ProductID != null) {
            bCommaNeeded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_ProductID,
                    ProductID, bCommaNeeded);
        }
        bCommaNeeded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_ProdQty, String.valueOf(ProdQty),
                bCommaNeeded);

        if (SalesUnits != null) {
            bCommaNeeded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_SalesUnits,
                    SalesUnits, bCommaNeeded);
        }

        if (ProdDesc != null) {
            bCommaNeeded = mJsonFormatStringAttr(sbJSON, kNAME_OF_FLD_ProdDesc,
                    ProdDesc, bCommaNeeded);
        }
        bCommaNeeded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_Favourite, String.valueOf(Favourite),
                bCommaNeeded);

        // NUMBER
        if (PackSize != null) {
            bCommaNeeded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_PackSize,
                    String.valueOf(PackSize), bCommaNeeded);
        }
        if (MinimumStock != null) {
            bCommaNeeded = mJsonFormatAttr(sbJSON, kNAME_OF_FLD_MinimumStock,
                    String.valueOf(MinimumStock), bCommaNeeded);
        }
        if (MaximumStock != null) {
            // No field follows, so this call's returned flag is not kept.
            mJsonFormatAttr(sbJSON, kNAME_OF_FLD_MaximumStock,
                    String.valueOf(MaximumStock), bCommaNeeded);
        }
        return;
    }

    /**
     * Copies only keys present in oEntity, so absent keys keep current values. Numbers use
     * getDouble, which throws JSONException for a JSON null or non-numeric text; writeJsonFields
     * omits null numbers, so its own output reads back without that error.
     */
    @Override
    protected void readJsonFields(JSONObject oEntity) throws JSONException, ParseException {

        // STRING
        if(oEntity.has(kNAME_OF_FLD_ProductID)) ProductID = oEntity.getString(kNAME_OF_FLD_ProductID);
        if(oEntity.has(kNAME_OF_FLD_ProdQty)) ProdQty = oEntity.getDouble(kNAME_OF_FLD_ProdQty);
        if(oEntity.has(kNAME_OF_FLD_SalesUnits)) SalesUnits = oEntity.getString(kNAME_OF_FLD_SalesUnits);
        if(oEntity.has(kNAME_OF_FLD_ProdDesc)) ProdDesc = oEntity.getString(kNAME_OF_FLD_ProdDesc);
        // BOOLEAN
        if(oEntity.has(kNAME_OF_FLD_Favourite)) Favourite = oEntity.getBoolean(kNAME_OF_FLD_Favourite);
        // NUMBER
        if(oEntity.has(kNAME_OF_FLD_PackSize)) PackSize = oEntity.getDouble(kNAME_OF_FLD_PackSize);
        if(oEntity.has(kNAME_OF_FLD_MinimumStock)) MinimumStock = oEntity.getDouble(kNAME_OF_FLD_MinimumStock);
        if(oEntity.has(kNAME_OF_FLD_MaximumStock)) MaximumStock = oEntity.getDouble(kNAME_OF_FLD_MaximumStock);
        return;
    }
    /*************************************************************************************************
     * Static Functions
     */
    public static cStockLevel_Table LoadByPKID(String strProductID, SQLiteDatabase oDatabase)
            throws ParseException {
        // WRAPPER TO LOAD BY PKID
        Cursor oCursor = oDatabase.query(kNAME_OF_TABLE, null,
                kNAME_OF_COL_ProductID + "=?", new String[]{String.valueOf(strProductID)},
                null, null, kNAME_OF_COL_ProductID + " ASC");
        // Returns a new instance for the row with this key, or null when none exists; since _id is
        // the primary key at most one row matches.
        return mLoadByPKID(oCursor);
    }

    @SuppressWarnings("ConstantConditions")
    public static cStockLevel_Table LoadByPKID(String strProductID, ContentResolver oContentResolver)
            throws ParseException {
        // Same key lookup through the ContentResolver, returning a new instance or null.
        Cursor oCursor = oContentResolver.query(cStockLevel_Table.kCONTENT_URI, null,
                kNAME_OF_COL_ProductID + "=?",
                new String[]{String.valueOf(strProductID)},
                kNAME_OF_COL_ProductID + " ASC");
        return mLoadByPKID(oCursor);
    }

    /**
     * Reads the first row of the cursor into a new instance and returns null when the cursor is
     * empty. The cursor is closed in finally on every path. The cursor must not be null, since
     * moveToFirst is called on it directly.
     */
    private static cStockLevel_Table mLoadByPKID(Cursor oCursor) throws ParseException {
        cStockLevel_Table oCommand = null;
        try {
            // ROW EXISTS
            oCursor.moveToFirst();
            if(!oCursor.isAfterLast()) {
                oCommand = new cStockLevel_Table();
                oCommand.loadFromCursor(oCursor);
            }
            oCursor.close();
        } finally {
            if(oCursor != null) oCursor.close();
        }
        return oCommand;
    }

    /**
     * Loads every row ordered by _id ascending.
     */
    public static ArrayList<aDatabaseTable> LoadAll(SQLiteDatabase oDatabase) throws ParseException {
        return LoadAll(oDatabase.query
                (kNAME_OF_TABLE, null, null, null,
                        null, null, kNAME_OF_COL_ProductID + " ASC"));
    }

    /**
     * Same full load through the ContentResolver, ordered by _id ascending.
     */
    public static ArrayList<aDatabaseTable> LoadAll(ContentResolver oContentResolver) throws ParseException {
        return LoadAll(oContentResolver.query(kCONTENT_URI, null, null, null,
                kNAME_OF_COL_ProductID + " ASC"));
    }

    /**
     * Builds one instance per row, walking the cursor from first to last; an empty cursor gives an
     * empty list, not null. Each row is loaded into a fresh object, so the entries share no state.
     * The cursor must be non-null and is closed in finally.
     */
    public static ArrayList<aDatabaseTable> LoadAll(Cursor oCursor) throws ParseException {
        cStockLevel_Table oTradeline;
        ArrayList<aDatabaseTable> arrTradeLines = null;
        try {
            arrTradeLines = new ArrayList<aDatabaseTable>();
            oCursor.moveToFirst();
            while(!oCursor.isAfterLast()) {
                oTradeline = new cStockLevel_Table();
                oTradeline.loadFromCursor(oCursor);
                arrTradeLines.add(oTradeline);
                oCursor.moveToNext();
            }
            oCursor.close();
        } finally {
            if(oCursor != null) oCursor.close();
        }
        return arrTradeLines;
    }

    protected static void CreateTableIfMissing(SQLiteDatabase oDatabase) {
        Cursor oCursor = null;
        boolean bTableExists = false;

        try {
            String strSQL = "SELECT DISTINCT tbl_name FROM sqlite_master " +
                    "WHERE type='table' AND tbl_name = ?";
            oCursor = oDatabase.rawQuery(strSQL, new String[] {kNAME_OF_TABLE});
            // TABLE EXISTS
            if(oCursor != null && oCursor.getCount() != 0) bTableExists = true;
            if(oCursor != null) {
                oCursor.close();
                oCursor = null;
            }

            if(!bTableExists) {
                Log.d(TAG, "Table does not exist");
                // The key and the next four columns are NOT NULL, while PackSize, MinimumStock and
                // MaximumStock allow NULL, matching the boxed fields that toContentValues may put
                // as null.
                strSQL = "CREATE TABLE "+ kNAME_OF_TABLE +" (" +
                        kNAME_OF_COL_ProductID +
                        " " + kTYPE_OF_COL_ProductID + " NOT NULL PRIMARY KEY , " +
                        kNAME_OF_COL_ProdQty +
                        " " + kTYPE_OF_COL_ProdQty + " NOT NULL , " +
                        kNAME_OF_COL_SalesUnits +
                        " " + kTYPE_OF_COL_SalesUnits + " NOT NULL , " +
                        kNAME_OF_COL_ProdDesc +
                        " " + kTYPE_OF_COL_ProdDesc + " NOT NULL , " +
                        kNAME_OF_COL_Favourite +
                        " " + kTYPE_OF_COL_Favourite + " NOT NULL , " +
                        kNAME_OF_COL_PackSize +
                        " " + kTYPE_OF_COL_PackSize + "  , " +
                        kNAME_OF_COL_MinimumStock +
                        " " + kTYPE_OF_COL_MinimumStock + "  , " +
                        kNAME_OF_COL_MaximumStock +
                        " " + kTYPE_OF_COL_MaximumStock + "  )";
                oDatabase.execSQL(strSQL);

            } else {
                oCursor = oDatabase.rawQuery("PRAGMA table_info("+ kNAME_OF_TABLE +")", null);
                if(oCursor != null && oCursor.getCount() > 0) {
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ProductID, kTYPE_OF_COL_ProductID);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ProdQty, kTYPE_OF_COL_ProdQty);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_SalesUnits, kTYPE_OF_COL_SalesUnits);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_ProdDesc, kTYPE_OF_COL_ProdDesc);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_Favourite, kTYPE_OF_COL_Favourite);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_PackSize, kTYPE_OF_COL_PackSize);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MinimumStock, kTYPE_OF_COL_MinimumStock);
                    mCreateColumnIfMissing(oDatabase, oCursor, kNAME_OF_TABLE, kNAME_OF_COL_MaximumStock, kTYPE_OF_COL_MaximumStock);
                }
            }
        } finally {
            if(oCursor != null) oCursor.close();
        }

        return;
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException, ParseException {
        // Nothing to do; element data is handled by the strValue overload
    }

}
