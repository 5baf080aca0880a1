/*
 * Declares a BaseRequest subtype whose constructor takes report identifiers and sizes.
 */
package app.request.base;

public class ReportRequest extends BaseRequest {

    public ReportRequest(String deviceId, String watchId, String imageId, long formatMask, long totalDataSize, long activityDataSize, long imageDataSize) {
    }
}
