/*
 * Contract for a boosting check that hands back one integer status.
 */
package booster.api;

/**
 * Receives the result of BoosterCore.checkBoosting: 0 boosting, 1 not boosting, 2 booster missing,
 * 99 error.
 */
public interface CheckCallback {
    void onCheckBoosting(int result);
}
