/*
 * Registers the content provider's table paths under one authority with a single Android
 * UriMatcher, so that a URI can be turned into an integer code. The static URI_MATCHER is built
 * once, when the class is first loaded, by mbuildUriMatcher. That method pairs each path with the
 * ordinal of an eURI_TOKEN constant, and code in the package or in subclasses compares match
 * results against those ordinals. The class has no instances and no mutable state.
 */
package uk.co.ixnenex.hydraquip.contentprovider;

import android.content.UriMatcher;

public class cContentDescriptor {
	/**
	 * Every path below is registered under this authority, so a URI with any other authority does
	 * not match.
	 */
	public static final String AUTHORITY = "uk.co.ixnenex.hydraquip.workflow";
	/**
	 * Initialised after AUTHORITY, which is a compile-time constant and is already set when
	 * mbuildUriMatcher runs, so each registration sees the real authority.
	 */
	public static final UriMatcher URI_MATCHER = mbuildUriMatcher();
	
	/**
	 * Match codes are the ordinals of these constants, not their order of registration.
	 * URI_TOKEN_cJobCaption is registered after URI_TOKEN_cWorkDescription, but as the last
	 * constant here its ordinal is 29. Inserting or reordering constants shifts every later code,
	 * so a stored or hard-coded code would then point at a different table.
	 */
	protected enum eURI_TOKEN {URI_TOKEN_cJob,URI_TOKEN_cJobDetails,URI_TOKEN_cJobImage,URI_TOKEN_cJobProduct,URI_TOKEN_cCustomer,URI_TOKEN_cCustomerAddress,URI_TOKEN_cOrder,URI_TOKEN_cOrderProduct,
								URI_TOKEN_cStockLevel,URI_TOKEN_cTriggerLevel,URI_TOKEN_cCacheAction,URI_TOKEN_cSubmittedCustomer,URI_TOKEN_cEngineerAlert,
								URI_TOKEN_cFailureReason,URI_TOKEN_cWorkDescription,URI_TOKEN_cManufacturer,URI_TOKEN_cMachineRegistry,
								URI_TOKEN_cHoseRegistry,URI_TOKEN_cJobMachine,URI_TOKEN_cHoseInspection,URI_TOKEN_cJobMachineRegistry,URI_TOKEN_cStockLevel_cTriggerLevel,
								URI_TOKEN_cStockLevel_cJobProduct,URI_TOKEN_cStockLevel_cOrderProduct,URI_TOKEN_cJob_cJobDetails,URI_TOKEN_cOrder_cOrderProduct,
								URI_TOKEN_cStockOrder,URI_TOKEN_cStockOrderPart,URI_TOKEN_cShippingAddress,URI_TOKEN_cJobCaption};
	
	/**
	 * Private so the class is used only through its static members.
	 */
	private cContentDescriptor() {
		//do nothing
	}

	/**
	 * Each path is one segment with no wildcard, so only a URI of the form authority/tbl_JO_Job
	 * matches. A URI with an extra segment such as a row id, for example tbl_JO_Job/5, gives
	 * NO_MATCH.
	 */
	private static UriMatcher mbuildUriMatcher() {
        // NO_MATCH is the code for the root, so match() returns -1 for any URI not registered
        // below.
        final UriMatcher oMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        String uriPath = "tbl_JO_Job";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJob.ordinal());
        
        //Jobs Details SubTable
        uriPath = "tbl_JD_JobDetails";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJobDetails.ordinal());
        
        uriPath = "tbl_JI_JobImage";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJobImage.ordinal());
        
        uriPath = "tbl_JP_JobProduct";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJobProduct.ordinal());
        
        uriPath = "tbl_CU_Customer";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cCustomer.ordinal());
        
        //Customers Address SubTable
        uriPath = "tbl_CA_CustomerAddress";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cCustomerAddress.ordinal());
        
        uriPath = "tbl_OR_Order";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cOrder.ordinal());
        
        uriPath = "tbl_OP_OrderProduct";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cOrderProduct.ordinal());
        
        uriPath = "tbl_SL_StockLevel";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cStockLevel.ordinal());
        
        //TriggerLevel table
        uriPath = "tbl_TL_TriggerLevel";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cTriggerLevel.ordinal());
        
        uriPath = "tbl_CA_CacheAction";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cCacheAction.ordinal());
        
        uriPath = "tbl_SC_SubmittedCustomer";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cSubmittedCustomer.ordinal());
        
        uriPath = "tbl_EA_EngineerAlert";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cEngineerAlert.ordinal());
        
        uriPath = "tbl_FR_FailureReason";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cFailureReason.ordinal());
        
        uriPath = "tbl_WD_WorkDescription";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cWorkDescription.ordinal());
        
        uriPath = "tbl_JC_JobCaption";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJobCaption.ordinal());
        
        uriPath = "tbl_MF_Manufacturer";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cManufacturer.ordinal());
        
        uriPath = "tbl_HR_HoseRegistry";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cHoseRegistry.ordinal());
        
        uriPath = "tbl_MR_MachineRegistry";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cMachineRegistry.ordinal());
        
        uriPath = "tbl_JM_JobMachine";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJobMachine.ordinal());
        
        uriPath = "tbl_HI_HoseInspection";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cHoseInspection.ordinal());
        
        uriPath = "tbl_JR_JobMachineRegistry";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJobMachineRegistry.ordinal());
        
        // Joined names such as this are one path segment of their own, not a path nested under
        // tbl_SL_StockLevel, and they get a code separate from each table they combine.
        uriPath = "tbl_SL_StockLevel_tbl_TL_TriggerLevel";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cStockLevel_cTriggerLevel.ordinal());

        uriPath = "tbl_SL_StockLevel_tbl_JP_JobProduct";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cStockLevel_cJobProduct.ordinal());
        
        uriPath = "tbl_SL_StockLevel_tbl_OP_OrderProduct";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cStockLevel_cOrderProduct.ordinal());
        
        uriPath = "tbl_JO_Job_tbl_JD_JobDetails";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cJob_cJobDetails.ordinal());
                 
        uriPath = "tbl_OR_Order_tbl_OP_OrderProduct";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cOrder_cOrderProduct.ordinal());

        
        uriPath = "tbl_SO_StockOrder";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cStockOrder.ordinal());
        
        uriPath = "tbl_SOP_StockOrderPart";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cStockOrderPart.ordinal());
        
        uriPath = "tbl_SA_ShippingAddress";
        oMatcher.addURI(AUTHORITY, uriPath, eURI_TOKEN.URI_TOKEN_cShippingAddress.ordinal());
        
        return oMatcher;
    }
	
}
