/*
 * Extends the order record with its list of product lines, which it loads, saves and parses
 * alongside the order, and builds new lines by comparing stock levels with trigger levels. Both
 * generators read one joined stock and trigger row per product, sum what is still outstanding on
 * active and part-received orders through the order-product join URI, and add a line for any
 * shortfall. Number must be set before products are generated, loaded or parsed, because each line
 * copies or filters on it. The SAX overrides pass events to a product that is open, so the order
 * and its products fill from one XML stream. Cached cancel and update actions are replayed through
 * web service requests.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.database.cOrder;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eOrderStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cCancelInventoryOrder;
import uk.co.ixnenex.hydraquip.webservice.cUpdateInventoryOrder;

public class cOrderItem extends cOrder {
    // Constants
    private static final String kXML_ELM_TProducts = "TProducts";
    private static final String TAG = "cOrderItem";

    // Database NAMES
    public static final String kNAME_OF_OrderProductView = "tbl_OR_Order_tbl_OP_OrderProduct";

    // Database URIs
    public static final Uri kCONTENT_URI_OrderProduct = Uri.withAppendedPath(kBASE_URI, kNAME_OF_OrderProductView);

    // Database JOINS - INNER
    public static final String kINNERJOIN_OrderProduct = "tbl_OR_Order" +
            " INNER JOIN " + "tbl_OP_OrderProduct" +
            " ON " + "(" + "tbl_OR_Order" + "." + "_id" + " = " + "OP_OrderNumber" + ")";

    // Database Projections
    public static final String[] TABLE_COLUMNS = new String[] { "_id", "OR_CreatedDate", "OR_Status", "OR_ReceiveDate", "OR_DeliveryType", "OR_Address1", "OR_Address2", "OR_Address3", "OR_Address4", "OR_PostCode", "OR_Country" };
    /**
     * Builds the projection map for the order/product join, mapping each table-qualified column to
     * a select expression with an alias. Order columns keep their bare name, for example
     * tbl_OR_Order.OR_Status as OR_Status. Product columns take the qualified name with the dot
     * replaced, so tbl_OP_OrderProduct._id becomes tbl_OP_OrderProduct__id and cannot clash with
     * the order's _id.
     */
    public static HashMap<String, String> BuildOrderProduct_ColumnMap()
    {
        HashMap<String, String> oColumnMap = new HashMap<String, String>();
        for (String oColumnName : TABLE_COLUMNS)
                    oColumnMap.put("tbl_OR_Order" + "." + oColumnName, "tbl_OR_Order" + "." + oColumnName + " as " + oColumnName);

        // Product column names come from cOrderProductItem.TABLE_COLUMNS, so a column added there
        // is mapped here too.
        for (String oColumnName : cOrderProductItem.TABLE_COLUMNS)
            oColumnMap.put("tbl_OP_OrderProduct" + "." + oColumnName, "tbl_OP_OrderProduct" + "." + oColumnName + " AS " + ("tbl_OP_OrderProduct" + "." + oColumnName).replace(".", "_"));

        return oColumnMap;
    }

    // LOCAL members
    public ArrayList<cOrderProductItem> Products = new ArrayList<>();
    /**
     * The product being filled by the SAX callbacks. It is non-null only between the start and the
     * end of a TProducts element.
     */
    private cOrderProductItem moProduct;

    /**
     * Returns the fixed key "100" without querying the resolver; GetNewOrderPK is the variant that
     * counts stored orders.
     */
    public static String GetNextOrderPK(ContentResolver oContentResolver) throws ParseException
    {
        return "100";
    }

    //region GetNewOrderPK
    // The new PK is 100 plus the number of orders already stored
    public static String GetNewOrderPK(ContentResolver oContentResolver) throws ParseException
    {
        Cursor oCursor = null;
        try
        {
            // The count query returns one row, so with five stored orders the key becomes "105". A
            // null cursor or an empty result falls back to "100".
            String[] oProjection = new String[] { "count(" + "_id" + ")"};
            oCursor = oContentResolver.query(kCONTENT_URI, oProjection, null, null, null);
            if (oCursor == null || oCursor.getCount() <= 0)
                return "100";

            oCursor.moveToFirst();
            return "" + (100 + oCursor.getInt(0));
        }
        finally
        {
            if (oCursor != null)
                oCursor.close();
        }
    }
    //endregion

    //region cOrderItem SaveToDatabase(ContentResolver)
    @Override
    public boolean SaveToDatabase (ContentResolver oContentResolver)
    {
        // Products are written only after the order row saves; if that save fails, no product is
        // written. Each product's own save result is ignored, so the return value reports only the
        // order save.
        if (!super.SaveToDatabase(oContentResolver))
            return false;

        // SAVE EACH ORDER PRODUCT
        for(cOrderProductItem oItem:Products)
            oItem.SaveToDatabase(oContentResolver);

        return true;
    }
    //endregion

    //region cOrderItem SaveToDatabase(SQLiteDatabase)
    @Override
    public boolean SaveToDatabase (SQLiteDatabase oDatabase)
    {
        // This overload saves the order row only; Products are not written through the
        // database-handle path.
        return super.SaveToDatabase(oDatabase);
    }
    //endregion

    //region cOrderItem LoadProducts
    public void LoadProducts(ContentResolver oContentResolver) throws ParseException
    {
        // The list is cleared first so that repeated calls replace it rather than append to it. It
        // stays empty when no rows match.
        Products.clear();
        Cursor oCursor = null;
        try
        {
            oCursor = oContentResolver.query(cOrderProductItem.kCONTENT_URI, null, "OP_OrderNumber" + "=?", new String[]{String.valueOf(Number)}, "_id" + " ASC");
            if (oCursor == null || oCursor.getCount() <= 0)
                return;

            oCursor.moveToFirst();
            do
            {
                cOrderProductItem oProduct = new cOrderProductItem();
                oProduct.LoadFromCursor(oCursor);
                Products.add(oProduct);
                oCursor.moveToNext();
            }
            while (!oCursor.isAfterLast());
        }
        finally
        {
            if (oCursor != null)
                oCursor.close();
        }
    }
    //endregion

    //region cOrderItem GenerateOrderProducts(ArrayList<String>)
    public void GenerateOrderProducts(ArrayList<String> arrProductID, ContentResolver oContentResolver) throws ParseException
    {
        // Same shortfall calculation as GenerateProductsFromTriggerLevels, limited to the stock
        // rows whose tbl_SL_StockLevel._id is in arrProductID. Each ID is bound to its own
        // placeholder instead of being placed in the SQL text.
        Cursor oCursorTriggers = null;
        Cursor oCursorOrders = null;
        try
        {
            //region Load product levels and trigger levels
            oCursorTriggers = oContentResolver.query(cStockLevelItem.kCONTENT_URI_TriggerLevel, null, "tbl_SL_StockLevel._id" + " IN ( " + mGetPlaceholders(arrProductID) + " )", mGetProductsList(arrProductID), "_id" + " ASC");
            // When no stock rows match, no lines are added and Products keeps whatever it already
            // held.
            if (oCursorTriggers == null || oCursorTriggers.getCount() <= 0)
                return;

            oCursorTriggers.moveToFirst();
            do
            {
                String strProdId =  oCursorTriggers.getString(oCursorTriggers.getColumnIndex("_id"));
                double iTriggerQty = oCursorTriggers.getDouble(oCursorTriggers.getColumnIndex("tbl_TL_TriggerLevel_TL_TriggerLevel"));
                double iProdQty = oCursorTriggers.getDouble(oCursorTriggers.getColumnIndex("SL_ProdQty"));
                //endregion

                //region Load outstanding Products for each product, in all orders
                String[] aSelectionArgs = new String[] {eOrderStatusTypeEnumerator.ACTIVE.getEnumID(), eOrderStatusTypeEnumerator.PART_RECEIVED.getEnumID(), strProdId};
                double iOrderQty = 0.0;
                // Sums OP_ProdQty minus OP_ReceivedQty over the lines of ACTIVE or PART_RECEIVED
                // orders for this product, which is the quantity on order but not yet received.
                // For example, lines of 10 ordered with 4 received and 5 ordered with 0 received
                // give 11. iOrderQty stays 0 when no cursor or no row comes back.
                oCursorOrders = oContentResolver.query(kCONTENT_URI_OrderProduct,
                        new String[]{"SUM (" + "OP_ProdQty" + " - " + "OP_ReceivedQty" + " ) AS OrderLevel"},
                        "OR_Status" + " IN ( ?,? ) AND " + "OP_ProductID" + " = ? ",
                        aSelectionArgs,
                        "tbl_OR_Order" + "." + "_id" + " ASC");
                if (oCursorOrders != null && oCursorOrders.getCount() > 0)
                {
                    oCursorOrders.moveToFirst();
                    iOrderQty = oCursorOrders.getDouble(oCursorOrders.getColumnIndex("OrderLevel"));
                    // Closing and nulling the cursor inside the loop stops the finally block from
                    // closing it a second time.
                    oCursorOrders.close();
                    oCursorOrders = null;
                }
                //endregion

                //region Check if product is below its trigger level (inc. any outstanding orders)
                if (!(iTriggerQty > (iProdQty + iOrderQty)) && iProdQty >= 0)
                    continue;
                //endregion

                //region Save order product
                cOrderProductItem oProduct = new cOrderProductItem();
                // A product reaches this point when stock plus the quantity on order is below the
                // trigger, or when stock is negative. For example, trigger 10, stock 4 and 3 on
                // order continues here, while trigger 10, stock 8 and 3 on order was skipped.
                oProduct.OrderNumber = Number;
                oProduct.ProductID = oCursorTriggers.getString(oCursorTriggers.getColumnIndex("_id"));
                // Reuses the key of an existing line for this order and product if one exists,
                // otherwise takes a new key, so the save below updates that line instead of adding
                // a duplicate.
                oProduct.Number = oProduct.GetPKForOrderProduct(oContentResolver);
                // Because the load happens first, the ProdQty, ProdDesc and SalesUnits set below
                // replace the loaded values.
                oProduct.LoadFromDatabase(oContentResolver); // If this is an update rather than save (i.e. multiple order items for the same product), we need to load the original one
                // The shortfall for trigger 10, stock 4 and 3 on order is 10 - 7 = 3.
                double iNeeded = iTriggerQty - (iProdQty + iOrderQty);
                // With negative stock, for example stock -2, trigger 10 and 3 on order, this gives
                // 2 + (10 - 3) = 9.
                if (iProdQty < 0)
                    iNeeded = ((iProdQty * -1) + (iTriggerQty - iOrderQty));
                oProduct.ProdQty = iNeeded;
                // The needed quantity can be zero or less when stock is negative but orders exceed
                // the trigger. For example, stock -5, trigger 0 and 10 on order gives 5 + (0 - 10)
                // = -5, and no line is made.
                if (oProduct.ProdQty <= 0)
                    continue;

                oProduct.ProdDesc = oCursorTriggers.getString(oCursorTriggers.getColumnIndex("SL_ProdDesc"));
                oProduct.SalesUnits = oCursorTriggers.getString(oCursorTriggers.getColumnIndex("SL_SalesUnits"));
                // Each line is saved as soon as it is built, not through this order's
                // SaveToDatabase.
                oProduct.SaveToDatabase(oContentResolver);
                Products.add(oProduct);
                //endregion

            }
            while (oCursorTriggers.moveToNext());
        }
        finally
        {
            // Closes any cursor still open if the loop ends early or throws.
            if (oCursorTriggers != null)
                oCursorTriggers.close();
            if (oCursorOrders != null)
                oCursorOrders.close();
        }
    }
    //endregion

    //region cOrderItem mGetPlaceholders(ArrayList<String>)
    private String mGetPlaceholders(ArrayList<String> arrProductID)
    {
        // Produces one ? per ID, separated by commas: three IDs give "?,?,?" and an empty list
        // gives an empty string. Its count matches mGetProductsList, so each placeholder binds
        // exactly one argument.
        StringBuilder oString = new StringBuilder();

        int iCount = 0;
        for(String oItem:arrProductID)
        {
            iCount++;
            oString.append("?");
            if (iCount < arrProductID.size())
                oString.append(",");
        }

        return oString.toString();
    }
    //endregion

    //region cOrderItem mGetProductsList(ArrayList<String>)
    private String[] mGetProductsList (ArrayList<String> arrProductID)
    {
        // Copies the IDs into an array in list order, which is the form ContentResolver.query
        // takes for selection arguments.
        int iCount = 0;
        String[] aOut = new String[arrProductID.size()];
        for(String oItem:arrProductID)
        {
            aOut[iCount++] = oItem;
        }

        return aOut;
    }
    //endregion

    //region GenerateProductsFromTriggerLevels
    public void GenerateProductsFromTriggerLevels(ContentResolver oContentResolver) throws ParseException
    {
        // Runs the shortfall calculation over every row of the trigger-level view rather than over
        // chosen IDs; the steps below match GenerateOrderProducts step for step.
        Cursor oCursorTriggers = null;
        Cursor oCursorOrders = null;
        try
        {
            //region Load product levels and trigger levels
            oCursorTriggers = oContentResolver.query(cStockLevelItem.kCONTENT_URI_TriggerLevel, null, null, null, "_id" + " ASC");
            // An empty view adds nothing and leaves Products as it was.
            if (oCursorTriggers == null || oCursorTriggers.getCount() <= 0)
                return;

            oCursorTriggers.moveToFirst();
            do
            {
                String strProdId =  oCursorTriggers.getString(oCursorTriggers.getColumnIndex("_id"));
                double iTriggerQty = oCursorTriggers.getDouble(oCursorTriggers.getColumnIndex("tbl_TL_TriggerLevel_TL_TriggerLevel"));
                double iProdQty = oCursorTriggers.getDouble(oCursorTriggers.getColumnIndex("SL_ProdQty"));
                //endregion

                //region Load outstanding Products for each product, in all orders
                String[] aSelectionArgs = new String[] {eOrderStatusTypeEnumerator.ACTIVE.getEnumID(), eOrderStatusTypeEnumerator.PART_RECEIVED.getEnumID(), strProdId};
                double iOrderQty = 0.0;
                oCursorOrders = oContentResolver.query(kCONTENT_URI_OrderProduct,
                        new String[]{"SUM (" + "OP_ProdQty" + " - " + "OP_ReceivedQty" + " ) AS OrderLevel"},
                        "OR_Status" + " IN ( ?,? ) AND " + "OP_ProductID" + " = ? ",
                        aSelectionArgs,
                        "tbl_OR_Order" + "." + "_id" + " ASC");
                if (oCursorOrders != null && oCursorOrders.getCount() > 0)
                {
                    oCursorOrders.moveToFirst();
                    iOrderQty = oCursorOrders.getDouble(oCursorOrders.getColumnIndex("OrderLevel"));
                    oCursorOrders.close();
                    oCursorOrders = null;
                }
                //endregion

                //region Check if product is below its trigger level (inc. any outstanding orders)
                if (!(iTriggerQty > (iProdQty + iOrderQty)) && iProdQty >= 0)
                    continue;
                //endregion

                //region Save order product
                cOrderProductItem oProduct = new cOrderProductItem();
                oProduct.OrderNumber = Number;
                oProduct.ProductID = oCursorTriggers.getString(oCursorTriggers.getColumnIndex("_id"));
                oProduct.Number = oProduct.GetPKForOrderProduct(oContentResolver);
                oProduct.LoadFromDatabase(oContentResolver); // If this is an update rather than save (i.e. multiple order items for the same product), we need to load the original one
                double iNeeded = iTriggerQty - (iProdQty + iOrderQty);
                if (iProdQty < 0)
                    iNeeded = ((iProdQty * -1) + (iTriggerQty - iOrderQty));
                oProduct.ProdQty = iNeeded;
                if (oProduct.ProdQty <= 0)
                    continue;

                oProduct.ProdDesc = oCursorTriggers.getString(oCursorTriggers.getColumnIndex("SL_ProdDesc"));
                oProduct.SalesUnits = oCursorTriggers.getString(oCursorTriggers.getColumnIndex("SL_SalesUnits"));
                oProduct.SaveToDatabase(oContentResolver);
                Products.add(oProduct);
                //endregion

            }
            while (oCursorTriggers.moveToNext());
        }
        finally
        {
            if (oCursorTriggers != null)
                oCursorTriggers.close();
            if (oCursorOrders != null)
                oCursorOrders.close();
        }
    }
    //endregion

    //region cOrderItem PerformCacheAction
    public boolean PerformCacheAction(Context oContext, String strJSON, eCachedActionTypeEnumerator oType)
    {
        // Replays a cached action by sending strJSON through the matching web service request. It
        // returns false only when Send fails or when the type is neither CANCELORDER nor
        // UPDATEORDER. A non-zero ErrorCode after a successful send is logged with its message and
        // the payload, and the method still returns true.
        switch (oType)
        {
            case CANCELORDER:
            {
                cCancelInventoryOrder oRequest = new cCancelInventoryOrder();
                if (!oRequest.Send(strJSON, oContext))
                    return false;

                if (oRequest.ErrorCode() != 0)
                    cApplicationData.LogEventInGoogleAnalytics(String.valueOf(oRequest.ErrorCode()), oRequest.ErrorMsg(), strJSON, oContext);

                return true;
            }
            case UPDATEORDER:
            {
                cUpdateInventoryOrder oRequest = new cUpdateInventoryOrder();
                if (!oRequest.Send(strJSON, oContext))
                    return false;

                if (oRequest.ErrorCode() != 0)
                    cApplicationData.LogEventInGoogleAnalytics(String.valueOf(oRequest.ErrorCode()), oRequest.ErrorMsg(), strJSON, oContext);

                return true;
            }
            default : return false;
        }
    }
    //endregion

    //region cOrderItem startElement
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        // The order's own parser sees every event first; the product receives events only after a
        // TProducts element has opened.
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase(kXML_ELM_TProducts))
        {
            moProduct = new cOrderProductItem();
            // Copies the Number parsed so far, so the order number must come before the TProducts
            // elements in the XML for the products to link to this order.
            moProduct.OrderNumber = Number;
        }

        // The new product also receives its own TProducts start event.
        if (moProduct != null)
            moProduct.startElement(uri, localName, qName, attributes);
    }
    //endregion

    //region cOrderItem characters
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (moProduct != null)
            moProduct.characters(ch, start, length);
    }
    //endregion

    //region cOrderItem endElement
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        super.endElement(uri, localName, qName);
        // This overload only forwards the event; the four-argument endElement below finishes and
        // stores the product.
        if (moProduct != null)
            moProduct.endElement(uri, localName, qName);
    }
    //endregion

    //region cOrderItem endElement
    @Override
    public void endElement(String uri, String localName, String qName, String value) throws SAXException
    {
        super.endElement(uri, localName, qName, value);
        if (moProduct != null)
            moProduct.endElement(uri, localName, qName, value);

        // Runs after forwarding, so the product sees its closing element before it is added to
        // Products and the slot is cleared for the next TProducts.
        if (localName.equalsIgnoreCase(kXML_ELM_TProducts))
        {
            Products.add(moProduct);
            moProduct = null;
        }
    }
    //endregion
}
