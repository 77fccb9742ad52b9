/*
 * Callback contract for uploading job videos, keyed by appointment ID and parent table. It covers
 * the video count, byte progress for each file, completion with success, and error messages.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pJobVideoUploaderDelegate {
    void VideoCountInProgress(final String appointmentID, final String parentTable, final int totalVideos);

    /**
     * Progress for one file is given as bytes sent out of total bytes, both as int.
     */
    void VideoUploadProgress(final String appointmentID, final String parentTable, final String fileName, final int totalBytes, final int bytesSent);

    void VideoUploadCompleted(final String appointmentID, final boolean success);

    void VideoUploadError(final String appointmentID, final String parentTable, final String message);
}
