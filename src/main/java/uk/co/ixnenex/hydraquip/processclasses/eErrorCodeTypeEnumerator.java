/*
 * Numeric result codes for operations, each constant holding a fixed integer that getCode returns.
 * Small values cover general outcomes, the 900 range covers specific not-found and image failures,
 * 999 is a connection timeout and -1 is UNKNOWN.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public enum eErrorCodeTypeEnumerator {
    SUCCESS(0),
    FAILED(1),
    CANCELLED(2),
    NOT_ACTIVE(3),
    USER_NOT_FOUND(900),
    JOB_NOT_FOUND(901),
    VEHICLE_NOT_FOUND(902),
    PRODUCT_NOT_FOUND(903),
    LIST_OF_PRODUCTS_NOT_FOUND(925),
    IMAGE_DOWNLOAD_FAILED(904),
    IMAGE_NOT_UPLOADED(905),
    ORDER_NOT_FOUND(906),
    REQUIRED_PHOTO_NOT_FOUND(910),
    CONNECTION_TIMEOUT(999),

    UNKNOWN(-1);

    private String TAG = "eErrorCodeTypeEnum";
    /**
     * The codes are neither contiguous nor in declaration order: LIST_OF_PRODUCTS_NOT_FOUND is 925
     * although it is declared between 903 and 904.
     */
    private int code;

    eErrorCodeTypeEnumerator(int errorCode) {
        code = errorCode;
    }

    public int getCode() {
        return code;
    }

    public void LogError() {
        switch (this) {
            case ORDER_NOT_FOUND:
                break;
            case FAILED:
                break;
            case CANCELLED:
                break;
            case NOT_ACTIVE:
                break;
            case IMAGE_DOWNLOAD_FAILED:
                break;
            case IMAGE_NOT_UPLOADED:
                break;
            case USER_NOT_FOUND:
                break;
            case JOB_NOT_FOUND:
                break;
            case VEHICLE_NOT_FOUND:
                break;
            case PRODUCT_NOT_FOUND:
                break;
            case CONNECTION_TIMEOUT:
                break;
        }
    }
}
