/*
 * Signs in with each of three account types from a single launch. Each time it checks that the
 * legal documents screen opens, that the stored access token belongs to that account, and that the
 * matching analytics event was logged. Declining the documents must then return to sign-in and
 * queue both terms as declined. logged searches the log lines captured under the FirebaseAnalytics
 * tag.
 */
package com.hp.wearable_template_app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import analytics.AnalyticsEvent;
import app.data.DataService;
import com.hp.models.cloudservicemodel.AccessToken;
import com.hp.wearable.tommy.R;
import com.hp.wearable_template_app.activity.LegalDocumentsActivity;
import com.hp.wearable_template_app.activity.Ui;
import host.Phone;
import host.Watch;
import signin.SignInService;

/** Signing in with each account type. */
@RunWith(Phone.Runner.class)
public class LoginWithSocialActivityTest {
    Application app = Phone.app();
    Watch watch;

    @Before
    public void phoneWithTheWatchInRange() throws Exception {
        Phone.installSignature();
        Phone.bluetoothOn();
        watch = new Watch(app);
        watch.advertise();
    }

    @Test
    public void eachAccountSignsInToTheLegalDocumentsAndDecliningThemReturnsToSignIn() throws Exception {
        Phone.launch();
        Phone.run(3000);
        Object[][] accounts = {
                {R.string.login_with_account, SignInService.ACCOUNT, AnalyticsEvent.LOGIN_HPID},
                {R.string.login_with_facebook, SignInService.FACEBOOK, AnalyticsEvent.LOGIN_FACEBOOK},
                {R.string.login_with_google, SignInService.GOOGLE, AnalyticsEvent.LOGIN_GOOGLE}};
        // Each round ends back on the sign-in screen, which the next round's tap needs.
        for (Object[] account : accounts) {
            AnalyticsEvent event = (AnalyticsEvent) account[2];
            Ui.tap(app.getString((Integer) account[0]));

            assertEquals(LegalDocumentsActivity.class, Phone.shown().getClass());
            // The token MainService reads back, for this account.
            AccessToken token = new DataService(app).getAccessToken();
            assertEquals("local-account-" + account[1], token.getAccountId());
            assertNotNull(token.getAccessToken());
            assertTrue(logged(event.getCategory().getCategoryName() + " Bundle[{description=" + event.getEventName() + "}]"));

            Ui.tap(app.getString(R.string.btn_decline));
            assertEquals(LoginWithSocialActivity.class, Phone.shown().getClass());
            SharedPreferences prefs = new DataService(app).databaseHolder.sharedPreferencesHelper.sharedPreferences;
            // The stored JSON is compared as raw text, so its key order and spacing must match
            // exactly.
            assertEquals("[{\"id\":\"32\",\"version\":1,\"status\":\"DECLINED\"},{\"id\":\"33\",\"version\":1,\"status\":\"DECLINED\"}]",
                    prefs.getString("terms_and_conditions_to_send", null));
        }
    }

    /**
     * Returns true only when a whole message matches exactly, and false when nothing was logged
     * under the tag.
     */
    public static boolean logged(String event) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals("event " + event)) {
                return true;
            }
        }
        return false;
    }
}
