/*
 * An abstract base for account screens that adds MainService session checks to
 * DecommissionActivity's overlay and lifecycle. Load states map to showing or hiding the overlay,
 * and both token checks return false whenever mainService is unset.
 */
package app.login;

import app.decommission.DecommissionActivity;

import com.hp.controller.MainService;
import com.hp.models.cloudservicemodel.AccessToken;

public abstract class AccountActivity extends DecommissionActivity {
    public MainService mainService;

    public void onLoadStateChanged(LoadState loadState) {
        // FinishedAndSucceeded matches neither branch, so the overlay stays as it was.
        if (loadState == LoadState.Loading) {
            showLoadingOverlay();
        } else if (loadState == LoadState.Finished) {
            hideLoadingOverlay();
        }
    }

    public boolean hasAccessToken() {
        MainService service = this.mainService;
        if (service == null) {
            return false;
        }
        service.getAccessToken();
        // Returns true only when the stored token string is non-null and non-empty.
        return (this.mainService.getAccessToken().getAccessToken() == null || this.mainService.getAccessToken().getAccessToken().isEmpty()) ? false : true;
    }

    public boolean isSameAccount(AccessToken accessToken) {
        MainService service = this.mainService;
        if (service == null) {
            return false;
        }
        service.getAccessToken();
        String accountId = this.mainService.getAccessToken().getAccountId();
        // Returns false when the stored id is null or empty, when the given token's id is null, or
        // when the two differ. The argument itself must be non-null.
        if (accountId == null || accountId.isEmpty() || accessToken.getAccountId() == null || !accessToken.getAccountId().equals(accountId)) {
            return false;
        }
        return true;
    }

    public void logSetupDecision(boolean sameAccount) {
        String btAddress = this.mainService.getBtAddress();
        // The watch counts as paired when a non-empty Bluetooth address is stored.
        boolean watchPaired = (btAddress == null || btAddress.isEmpty()) ? false : true;
        String.format("proceedToWatchSetupOrMain, aIsSameUserAccount(%s), WatchPaired(%s)", Boolean.valueOf(sameAccount), Boolean.valueOf(watchPaired));
    }

    public enum LoadState {
        Loading,
        Finished,
        FinishedAndSucceeded
    }
}
