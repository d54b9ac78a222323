package ru.galnorio.taxi306;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ru.galnorio.taxi306.activities.start.EntryActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as Android would: a back stack of screens, each screen that one
 * starts is opened on top of it, a finished screen is closed and the one below resumes, and the
 * main looper runs on. Used by the start command and the tests.
 */
public class AppRun {
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents for other apps (dialer, settings), in the order they were sent. */
    public final List<Intent> outside = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();

    /** Launches the app from its launcher screen. */
    public static AppRun start() {
        AppRun run = new AppRun();
        run.open(new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class));
        return run;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs until the screen in front is of the given class; fails after ms milliseconds. */
    public <T extends Activity> T waitFor(Class<T> screen, long ms) {
        if (!runUntil(() -> screen.isInstance(top()), ms)) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + top());
        }
        return screen.cast(top());
    }

    /** Runs until the condition holds or ms milliseconds have passed; tells whether it holds. */
    public boolean runUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            step();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
        }
    }

    public void runFor(long ms) {
        runUntil(() -> false, ms);
    }

    /** Closes every screen, top first, as leaving the app by Back would. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            c.get().finish();
            if (stopped.add(c)) c.pause().stop();
            c.destroy();
        }
        stack.clear();
    }

    private void open(Intent intent) {
        try {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(screen, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<Intent> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, next); // the newest comes first
        }
        for (Intent intent : started) {
            if (intent.getComponent() == null) {
                outside.add(intent);
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) c.get().finish();
            }
            if (!stack.isEmpty() && stopped.add(stack.get(stack.size() - 1))) {
                stack.get(stack.size() - 1).pause().stop();
            }
            open(intent);
        }
        boolean topClosed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                topClosed |= i == stack.size() - 1;
                if (stopped.add(c)) c.pause().stop();
                c.destroy();
                stack.remove(i);
                stopped.remove(c);
            }
        }
        if (topClosed && !stack.isEmpty() && stopped.remove(stack.get(stack.size() - 1))) {
            stack.get(stack.size() - 1).restart().resume();
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
