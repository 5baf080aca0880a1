package app.permission;

import android.view.View;

/**
 * Click handler that hands the click to the host's back handling.
 */
public final class BackClickListener implements View.OnClickListener {
    public final b.b.c.h_2 host;

    public BackClickListener(b.b.c.h_2 host) {
        super();
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        this.host.onBackPressed();
    }
}
