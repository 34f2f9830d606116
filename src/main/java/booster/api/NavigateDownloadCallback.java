/*
 * Callback through which the caller receives a download navigation result and message.
 */
package booster.api;

public interface NavigateDownloadCallback {
    void onNavigateResult(int result, String message);
}
