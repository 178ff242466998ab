package com.dratatra.atfaltube;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatra.atfaltube.view.activites.EmailRequestActivity;
import com.dratatra.atfaltube.view.activites.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine (README: mvn -Pstart test). It starts the content-server stand-in,
 * points the app at it through the content.server setting, launches the launcher activity under
 * Robolectric and runs what Android would run for it: the services it starts and the activities it
 * opens in turn, handing results back to the screens that asked for them. Each screen that appears is
 * written to target/screens/NN-Name.png and its visible texts are printed. It stops at a screen that
 * waits for the user, unless told what the user does there: -Dstart.email=ADDRESS is typed into the
 * login screen and sent, and -Dstart.press=id1,id2 presses those views, in turn, on waiting screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    /**
     * The head of the deque is the screen on top: open pushes a screen, and a finished screen is
     * popped.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Names are used front first, and each is used once.
     */
    private final List<String> presses = new ArrayList<>();
    /**
     * Counts the pictures taken. It numbers the files and also ends the run at 20.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        System.out.println("Content server stand-in at " + server.baseUrl());
        // An empty value means nothing is typed into the login screen.
        String email = System.getProperty("start.email", "");
        String press = System.getProperty("start.press", "");
        if (!press.isEmpty()) {
            presses.addAll(Arrays.asList(press.split(",")));
        }
        // The launcher gets -1 because it was not started for a result, so it never hands one
        // back.
        open(Robolectric.buildActivity(SplashActivity.class).setup().get(), -1);
        while (shots < 20) {
            settle();
            Activity top = screens.peek();
            // A newly started screen is taken before checking whether the top is finishing. A
            // screen that opens the next one and then finishes itself is therefore shown first and
            // popped later.
            ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
            if (next != null) {
                Class<?> type = Class.forName(next.intent.getComponent().getClassName());
                open(Robolectric.buildActivity(type.asSubclass(Activity.class), next.intent).setup().get(),
                        next.requestCode);
            } else if (top.isFinishing()) {
                screens.pop();
                System.out.println("<- " + top.getClass().getSimpleName() + " closed");
                if (screens.isEmpty()) {
                    break;
                }
                Activity caller = screens.peek();
                // Set by open. Only a screen opened with a code of 0 or more returns its result to
                // the screen below it.
                Integer requestCode = (Integer) top.getIntent().getSerializableExtra("start.request");
                if (requestCode != null && requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(top);
                    shadowOf(caller).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                }
            } else if (top instanceof EmailRequestActivity && !email.isEmpty()) {
                ((EditText) top.findViewById(R.id.email)).setText(email);
                // Cleared so the address is typed only once. If the login screen shows up again,
                // it counts as waiting.
                email = "";
                top.findViewById(R.id.ok).performClick();
            } else if (!presses.isEmpty() && top.findViewById(id(presses.get(0))) != null) {
                top.findViewById(id(presses.remove(0))).performClick();
            } else {
                System.out.println("== " + top.getClass().getSimpleName() + " waits for the user");
                shoot(top);
                break;
            }
        }
    }

    /**
     * Lets three seconds pass on the main thread, in real time too, so the network replies, the
     * services' work and what is posted for later all run.
     */
    private void settle() throws Exception {
        // 30 rounds of 100 ms advance the main looper by 3 s. The matching real sleep gives
        // background threads, such as network replies, time to post back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            runStartedServices();
            Thread.sleep(100);
        }
    }

    private void open(Activity activity, int requestCode) throws Exception {
        // Stored on the screen's own intent, so the close branch can tell whether to deliver a
        // result.
        activity.getIntent().putExtra("start.request", requestCode);
        screens.push(activity);
        settle();
        System.out.println("-> " + activity.getClass().getSimpleName());
        shoot(activity);
    }

    /**
     * getIdentifier returns 0 for a name with no id resource.
     */
    private int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Writes the screen as a PNG under target/screens and prints its visible texts. */
    private void shoot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that has not been laid out has size 0, and createBitmap refuses 0, so such a
        // screen is saved as 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // shots is raised first, so the first file is 01-Name.png; %02d pads the number to two
        // digits.
        File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + file);
        printTexts(root);
    }

    private void printTexts(View view) {
        // A hidden view's whole subtree is skipped, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts that are empty or only whitespace are not printed.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println("   text: " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
