package app.ui;

import com.hp.wearable_template_app.WearableTemplateApplication;

/**
 * Keeps a reference to the application and adds no behavior of its own.
 */
public class AppBinder implements c.c.a.b.i.a_2.a_3 {

    public final WearableTemplateApplication application;

    public AppBinder(WearableTemplateApplication application) {
        this.application = application;
    }
}
