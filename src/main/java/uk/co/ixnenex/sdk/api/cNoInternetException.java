/*
 * An IOException subtype whose getMessage always returns the fixed text No internet.
 */
package uk.co.ixnenex.sdk.api;

import java.io.IOException;

public class cNoInternetException extends IOException {
    @Override
    public String getMessage() {
        return "No internet";
    }
}
