/*
 * Holds the state of a hose register screen (customer ID, post code, job number, and the chosen
 * customer account, machine and hose) and passes every load, save and delete to the repository
 * taken from cHoseRegistryRepo.getInstance(). Each data method hands the repository the
 * application context and returns the LiveData it gives back. Loading and error state are the
 * repository's own LiveData objects, not copies. Saves also send the job number stored by
 * setJobNumber, so it must be set before saving. The manufacturer list is kept between calls but
 * fetched again while it is still empty.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.text.ParseException;
import java.util.List;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cManufacturer;

public class cHoseRegisterViewModel extends AndroidViewModel {

    /**
     * Set once in the constructor. Every data, loading and error call goes through this
     * repository.
     */
    private cHoseRegistryRepo moRepo;
    private int mintCUID;
    private String mstrPostCode;
    private String mstrJobNumber;
    private cCustomerAccount moCustomerAccount;
    private cMachineRegistry moMachineRegistry;
    private cHoseRegistry moHoseRegistry;

    private LiveData<List<cManufacturer>> marrManufacturers;

    public int getCUID() {
        return mintCUID;
    }

    public void setCUID(int mintCUID) {
        this.mintCUID = mintCUID;
    }
    /**
     * Only read by saveMachineRegistry and saveHoseRegistry. It stays null until this is called.
     */
    public void setJobNumber(String strJobNumber){ mstrJobNumber = strJobNumber; }

    public cHoseRegisterViewModel(Application app) {
        super(app);
        moRepo = cHoseRegistryRepo.getInstance();

    }

    public String getPostCode() {
        return mstrPostCode;
    }

    public void setPostCode(String mstrPostCode) {
        this.mstrPostCode = mstrPostCode;
    }

    public cCustomerAccount getCustomerAccount() {
        return moCustomerAccount;
    }

    public void setCustomerAccount(cCustomerAccount moCustomerAccount) {
        this.moCustomerAccount = moCustomerAccount;
    }

    public cMachineRegistry getMachineRegistry() {
        return moMachineRegistry;
    }

    public void setMachineRegistry(cMachineRegistry moMachineRegistry) {
        this.moMachineRegistry = moMachineRegistry;

    }

    public cHoseRegistry getHoseRegistry() {
        return moHoseRegistry;
    }

    public void setHoseRegistry(cHoseRegistry moHoseRegistry) {
        this.moHoseRegistry = moHoseRegistry;
    }

    /**
     * Keeps the cached LiveData only while it holds a non-empty list. If it is null, has no value
     * yet, or holds an empty list, a new fetch replaces it. For example, a second call made before
     * the first fetch has delivered gets a new LiveData, and observers of the old one are not
     * moved to it.
     */
    public LiveData<List<cManufacturer>> getManufacturers() {

        if (marrManufacturers == null || marrManufacturers.getValue() == null || marrManufacturers.getValue().size() == 0)
            marrManufacturers = moRepo.getManufacturers(getApplication());

        return marrManufacturers;

    }

    /**
     * Returns the repository's LiveData directly, so observers see loading changes from any call
     * made through it.
     */
    public LiveData<Boolean> getLoadingIndicator() {
        return moRepo.getIsLoading();
    }

    public LiveData<String> getErrorText() {
        return moRepo.getError();
    }

    public LiveData<List<cCustomerAccount>> getCustomerAccounts() {
        return moRepo.getCustomerAccountList(getApplication().getApplicationContext());
    }

    /**
     * Queries machine records by customer ID and post code. A ParseException from the repository
     * is passed on to the caller.
     */
    public LiveData<List<cMachineRegistry>> getHoseRegistry(int intCUID,String strPostCode) throws ParseException {
        return moRepo.GetHoseRegistry(getApplication().getApplicationContext(), intCUID,strPostCode);
    }

    public LiveData<List<cMachineRegistry>> getHoseRegistryForJob(String strJobNumber) {
        return moRepo.GetHoseRegistryForJobNumber(getApplication().getApplicationContext(), strJobNumber);
    }

    public LiveData<List<cHoseRegistry>> getHoseRegistryForMachineID(int intLocalMRID) {
        return moRepo.GetHoseRegistryForMachineID(getApplication().getApplicationContext(), intLocalMRID);
    }

    /**
     * Sends the current mstrJobNumber with the record, which is null if setJobNumber was never
     * called.
     */
    public LiveData<cMachineRegistry> saveMachineRegistry(cMachineRegistry oMachineRegistry) {
        return moRepo.SaveMachineRegistry(getApplication().getApplicationContext(), oMachineRegistry,mstrJobNumber);
    }

    public LiveData<cMachineRegistry> deleteMachineRegistry(cMachineRegistry oMachineRegistry) {
        return moRepo.DeleteMachineRegistry(getApplication().getApplicationContext(), oMachineRegistry);
    }


    /**
     * Like saveMachineRegistry, this sends the current job number, so setJobNumber must come first
     * for the save to carry a job.
     */
    public LiveData<cHoseRegistry> saveHoseRegistry(cHoseRegistry oHoseRegistry) {
        return moRepo.SaveHoseRegistry(getApplication().getApplicationContext(), oHoseRegistry,mstrJobNumber);
    }

    public LiveData<cHoseRegistry> deleteHoseRegistry(cHoseRegistry oHoseRegistry) {
        return moRepo.DeleteHoseRegistry(getApplication().getApplicationContext(), oHoseRegistry);
    }

    /**
     * Clears the error in the repository. Because getErrorText returns the repository's own
     * LiveData, its observers see the reset.
     */
    public void ResetErrorText() {
        moRepo.ResetErrorText();
    }

    public LiveData<cMachineRegistry> LoadMachineRegistryForID(int intMRID)
    {
        return moRepo.LoadMachineRegistryForID(getApplication().getApplicationContext(),intMRID);
    }
}
