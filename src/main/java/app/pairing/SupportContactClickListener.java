/*
 * Opens a customer support dialog for a ConnectResultFragment, filled from an offline JSON asset
 * named in the default watch config and parsed with Gson into SupportContacts. When that asset is
 * missing, it logs an error and shows the same dialog with null contacts.
 */
package app.pairing;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.View;

import app.dialog.ContentDialog;
import app.model.config.WatchConfig;
import app.settings.AppUtils;
import app.view.SupportDialogView;

import com.google.gson.Gson;

import com.hp.models.dtos.SupportContacts;
import com.hp.wearable.tommy.R;

public final class SupportContactClickListener implements View.OnClickListener {

  public final ConnectResultFragment fragment;

  public SupportContactClickListener(ConnectResultFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    ConnectResultFragment fragment = this.fragment;
    // The fragment must be attached, since its context supplies both the assets and the dialog.
    Context context = fragment.getContext();
    WatchConfig defaultWatchConfig = WatchConfig.defaults;
    AssetManager assets = context.getAssets();
    if (AppUtils.assetExists(assets, defaultWatchConfig.supportInfoOfflineUrl)) {
      String json = AppUtils.readAssetText(assets, defaultWatchConfig.supportInfoOfflineUrl);
      Gson converter = new Gson();
      // Gson fills SupportContacts only as far as the asset text matches its fields.
      SupportContacts contacts = converter.fromJson(json, SupportContacts.class);
      ContentDialog dialog = new ContentDialog(fragment.getContext(), fragment.getString(R.string.customer_support_help_label), new SupportDialogView(fragment.getContext(), contacts));
      dialog.dialog.show();
    } else {
      Log.e("SupportContactService", "Local support contact file doesn't exists");
      ContentDialog dialog = new ContentDialog(fragment.getContext(), fragment.getString(R.string.customer_support_help_label), new SupportDialogView(fragment.getContext(), (SupportContacts)null));
      dialog.dialog.show();
    }
  }
}
