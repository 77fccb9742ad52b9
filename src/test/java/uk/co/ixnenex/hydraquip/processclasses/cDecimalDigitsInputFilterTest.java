package uk.co.ixnenex.hydraquip.processclasses;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cDecimalDigitsInputFilterTest
{
    @Test
    public void quantityTakesOnePointAndTwoDecimals()
    {
        // as the quantity dialogs and basket rows set it up
        EditText txtQuantity = new EditText(RuntimeEnvironment.getApplication());
        txtQuantity.setFilters(new InputFilter[]{new cDecimalDigitsInputFilter(2)});

        for (char chrKey : "12.3.45".toCharArray())
        {
            txtQuantity.append(String.valueOf(chrKey));
        }
        assertEquals("12.34", txtQuantity.getText().toString());

        txtQuantity.getText().insert(0, "7");
        assertEquals("712.34", txtQuantity.getText().toString());
    }
}
