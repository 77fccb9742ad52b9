package uk.co.ixnenex.hydraquip.processclasses;

/**
 * Holds a user and a brand, read through getters; nothing here sets them.
 */
public class cAccount {
    private cChooseUser user;
    private cBrand brand;

    public cChooseUser getUser()
    {
        return user;
    }

    public cBrand getBrand()
    {
        return brand;
    }
}
