package it.nbf.sweetkissfidelity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import hoststub.HostServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the tests that run the app against the host stand-in (stubs/host): starts it once, puts its
 * state back to the seed before each test, sets up the PicassoProvider Robolectric does not create and
 * clears the preferences; and the helpers the tests share (sign in and open a menu screen, texts, list
 * rows, the SelectActivity a form opens, the latest dialog's message). Seed users: see
 * stubs/host/seed/users.txt.
 * Note: Back pressed twice within 2 s on a menu screen ends the JVM (BaseActivity.handleBackPress).
 */
@RunWith(HostTestCase.Runner.class)
public abstract class HostTestCase {

    /** Robolectric runner that keeps the host stand-in out of the sandbox: one server for every test. */
    public static class Runner extends RobolectricTestRunner {
        /**
         * JUnit builds this runner once for each test class it is given.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Classes in the hoststub package are loaded outside Robolectric's sandbox class
            // loader, so the server, its store and its static state are one copy shared by the
            // test code and every sandbox. Without this, each sandbox would load its own copy.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("hoststub").build();
        }
    }

    /** AsyncTasks queued or running; they run one at a time, in order, as AsyncTask.execute does. */
    private static final AtomicInteger TASKS = new AtomicInteger();
    /**
     * A single thread keeps the tasks in submit order, one at a time. A daemon thread does not
     * hold the JVM open if a task is still blocked on the host when the tests end.
     */
    private static final ExecutorService TASK_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "asynctask");
        t.setDaemon(true);
        return t;
    });

    @Before
    public void setUpHost() {
        // The count goes up before the task is queued, so waitForHost never sees zero between the
        // submit and the start. The finally keeps the count balanced when a task throws.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            TASKS.incrementAndGet();
            TASK_THREAD.execute(() -> {
                try {
                    task.run();
                } finally {
                    TASKS.decrementAndGet();
                }
            });
        });
        // reset() runs after start() on every test, so each test begins from the seed whatever
        // earlier tests wrote to the store.
        HostServer.start();
        HostServer.reset();
        // This must run before any screen asks Picasso for an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // commit() writes synchronously, so the cleared preferences are in place before the first
        // activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
    }

    /**
     * Waits until no AsyncTask is queued or running and no host request is being answered, running the
     * main looper in between (20 ms of its clock a round, so the replies' onPostExecute and the layout
     * passes they ask for run), until all stays quiet.
     */
    protected void waitForHost() {
        long end = System.currentTimeMillis() + 30000;
        // Three quiet rounds in a row are needed. A single check can fall between one task's
        // onPostExecute and the next task it queues.
        for (int quiet = 0; quiet < 3; ) {
            // idleFor moves the looper clock forward 20 ms, so posted delayed messages run as well
            // as the ready ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Pending main looper messages count as busy as well as queued tasks and open host
            // requests.
            boolean busy = TASKS.get() > 0 || HostServer.inFlight() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            // The deadline is on the wall clock, because the looper clock only moves when the test
            // moves it.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("host call still running after 30 s");
            }
            try {
                // The sleep gives the task thread and the server time to progress. It is a little
                // longer while something is still running.
                Thread.sleep(busy ? 10 : 5);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait stops without the quiet rounds.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Creates, starts and resumes an activity with that intent, then waits for its host calls. */
    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, resume and makes it visible before
        // waiting.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        waitForHost();
        return activity;
    }

    /**
     * Starts the activity the app opened last (other opened activities are dropped; intents without a
     * component, such as a browser's, are skipped), or returns null if none was opened.
     */
    @SuppressWarnings("unchecked")
    protected Activity next() {
        Intent last = null;
        // Every started intent is drained, so a later next() never sees intents from earlier
        // steps.
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            // An intent without a component, such as a plain ACTION_VIEW, has no class here to
            // start.
            if (i.getComponent() != null) {
                last = i;
            }
        }
        if (last == null) {
            return null;
        }
        try {
            // The same intent is passed to start(), so the new activity sees the extras the app
            // put in it.
            return start((Class<Activity>) Class.forName(last.getComponent().getClassName()), last);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in the way the login form does (pref_login/pref_password, then MainActivity) and returns the
     * screen the app opened after the LOGIN reply: the first menu screen, or LoginActivity on an error.
     */
    protected Activity loginAs(String user, String password) {
        // commit() is synchronous, so MainActivity reads these values on its first start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_login", user).putString("pref_password", password).commit();
        start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // MainActivity answers by starting the next screen; next() starts that screen and waits
        // for its host calls.
        return next();
    }

    /**
     * Signs in (see loginAs), opens the menu item with that key from the first menu screen as the slide menu
     * does (FidelityBaseActivity.openMenuItemByCode) and returns the screen it opened.
     */
    protected Activity openMenu(String user, String password, String key) {
        ((FidelityBaseActivity) loginAs(user, password)).openMenuItemByCode(key);
        return next();
    }

    /** The text of the TextView with that id on a screen. */
    protected static String text(Activity screen, int id) {
        // A wrong id gives a null view and fails the test here with a NullPointerException.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id under a view (a list row, a form row). */
    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Every TextView under root, EditTexts included, hidden or not, in layout order. */
    protected static List<TextView> textViews(View root) {
        List<TextView> found = new ArrayList<>();
        // EditText extends TextView, so input fields are collected too. A TextView is a leaf here
        // and is not searched further.
        if (root instanceof TextView) {
            found.add((TextView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return found;
    }

    /** The row view at that position of a ListView, as its adapter builds it. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row on every call; it is not the view
        // shown in the list.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row view at that adapter position of a RecyclerView, laid out first tall enough for all its rows. */
    protected static View row(RecyclerView list, int position) {
        // At 1080 x 20000 px every row that fits in 20000 px is bound. Otherwise
        // findViewHolderForAdapterPosition returns null for rows off screen and the next line
        // fails.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the SelectActivity a form's SELECT row opened (for its result), taps its row at that position
     * and hands the choice back to the form; gives the SelectActivity.
     */
    protected SelectActivity chooseInSelectActivity(Activity form, int position) {
        // This is null, and the next lines fail, if the form started nothing for a result.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // the same start, as the application saw it: not one for next()
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, request.intent);
        // The caller is set before setup(), so it is already in place during onCreate.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(form, form.getClass()));
        SelectActivity select = controller.setup().get();
        waitForHost();
        row((RecyclerView) select.findViewById(R.id.select_rv), position).findViewById(R.id.simplerow_mainlayout).performClick();
        // The request's intent is passed back, so the shadow matches the result to the form's
        // request code.
        shadowOf(form).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return select;
    }

    /** The message of the latest alert dialog shown, once the main looper has run, or null if none was shown. */
    protected static String dialogMessage() {
        // Running the looper first lets a dialog posted by a reply be created before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
