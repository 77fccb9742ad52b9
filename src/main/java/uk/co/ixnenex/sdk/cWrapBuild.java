/*
 * Returns the device manufacturer string reported by Build.
 */
package uk.co.ixnenex.sdk;

import android.os.Build;

public class cWrapBuild {
	public static String MANUFACTURER(){
		return Build.MANUFACTURER;
	}
}
