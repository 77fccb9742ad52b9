/*
 * Holds the stock order screens' working selections (shipping address, the order being edited and
 * its original copy) and passes each data request straight to the repository returned by
 * cStockOrderRepo.getInstance(). Loading state and error text come from the repository's LiveData
 * rather than from this class, and ClearErrorMessage resets that same error source. The selections
 * are plain fields, not LiveData, so nothing is told when they change and readers must fetch them
 * again.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;

public class cStockOrderViewModel extends AndroidViewModel
{

    /**
     * Set once in the constructor; every method below only delegates to it.
     */
    private cStockOrderRepo moRepo;
    /**
     * Selections start null and are stored by reference, so the caller and later readers share the
     * same object and its edits.
     */
    private cShippingAddressItem moShippingAddress;
    private cStockOrderItem moStockOrder;
    private cStockOrderItem moOriginalStockOrder;

    public cStockOrderViewModel( Application oApplication )
    {
        super( oApplication );
        moRepo = cStockOrderRepo.getInstance();
    }


    public LiveData<Boolean> getIsLoading()
    {
        return moRepo.getIsLoading();
    }

    public LiveData<String> getError()
    {
        return moRepo.getError();
    }

    public void setSelectedShippingAddress( cShippingAddressItem oShippingAddress )
    {
        moShippingAddress = oShippingAddress;
    }

    public cShippingAddressItem getSelectedShippingAddress()
    {
        return moShippingAddress;
    }

    public void setSelectedStockOrder( cStockOrderItem oStockOrder )
    {
        moStockOrder = oStockOrder;
    }

    public cStockOrderItem getSelectedStockOrder()
    {
        return moStockOrder;
    }

    /**
     * The order as it was when the editor first showed it, kept while the editor hands over to the
     * address screens and back; a null clears it.
     */
    public void setOriginalStockOrder( cStockOrderItem oStockOrder )
    {
        moOriginalStockOrder = oStockOrder;
    }

    public cStockOrderItem getOriginalStockOrder()
    {
        return moOriginalStockOrder;
    }

    public LiveData<List<cStockOrderItem>> getStockOrderHistory( Context oContext )
    {
        return moRepo.getStockOrderHistory( oContext );
    }

    public void ClearStockOrderHistory()
    {
        moRepo.ClearStockOrderHistory();
    }

    public LiveData<List<cShippingAddressItem>> getShippingAddressList( Context oContext )
    {
        return moRepo.getShippingAddressList( oContext );
    }

    public LiveData<cStockOrderPartItem> LoadStockOrderPartForPRID( String strPRID, Context oContext )
    {
        return moRepo.LoadStockOrderPartForPRID( strPRID, oContext );
    }


    public LiveData<List<cStockOrderPartItem>> getSuggestedStockList( Context oContext, Date dtmFromDate, Date dtmToDate )
    {
        return moRepo.getSuggestedStockList( oContext, dtmFromDate, dtmToDate );
    }

    /**
     * Sends the order passed in, not moStockOrder, so the caller chooses which order goes to the
     * repository; the returned LiveData carries the outcome.
     */
    public LiveData<Boolean> SubmitStockOrder( Context oContext, cStockOrderItem oCurrentStockOrder )
    {
        return moRepo.submitStockOrder( oContext, oCurrentStockOrder );
    }

    public void addDraftStockOrderToHistory( cStockOrderItem oDraftStockOrder )
    {
        moRepo.addDraftStockOrderToHistory( oDraftStockOrder );
    }

    /**
     * Returns the draft directly from the repository instead of through LiveData like the loaders
     * above.
     */
    public cStockOrderItem LoadDraftStockOrder()
    {
        return moRepo.LoadDraftStockOrder();
    }

    public void ClearErrorMessage()
    {
        moRepo.ClearError();
    }

    public LiveData<Boolean> DeleteDraftStockOrder( Context oContext, cStockOrderItem oDraftOrder )
    {
        return moRepo.deleteDraftStockOrder( oContext, oDraftOrder );
    }
}
