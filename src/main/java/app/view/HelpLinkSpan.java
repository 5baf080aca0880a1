/*
 * Clickable text span that opens the FAQ when tapped. When the default WatchConfig has an offline
 * FAQ path, it shows a localized in-app page in HelpViewerActivity; otherwise it opens the online
 * FAQ URL in an external app. updateDrawState keeps the link styling but removes the underline.
 */
package app.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.settings.AppUtils;
import app.model.config.WatchConfig;
import app.location.LocaleHelper;

import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.HelpViewerActivity;

public class HelpLinkSpan extends ClickableSpan {
    public final SupportDialogView host;
    public final Context context;

    public HelpLinkSpan(SupportDialogView host, Context context) {
        super();
        this.host = host;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        WatchConfig config = WatchConfig.defaults;
        if(config.offlineFaqsUrl == null) {
            // No in-app FAQ page configured: open the FAQ URL in a browser
            Context context = this.context;
            String onlineFaqsUrl = config.onlineFaqsUrl;
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(onlineFaqsUrl));
            // A new task is needed when the context is not an Activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null package puts no app restriction on the intent, so the system picks any app
            // able to view the URL.
            browserIntent.setPackage(null);
            try {
                context.startActivity(browserIntent);
            }
            catch(ActivityNotFoundException e) {
                // When no app can show the link, ActivityNotFoundException is caught and a
                // centered toast tells the user instead.
                AppUtils.showCenteredToast(context, context.getString(R.string.no_browser_configured));
            }
        }
        else {
            // The offline path is resolved for the current locale by LocaleHelper before it is
            // passed as the URL extra.
            String helpUrl = LocaleHelper.getInstance().resolveLocalizedPath(config.offlineFaqsUrl);
            Intent internalIntent = new Intent(this.context, HelpViewerActivity.class);
            internalIntent.putExtra("KEY_HELP_TITLE", this.context.getString(R.string.customer_support_help_online_faqs));
            internalIntent.putExtra("KEY_HELP_URL", helpUrl);
            internalIntent.putExtra("KEY_HELP_RETRIEVE_URL_FROM_JSON", false);
            this.context.startActivity(internalIntent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Clickable spans are underlined by default. Only the underline is switched off; the link
        // color set by the superclass stays.
        ds.setUnderlineText(false);
    }
}
