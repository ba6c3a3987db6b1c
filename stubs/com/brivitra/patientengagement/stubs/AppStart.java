// STAND-IN (not part of the app): the start command. Android's host is replaced by Robolectric and
// the organization by OrganizationServer. Run with
//   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
// It starts the stub server, points the app at it, opens the launcher activity and writes
// target/screenshots/start.png (and forgot-login.png when the card offers a forgot-login control).
package com.brivitra.patientengagement.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;

import com.brivitra.patientengagement.authentication.login.LoginActivity;

import epic.mychart.android.library.prelogin.WebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app against the stub organization server and writes screenshots. */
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
            idle();
            File start = screenshot(activity.getWindow().getDecorView(), "start.png");
            System.out.println("Screenshot: " + start.getAbsolutePath());

            if (clickForgotLogin(activity.getWindow().getDecorView())) {
                idle();
                View shown = activity.getWindow().getDecorView();
                Intent next = shadowOf(activity).getNextStartedActivity();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (next != null) {
                    Activity started = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                            .setup().get();
                    idle();
                    shown = started.getWindow().getDecorView();
                } else if (dialog != null && dialog.isShowing()) {
                    shown = dialog.getWindow().getDecorView();
                }
                File forgot = screenshot(shown, "forgot-login.png");
                System.out.println("Screenshot: " + forgot.getAbsolutePath());
            } else {
                System.out.println("No forgot-login control on the card; skipped its screenshot.");
            }
            for (OrganizationServer.RecordedRequest request : server.requests()) {
                System.out.println("Server got: " + request.method + " " + request.path);
            }
        } finally {
            server.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the first clickable Compose node whose text, description or test tag mentions "forgot". */
    private static boolean clickForgotLogin(View view) {
        if (view instanceof ViewRootForTest) {
            SemanticsNode root = ((ViewRootForTest) view).getSemanticsOwner().getRootSemanticsNode();
            SemanticsNode node = findForgot(root);
            if (node != null) {
                AccessibilityAction<Function0<Boolean>> click = node.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
                if (click.getAction() != null) {
                    click.getAction().invoke();
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickForgotLogin(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static SemanticsNode findForgot(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        if (config.contains(SemanticsActions.INSTANCE.getOnClick()) && mentionsForgot(config)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = findForgot(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean mentionsForgot(SemanticsConfiguration config) {
        StringBuilder words = new StringBuilder();
        List<?> text = config.getOrElseNullable(SemanticsProperties.INSTANCE.getText(), () -> null);
        if (text != null) {
            words.append(text);
        }
        List<String> description = config.getOrElseNullable(SemanticsProperties.INSTANCE.getContentDescription(), () -> null);
        if (description != null) {
            words.append(description);
        }
        String tag = config.getOrElseNullable(SemanticsProperties.INSTANCE.getTestTag(), () -> null);
        if (tag != null) {
            words.append(tag);
        }
        return words.toString().toLowerCase(Locale.ROOT).contains("forgot");
    }

    private static File screenshot(View view, String name) throws IOException {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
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
        return out;
    }
}
