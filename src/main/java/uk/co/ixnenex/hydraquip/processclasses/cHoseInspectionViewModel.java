package uk.co.ixnenex.hydraquip.processclasses;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;

/**
 * Keeps the machine and inspection being edited and forwards load, save and delete to the shared
 * repository.
 */
public class cHoseInspectionViewModel extends AndroidViewModel {

    // the current Job Machine and Hose Inspection as used internally within the application..

    private cJobMachine moJobMachine;
    private cHoseInspection moHoseInspection;

    public cHoseInspectionViewModel(Application oApplication) {
        super(oApplication);

        this.moRepo = cHoseInspectionRepo.getInstance();
    }

    /**
     * Prefers the matching machine already in the loaded list so edits act on the same object;
     * otherwise builds a new one from the IDs given.
     */
    public void LoadJobMachine(
            int intMRID,
            int intLocalMRID,
            String strJobNumber
    ) {
        // check if we already have the machine in the view model..
        if (this.marrHoseInspections != null && this.marrHoseInspections.getValue() != null) {
            // good we have something, lookup the machine by the local ID
            if (this.marrHoseInspections.getValue().size() > 0) {
                // Cleared first so a machine left from an earlier call is not kept when no match
                // is found.
                this.moJobMachine = null;
                // process regardless of the ID and identify if we found it, do a COPY of the array
                // list just in case what we are looking for is removed from the underlying data and
                // this is a reference, which is not good..
                for (cJobMachine oJobMachineItem : new ArrayList<cJobMachine>(this.marrHoseInspections.getValue())) {
                    // A non-positive local ID never matches, so an unsaved machine always falls
                    // through to a fresh object.
                    if (intLocalMRID > 0 && oJobMachineItem.LocalMRID == intLocalMRID) {
                        // found it..
                        this.moJobMachine = oJobMachineItem;
                        break;
                    }
                }
            }
        }

        // we are STILL nothing, load what we have been given, start from scratch...

        if (this.moJobMachine == null || this.moJobMachine.MRID != intMRID) {
            this.moJobMachine = new cJobMachine();
            this.moJobMachine.MRID = intMRID;
            this.moJobMachine.LocalMRID = intLocalMRID;
            this.moJobMachine.JobNumber = strJobNumber;
        }
    }

    /**
     * Same lookup as LoadJobMachine, but within the current machine's inspections; call it after
     * LoadJobMachine.
     */
    public void LoadHoseInspection(
            int intHRID,
            int intLocalHRID,
            String strJobNumber
    ) {
        // Cleared first so an inspection from an earlier call, of this machine or another, is
        // not kept when no match is found.
        this.moHoseInspection = null;
        // check if we already have the Hose Inspection in the view model..
        if (this.moJobMachine != null && this.moJobMachine.HoseInspections != null) {
            if (this.moJobMachine.HoseInspections.size() > 0) {
                // process regardless of the ID and identify if we found it..
                for (cHoseInspection oHoseInspectionItem : this.moJobMachine.HoseInspections) {
                    if (intLocalHRID > 0 && oHoseInspectionItem.LocalHRID == intLocalHRID) {
                        // found it..
                        this.moHoseInspection = oHoseInspectionItem;
                        break;
                    }
                }
            }
        }

        // we are STILL nothing, load what we have been given, start from scratch...
        if (this.moHoseInspection == null || this.moHoseInspection.HRID != intHRID) {
            this.moHoseInspection = new cHoseInspection();
            this.moHoseInspection.HRID = intHRID;
            this.moHoseInspection.LocalHRID = intLocalHRID;
            this.moHoseInspection.JobNumber = strJobNumber;
        }
    }

    // the reference to the repository which handles loading and saving..
    private cHoseInspectionRepo moRepo;

    public cJobMachine getJobMachine() {
        return this.moJobMachine;
    }

    public void setJobMachine(cJobMachine oVal) {
        this.moJobMachine = oVal;
    }

    public cHoseInspection getHoseInspection() {
        return this.moHoseInspection;
    }

    public void setHoseInspection(cHoseInspection oVal) {
        this.moHoseInspection = oVal;
    }

    private LiveData<List<cJobMachine>> marrHoseInspections;
    /**
     * Must run before LoadJobMachine can find existing machines, since that lookup reads this
     * LiveData.
     */
    public LiveData<List<cJobMachine>> getHoseInspections(String strJobNumber) {
        this.marrHoseInspections = this.moRepo.GetHoseInspections(strJobNumber, this.getApplication().getApplicationContext());
        return this.marrHoseInspections;
    }

    public LiveData<Boolean> saveHoseInspection(cJobMachine oJobMachine, cHoseInspection oHoseInspection) {
        // The application context is passed so the task's weak reference does not hold an
        // Activity.
        return this.moRepo.SaveHoseInspection(oJobMachine, oHoseInspection, this.getApplication().getApplicationContext());
    }

    public LiveData<Boolean> deleteHoseInspection(cJobMachine oJobMachine, cHoseInspection oHoseInspection) {
        return this.moRepo.DeleteHoseInspection(oJobMachine, oHoseInspection, this.getApplication().getApplicationContext());
    }

    public LiveData<Boolean> getIsLoading() { return this.moRepo.getIsLoading(); }
    public LiveData<String> getError() { return this.moRepo.getError(); }

}
