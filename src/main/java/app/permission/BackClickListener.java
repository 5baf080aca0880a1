/*
 * Click handler that hands every click to the host activity's back-press handling, as if the back
 * button had been pressed.
 */
package app.permission;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class BackClickListener implements View.OnClickListener {
    public final AppCompatActivity host;

    public BackClickListener(AppCompatActivity host) {
        super();
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.onBackPressed();
    }
}
