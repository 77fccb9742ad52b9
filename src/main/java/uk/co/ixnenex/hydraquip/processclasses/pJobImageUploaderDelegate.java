/*
 * Callback contract for uploading job images, keyed by appointment ID. The count and error calls
 * also carry the parent table, while completion reports only the appointment and success.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pJobImageUploaderDelegate {
    void ImageCountInProgress(final String appointmentID, final String parentTable, final int totalImages);
    void ImageUploadCompleted(final String appointmentID, final boolean success);
    void ImageUploadError(final String appointmentID, final String parentTable, final String message);
}
