/*
 * Names the patterns cDateUtil.GetSimpleDateFormat returns; DBX_UTCNOW has no case there and gets
 * NORMAL.
 */
package uk.co.ixnenex.sdk.util;

public enum eDateFormatEnumerator
{
 CRM,

 API_REQ_DATE,

 API_REQ_DATE_Z,

 CRM_DATE_ONLY,
 CRM_DATE_ONLY_v2,
 CRM_DATE_ONLY_v3,

 CRM_TIME_ONLY,

 DBX_UTCNOW,

 DISPLAY_DATE_ONLY,
 DISPLAY_DATE_ONLY_v2,
 DISPLAY_TIME_ONLY,
 DISPLAY_DATETIME,

 DISPLAY_FORWARD_DUTY,

 DISPLAY_TASK_DATETIME,

 DISPLAY_NAME_DATETIME,

 NORMAL

}
