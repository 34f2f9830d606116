/*
 * Integer result codes for download navigation: success, HTTP failure, unknown.
 */
package booster.api;

public @interface NavigateDownloadResult {
    int OK = 0;
    int HTTP_REQUEST_ERROR = 1;
    int UNKNOWN = 99;
}
