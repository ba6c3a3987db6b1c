// STAND-IN (not part of the app): the start command, with Robolectric as the host and OrganizationServer
// as the organization: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
// Writes target/screenshots/start.png and forgot-login.png.
package com.brivitra.patientengagement.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.brivitra.patientengagement.authentication.login.LoginActivity;
import com.brivitra.patientengagement.testing.Ui;

import epic.mychart.android.library.prelogin.WebServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        OrganizationServer server = new OrganizationServer();
        server.start();
        try {
            System.out.println("Organization server: " + server.baseUrl());
            WebServer.setOverrideUrl(server.baseUrl());
            Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            Ui.idle();
            View shown = activity.getWindow().getDecorView();
            screenshot(shown, "start.png");
            Ui.click(shown, "forgot-login");
            Intent next = shadowOf(activity).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (next != null) {
                shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get().getWindow().getDecorView();
                Ui.idle();
            } else if (dialog != null && dialog.isShowing()) {
                shown = dialog.getWindow().getDecorView();
            }
            screenshot(shown, "forgot-login.png");
        } finally {
            server.stop();
        }
    }

    private static void screenshot(View view, String name) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().widthPixels,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    view.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File out = new File("target/screenshots/" + name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
