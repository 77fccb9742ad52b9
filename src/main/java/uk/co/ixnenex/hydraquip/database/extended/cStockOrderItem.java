/*
 * Adds stock order behaviour to the stock order table row: loading one order by SOID or all
 * orders, deep copying, field-by-field comparison, and display helpers for status, urgency and
 * address. ProductList holds the order's part items. LoadAllStockOrders fills it after reading the
 * orders, and LoadFromStockOrderItem and isEqualTo copy and compare it item by item. The status
 * and urgency getters fall back to PENDING and ASAP when their ids are null.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cStockOrder_Table;
import uk.co.ixnenex.hydraquip.processclasses.eStockOrderStatusEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eStockOrderUrgencyEnumerator;

/** cStockOrderItem - Class representing a stock order database item
 */
public class cStockOrderItem extends cStockOrder_Table
{
	private static final String TAG = "cStockOrderItem";

	public boolean SaveAddress;

	/**
	 * Part items of the order; null until loaded or copied, and getPartsCount treats null as zero.
	 */
	public ArrayList<cStockOrderPartItem> ProductList;

	/**
	 * Because getStatus falls back to PENDING, an order with no status id is editable.
	 */
	public boolean CanEditStockOrder()
	{
		// pending orders can be edited as well as drafts
		return getStatus() == eStockOrderStatusEnumerator.PENDING || getStatus() == eStockOrderStatusEnumerator.DRAFT;
	}


	/**
	 * Copies the id, date, status, urgency and address fields, and deep copies ProductList by
	 * copying each part through LoadFromStockOrderPartItem. A null list stays null, and
	 * SaveAddress is not copied.
	 */
	public static cStockOrderItem LoadFromStockOrderItem(cStockOrderItem oStockOrderItem)
	{
		cStockOrderItem oStockOrderItemNew = new cStockOrderItem();

		oStockOrderItemNew.LocalID = oStockOrderItem.LocalID;
		oStockOrderItemNew.SOID = oStockOrderItem.SOID;
		oStockOrderItemNew.When = oStockOrderItem.When;
		oStockOrderItemNew.SOSID = oStockOrderItem.SOSID;
		oStockOrderItemNew.SOUID = oStockOrderItem.SOUID;

		oStockOrderItemNew.ADID = oStockOrderItem.ADID;
		oStockOrderItemNew.Address1 = oStockOrderItem.Address1;
		oStockOrderItemNew.Address2 = oStockOrderItem.Address2;
		oStockOrderItemNew.Address3 = oStockOrderItem.Address3;
		oStockOrderItemNew.Address4 = oStockOrderItem.Address4;
		oStockOrderItemNew.PostCode = oStockOrderItem.PostCode;

		if (oStockOrderItem.ProductList != null)
		{
			oStockOrderItemNew.ProductList = new ArrayList<>();
			for (cStockOrderPartItem oPartItem : oStockOrderItem.ProductList)
			{
				oStockOrderItemNew.ProductList.add(cStockOrderPartItem.LoadFromStockOrderPartItem(oPartItem));
			}
		}

		return oStockOrderItemNew;

	}

	/**
	 * Returns true only when every compared field matches and the product lists match in order.
	 * SOID, When, ADID, Address2, Address3 and Address4 count as equal when both are null, but
	 * SOSID, SOUID, Address1 and PostCode must be non-null on both sides, so two orders that both
	 * have a null post code compare as different.
	 */
	public boolean isEqualTo(cStockOrderItem oOriginalStockOrder)
	{
		if (this.LocalID == oOriginalStockOrder.LocalID &&

				((this.SOID == null && oOriginalStockOrder.SOID == null) ||
						(this.SOID != null && oOriginalStockOrder.SOID != null && this.SOID.equals(oOriginalStockOrder.SOID)))

				&& ((this.When == null && oOriginalStockOrder.When == null) ||
				(this.When != null && oOriginalStockOrder.When != null && this.When.equals(oOriginalStockOrder.When)))

				&& (this.SOSID != null && oOriginalStockOrder.SOSID != null && this.SOSID.equals(oOriginalStockOrder.SOSID))
				&& (this.SOUID != null && oOriginalStockOrder.SOUID != null && this.SOUID.equals(oOriginalStockOrder.SOUID))

				&& ((this.ADID == null && oOriginalStockOrder.ADID == null)
				|| (this.ADID != null && oOriginalStockOrder.ADID != null && this.ADID.equals(oOriginalStockOrder.ADID)))

				&& (this.Address1 != null && oOriginalStockOrder.Address1 != null && this.Address1.equals(oOriginalStockOrder.Address1))
				&& ((this.Address2 == null && oOriginalStockOrder.Address2 == null)
				|| (this.Address2 != null && oOriginalStockOrder.Address2 != null && this.Address2.equals(oOriginalStockOrder.Address2)))
				&& ((this.Address3 == null && oOriginalStockOrder.Address3 == null)
				|| (this.Address3 != null && oOriginalStockOrder.Address3 != null && this.Address3.equals(oOriginalStockOrder.Address3)))
				&& ((this.Address4 == null && oOriginalStockOrder.Address4 == null)
				|| (this.Address4 != null && oOriginalStockOrder.Address4 != null && this.Address4.equals(oOriginalStockOrder.Address4)))
				&& (this.PostCode != null && oOriginalStockOrder.PostCode != null && this.PostCode.equals(oOriginalStockOrder.PostCode)))
		{
			// test if the product list is the same
			if (this.ProductList == null && oOriginalStockOrder.ProductList == null)
			{
				return true;
			}
			// Lists of different lengths, or one null list and one non-null list, fall through to
			// the final false.
			if (this.ProductList != null && oOriginalStockOrder.ProductList != null &&
					this.ProductList.size() == oOriginalStockOrder.ProductList.size())
			{
				for (int intLoop = 0; intLoop < this.ProductList.size(); intLoop++)
				{
					cStockOrderPartItem oPartItem = this.ProductList.get(intLoop);
					cStockOrderPartItem oOriginalPartItem = oOriginalStockOrder.ProductList.get(intLoop);
					// Parts are compared position by position on PRID and Quantity, so the same
					// parts in a different order count as a change; a null PRID on either side is
					// a mismatch.
					if (oPartItem.PRID != null && oOriginalPartItem.PRID != null &&
							oPartItem.PRID.equals(oOriginalPartItem.PRID) &&
							oPartItem.Quantity.equals(oOriginalPartItem.Quantity))
					{
						continue;
					}
					else
					{
						return false;
					}
				}

				return true;
			}

		}


		return false;
	}

	/**
	 * Returns the first order whose SO_SOID equals the given id, or null if none matches or there
	 * is no cursor. Unlike LoadAllStockOrders, it does not load ProductList.
	 */
	public static cStockOrderItem LoadBySOID(int intSOID, ContentResolver oContentResolver) throws ParseException
	{
		String[] strArgs = new String[]{String.valueOf(intSOID)};
		final Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, "SO_SOID =? ", strArgs, "SO_SOID ASC");
		try
		{
			// there could have been an error returned from the query
			if (oCursor != null)
			{
				// these queries only ever return 1 row,
				// and if no matching records then record count = 0.
				if (oCursor.getCount() > 0)
				{
					// there is strictly speaking only 1 record to retrieve but see above...
					oCursor.moveToFirst();
					final cStockOrderItem oItem = new cStockOrderItem();
					oItem.loadFromCursor(oCursor);
					return oItem;
				}
			}
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}
		return null;
	}

	/**
	 * Orders come in descending _id order and become an empty list when there are none. Parts are
	 * loaded after the cursor is closed, with one query per order keyed by its LocalID.
	 */
	public static ArrayList<cStockOrderItem> LoadAllStockOrders(ContentResolver oContentResolver) throws ParseException
	{
		ArrayList<cStockOrderItem> oOrders = new ArrayList<>();
		final Cursor oCursor = oContentResolver.query(kCONTENT_URI, null, null, null, "_id DESC");

		try
		{
			// there could have been an error returned from the query
			if (oCursor != null)
			{
				if (oCursor.getCount() > 0)
				{
					oCursor.moveToFirst();
					while (!oCursor.isAfterLast())
					{
						final cStockOrderItem oItem = new cStockOrderItem();
						oItem.loadFromCursor(oCursor);
						oOrders.add(oItem);
						oCursor.moveToNext();
					}

					oCursor.close();
				}
			}
		}
		finally
		{
			if (oCursor != null)
			{
				oCursor.close();
			}
		}

		// we need to take the returned list and add the parts to that flat list setup.

		if (oOrders.size() > 0)
		{
			for (cStockOrderItem oOrder : oOrders)
			{
				oOrder.ProductList = cStockOrderPartItem.LoadAllStockOrderPartsForLocalSOID(oOrder.LocalID, oContentResolver);
			}
		}

		return oOrders;
	}

	@Override
	public void readJsonFields(JSONObject oEntity) throws JSONException, ParseException
	{
		super.readJsonFields(oEntity);
	}

	@Override
	public boolean saveToDatabase(SQLiteDatabase oDatabase)
	{
		return super.saveToDatabase(oDatabase);
	}

	@Override
	public boolean deleteFromDatabase(SQLiteDatabase oDatabase)
	{
		return super.deleteFromDatabase(oDatabase);
	}


	/**
	 * Stores the enum's id in SOSID, which getStatus maps back to the enum.
	 */
	public void setStatus(eStockOrderStatusEnumerator enumStockOrderStatus)
	{
		SOSID = enumStockOrderStatus.getEnumID();
	}

	/**
	 * Maps SOSID through getByEnumID and defaults to PENDING when no id is set.
	 */
	public eStockOrderStatusEnumerator getStatus()
	{
		if (SOSID != null)
		{
			return eStockOrderStatusEnumerator.getByEnumID(SOSID);
		}

		return eStockOrderStatusEnumerator.PENDING;
	}


	/**
	 * Maps SOUID the same way and defaults to ASAP when it is null.
	 */
	public eStockOrderUrgencyEnumerator getUrgency()
	{
		if (SOUID != null)
		{
			return eStockOrderUrgencyEnumerator.getByEnumID(SOUID);
		}

		return eStockOrderUrgencyEnumerator.ASAP;
	}


	/**
	 * Differs from the shipping address version in that Address2 does not start a new line. For
	 * example "Unit 4", "Mill Lane", "Leeds", empty, "LS1" gives "Unit 4, Mill Lane, \nLeeds,
	 * \nLS1".
	 */
	public String getFullAddress()
	{
		StringBuilder oAddressBuilder = new StringBuilder();

		if (TextUtils.isEmpty(Address1) == false)
		{
			oAddressBuilder.append(Address1).append(", ");
		}
		if (TextUtils.isEmpty(Address2) == false)
		{
			oAddressBuilder.append(Address2).append(", ");
		}
		if (TextUtils.isEmpty(Address3) == false)
		{
			oAddressBuilder.append("\n").append(Address3).append(", ");
		}
		if (TextUtils.isEmpty(Address4) == false)
		{
			oAddressBuilder.append(Address4).append(", ");
		}
		if (TextUtils.isEmpty(PostCode) == false)
		{
			oAddressBuilder.append("\n").append(PostCode);
		}

		return oAddressBuilder.toString();
	}

	/**
	 * Gives a one-line form of Address1 and PostCode; with no post code the result ends in a
	 * trailing comma and space.
	 */
	public String getAddressTitle()
	{
		StringBuilder oAddressTitle = new StringBuilder();

		if (TextUtils.isEmpty(Address1) == false)
		{
			oAddressTitle.append(Address1).append(", ");
		}

		if (TextUtils.isEmpty(PostCode) == false)
		{
			oAddressTitle.append(PostCode);
		}

		return oAddressTitle.toString();


	}

	/**
	 * Returns zero for a null or empty list.
	 */
	public int getPartsCount()
	{
		if (ProductList != null && ProductList.size() > 0)
		{
			return ProductList.size();
		}

		return 0;
	}

	/**
	 * Unlike the shipping item's counterpart, this copies ADID even when it is null, and every
	 * address field is overwritten.
	 */
	public void LoadAddressDetails(cShippingAddressItem oAddress)
	{
		this.ADID = oAddress.ADID;

		this.Address1 = oAddress.Address1;
		this.Address2 = oAddress.Address2;
		this.Address3 = oAddress.Address3;
		this.Address4 = oAddress.Address4;
		this.PostCode = oAddress.PostCode;
	}

}
