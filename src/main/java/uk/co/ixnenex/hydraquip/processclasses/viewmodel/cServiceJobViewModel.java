/*
 * Passes service job requests to the shared cServiceJobRepo singleton, adding the CUID of the
 * customer account set on it. Loading and error LiveData come straight from the repo, so every
 * instance of this view model sees the same state.
 */
package uk.co.ixnenex.hydraquip.processclasses.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.List;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.processclasses.DTO.cServiceJob;
import uk.co.ixnenex.hydraquip.processclasses.repository.cServiceJobRepo;

/**
 * Exposes service job results and the loading and error state held by cServiceJobRepo
 */
public class cServiceJobViewModel extends AndroidViewModel {

    private cCustomerAccount moCustomerAccount;

    /**
     * Taken from the singleton when the instance is created, so all view models of this class
     * share one repo.
     */
    private cServiceJobRepo moRepo = cServiceJobRepo.getInstance();

    public cServiceJobViewModel(Application application) {
        super(application);
    }

    public cCustomerAccount getCustomerAccount() {
        return moCustomerAccount;
    }

    public void setCustomerAccount(cCustomerAccount moCustomerAccount) {
        this.moCustomerAccount = moCustomerAccount;
    }

    public LiveData<String> getError() {
        return moRepo.getError();
    }

    public LiveData<Boolean> getIsLoading() {
        return moRepo.getIsLoading();
    }

    /**
     * Loads the service jobs of the current customer account between the given dates
     *
     * @param oContext
     */
    public LiveData<List<cServiceJob>> getServiceJobLiveData(Context oContext, Date dtmFrom, Date dtmTo) {
        // setCustomerAccount must have been called first, or reading CUID throws a
        // NullPointerException. When online, each call returns a new LiveData, so observers of an
        // earlier one get no later results.
        return moRepo.getServiceJobResults(oContext, moCustomerAccount.CUID, dtmFrom, dtmTo);
    }

}
