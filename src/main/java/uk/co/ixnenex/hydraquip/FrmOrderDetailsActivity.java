/*
 * Shows one order through the order details adapter: the application-wide current order is wrapped
 * in a one-item list, because the adapter takes a list. Any exception during setup is logged to
 * analytics, and the screen is left as far as it got.
 */
package uk.co.ixnenex.hydraquip;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.adapters.cOrderDetailsArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

/**
 * Shows the current order (cApplicationData.getCurrentOrder(), set by FrmOrdersFragment): its
 * delivery address and each part with the quantities pending and received.
 */
public class FrmOrderDetailsActivity extends aFrmTrackingActivity {

    private static final String TAG = "FrmOrderDetailsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_orderdetails);

            // The list always holds exactly one entry, the current order as it stands when the
            // screen is created, so later changes to the current order are not shown until the
            // activity is recreated.
            ArrayList<cOrderItem> arrOrder = new ArrayList<>();
            arrOrder.add(cApplicationData.sharedApplicationData(this).getCurrentOrder());

            ListView lstOrder = findViewById(R.id.orderdetails_listview);
            lstOrder.setAdapter(new cOrderDetailsArrayAdapter(this, arrOrder));
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }
}
