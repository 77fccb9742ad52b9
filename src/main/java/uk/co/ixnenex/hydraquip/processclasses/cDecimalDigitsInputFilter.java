package uk.co.ixnenex.hydraquip.processclasses;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a quantity box to digits with at most one decimal point and a set number of digits after
 * it. An empty box is still allowed.
 */
public class cDecimalDigitsInputFilter implements InputFilter
{
	private final Pattern moPattern;

	public cDecimalDigitsInputFilter(int intDigitsAfterDecimal)
	{
		// With 2 digits the pattern is [0-9]*(\.[0-9]{0,2})?. "12.", ".5" and "3.25" pass, but
		// "3.255" and "1.2.3" do not.
		moPattern = Pattern.compile("[0-9]*(\\.[0-9]{0," + intDigitsAfterDecimal + "})?");
	}

	/**
	 * Returns null to accept the change and "" to reject it, judged on the text it would leave.
	 */
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// The whole text after the edit is checked, so pastes and edits in the middle are judged
		// too.
		String strResult = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		return moPattern.matcher(strResult).matches() ? null : "";
	}
}
