package uk.co.ixnenex.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class cUtilTest
{
    /** The new-password rule of the password reset (FrmLoginActivity checks with a minimum of 10). */
    @Test
    public void strongPasswordRule()
    {
        assertEquals("", cUtil.OWASPStrongPasswordValidation("Service#2024", 10));
        assertTrue(cUtil.OWASPStrongPasswordValidation("Serv#2024", 10).contains("at least 10"));
        assertTrue(cUtil.OWASPStrongPasswordValidation("servicework2024", 10).contains("at least 3 of"));
        assertTrue(cUtil.OWASPStrongPasswordValidation("Serviiice#2024", 10).contains("in a row"));
    }
}
