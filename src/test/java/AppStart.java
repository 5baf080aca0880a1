import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import com.hp.wearable_template_app.activity.Ui;
import host.Phone;
import host.Watch;

/**
 * The start: `mvn test -Dtest=AppStart`. It does the host's part (the package's signature,
 * Bluetooth on, the watch in range), taps the launcher, lets the main looper run, then prints the
 * screen shown with its visible texts and writes its screenshot to target/start-N.png.
 * With -Dstart.flow=paired it goes on as a user would: signs in, accepts the legal documents,
 * allows location, pairs the watch, gives notification access and reaches Home. -Dstart.log=1
 * also prints the app's log.
 */
@RunWith(Phone.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    int shots = 0;

    @Test
    public void start() throws Exception {
        if (System.getProperty("start.log") != null) {
            ShadowLog.stream = System.out;
        }
        Phone.installSignature();
        Phone.bluetoothOn();
        Watch watch = new Watch(Phone.app());
        watch.advertise();
        Phone.launch();
        Phone.run(5000);
        show();
        if ("paired".equals(System.getProperty("start.flow"))) {
            tap("Sign in with an account");
            show();
            tick(Phone.shown().getWindow().getDecorView());
            tap("Accept");
            show();
            tap("OK");
            Phone.answerPermissions(true);
            Phone.run(5000);
            show();
            tap("Connect");
            Phone.run(10000);
            show();
            tap("Next");
            Phone.allowNotificationAccess();
            show();
            tap("Done");
            show();
            tap("Done");
            show();
        }
    }

    /** Taps the visible view showing the given text, then lets the app run. */
    void tap(String text) throws Exception {
        System.out.println("[start] tap: " + text);
        Ui.tap(text);
        Phone.run(4000);
    }

    /** Ticks every visible box not ticked yet. */
    static void tick(View view) {
        if (view.getVisibility() == View.VISIBLE && view instanceof CompoundButton && !((CompoundButton) view).isChecked()) {
            view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            tick(((ViewGroup) view).getChildAt(i));
        }
    }

    void show() throws Exception {
        Activity activity = Phone.shown();
        List<String> texts = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        collect(root, texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        File file = new File(System.getProperty("buildDirectory"), "start-" + (++shots) + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen: " + activity.getClass().getSimpleName() + " " + texts + " -> " + file);
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
