package uk.co.ixnenex.hydraquip.processclasses;

/**
 * User record of an account to choose at login, mapped from JSON by Gson through its field names
 * usid, faid and name.
 */
public class cChooseUser {
    /**
     * Gson fills these by field name, so renaming one breaks the mapping of its JSON key.
     */
    private int usid;
    private int faid;
    private String name;

    public int getUSID() {
        return usid;
    }

    /**
     * The id of the user's picture; 0 or less when there is none.
     */
    public int getFAID() {
        return faid;
    }

    public String getName() {
        return name;
    }
}
