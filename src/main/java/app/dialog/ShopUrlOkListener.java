/*
 * Handles the sign-in/register button. It notifies the host while the dialog is still showing,
 * then dismisses the window the fragment built in onCreateDialog.
 */
package app.dialog;

import android.view.View;

public final class ShopUrlOkListener implements View.OnClickListener {
    public final ShopUrlDialogFragment fragment;

    public ShopUrlOkListener(ShopUrlDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.onSignIn();
        this.fragment.dialog.dismiss();
    }

}
