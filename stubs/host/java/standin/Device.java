// Device stand-in for running the app by hand (tools/start.sh), not a test: the phone's screen, keys
// and neighbouring apps. Starts the API stand-in and LoginActivity under Robolectric, reads typed lines
// from standard input, and after each lets the app's work finish (services it starts included) and
// prints what the screen shows.
package standin;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.telmerix.telmerix.core.MyFirebaseMessagingService;
import uk.co.telmerix.telmerix.pages.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Device {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    Application app;
    Activity current;
    Intent pending; // the camera or gallery request awaiting its picture
    final AtomicInteger busy = new AtomicInteger();
    Toast lastToast;
    String drawer; // printed only when it changes
    int pushes, starts;
    final List<Notification> posted = new ArrayList<>(); // every notification printed so far, in order
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>(); // started once, kept running

    @Test
    public void run() throws Exception {
        ApiStandIn.log = System.out;
        ApiStandIn.start();
        // the app's AsyncTasks run one at a time as on a phone, counted so that settle can wait for them
        ExecutorService tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            busy.incrementAndGet();
            tasks.execute(() -> {
                try {
                    r.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        open(launcher(System.getProperty("device.extras", "")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        settle();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); settle()) {
            if (System.console() == null) System.out.println("> " + line); // echo piped lines
            try {
                if (!line.trim().isEmpty()) act(line.trim().split(" +", 3), line.trim());
            } catch (Throwable t) {
                crash(t);
            }
        }
    }

    /** The launcher icon's intent, with launch extras as key=value pairs (numbers as longs). */
    Intent launcher(String extras) {
        Intent launch = new Intent(app, LoginActivity.class);
        for (Map.Entry<String, String> e : pairs(extras).entrySet()) {
            if (e.getValue().matches("-?\\d+")) launch.putExtra(e.getKey(), Long.parseLong(e.getValue()));
            else launch.putExtra(e.getKey(), e.getValue());
        }
        return launch;
    }

    /** Lets background tasks and the main looper run, follows started activities and services, then shows the screen. */
    void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quiet = start;
        while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() - start < 30000) {
            try {
                main.idleFor(Duration.ofMillis(20));
            } catch (Throwable t) {
                crash(t);
            }
            if (busy.get() > 0 || !main.isIdle()) quiet = System.currentTimeMillis();
            Thread.sleep(20);
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; quiet = System.currentTimeMillis()) {
                // Only intents that name one of the app's own components open here. An implicit
                // intent is treated as going to another app, even when one of the app's activities
                // declares a matching filter; Android would resolve such an intent to that
                // activity.
                if (app.getPackageName().equals(i.getComponent() == null ? null : i.getComponent().getPackageName())) open(i);
                else {
                    System.out.println("to another app: " + describe(i));
                    // Only camera and gallery requests wait for an answer, and only the photo line
                    // gives one. Nothing here hands back RESULT_CANCELED, which Android delivers
                    // when the user leaves the other app without choosing. Any other request for a
                    // result is never answered.
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()) || Intent.ACTION_PICK.equals(i.getAction())) pending = i;
                }
            }
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; quiet = System.currentTimeMillis()) {
                System.out.println("service started: " + describe(i));
                ServiceController<? extends Service> s = services.get(i.getComponent().getClassName());
                // A service is built and created on its first start, then kept in the map for the
                // rest of the run and never destroyed. After stopSelf or stopService, the same
                // instance takes the next start. Android instead destroys a stopped service and
                // creates a new instance on its next start.
                if (s == null) services.put(i.getComponent().getClassName(), s = Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create());
                // The start id comes from one counter shared by all services, so a single
                // service's ids can skip numbers. Android numbers start ids separately for each
                // service.
                s.withIntent(i).startCommand(0, ++starts);
            }
            for (int k = stack.size() - 1; k >= 0; k--) {
                // A finishing activity is only destroyed here. A result it set with setResult is
                // not passed to the activity below it, unlike Android, which delivers that result
                // to the caller's onActivityResult.
                if (stack.get(k).get().isFinishing()) stack.remove(k).destroy();
            }
            if (stack.isEmpty()) {
                if (current != null) System.out.println("(the app has closed; launch opens it again)");
                current = null;
            } else if (stack.get(stack.size() - 1).get() != current) {
                current = stack.get(stack.size() - 1).get();
                stack.get(stack.size() - 1).restart().start().resume();
            }
        }
        show();
    }

    void open(Intent intent) throws Exception {
        if (current != null) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Each intent pushes a new instance on top of the stack. Launch modes and flags such as
        // FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_NEW_TASK are not applied as Android would apply
        // them, so an activity that is already open is opened again.
        stack.add(c);
        current = c.setup().get();
    }

    void act(String[] w, String line) throws Exception {
        if (current == null && !w[0].matches("launch|notification|push")) throw new IllegalStateException("the app is closed: launch opens it");
        Dialog d = dialog();
        if (d == null && (w[0].equals("dialog") || w[0].equals("date"))) throw new IllegalStateException("no dialog open");
        if (pending == null && w[0].equals("photo")) throw new IllegalStateException("no camera or gallery open");
        switch (w[0]) {
            case "tap":
                find(w[1], w.length > 2 ? Integer.parseInt(w[2].trim()) : 0).performClick();
                break;
            case "type":
                ((EditText) find(w[1], 0)).setText(w.length > 2 ? w[2] : "");
                break;
            case "pick": {
                Spinner s = (Spinner) find(w[1], 0);
                s.setSelection(w[2].matches("\\d+") ? Integer.parseInt(w[2]) : indexOf(items(s), w[2]));
                break;
            }
            case "row": {
                AdapterView<?> list = (AdapterView<?>) find(w[1], 0);
                int n = Integer.parseInt(w[2]);
                list.performItemClick(row(list, n), n, list.getItemIdAtPosition(n));
                break;
            }
            case "menu": {
                NavigationView nav = (NavigationView) find("nav_view", 0);
                ((NavigationView.OnNavigationItemSelectedListener) current).onNavigationItemSelected(nav.getMenu().findItem(id(w[1])));
                break;
            }
            case "back":
                if (d != null) d.onBackPressed();
                else current.onBackPressed();
                break;
            case "dialog":
                d.findViewById(w[1].equals("positive") ? android.R.id.button1 : android.R.id.button2).performClick();
                break;
            case "date": {
                LocalDate date = LocalDate.parse(w[1]);
                ((DatePickerDialog) d).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                d.findViewById(android.R.id.button1).performClick();
                break;
            }
            case "photo": {
                Intent result = new Intent();
                Uri out = pending.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (w[1].equals("camera") && out != null) {
                    try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
                        o.write(Files.readAllBytes(Paths.get(w[2])));
                    }
                    out = Uri.fromFile(new java.io.File(app.getCacheDir(), out.getLastPathSegment())); // the file behind the provider's cache-path, which the app reads
                } else result.setData(out = Uri.fromFile(Paths.get(w[2]).toAbsolutePath().toFile()));
                // Robolectric's MediaStore bitmap takes its size from this hint (its pixels stay blank)
                java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(Paths.get(w[2]).toFile());
                ShadowBitmapFactory.provideWidthAndHeightHints(out, image.getWidth(), image.getHeight());
                shadowOf(current).receiveResult(pending, Activity.RESULT_OK, result);
                pending = null;
                break;
            }
            case "launch":
                open(launcher(line.substring(6)));
                break;
            case "notification": {
                Notification n = null;
                if (w.length > 1) n = posted.get(Integer.parseInt(w[1]));
                else for (Notification p : posted) if (p.contentIntent != null) n = p; // the latest that opens something
                if (n == null || n.contentIntent == null) throw new IllegalStateException("that notification opens nothing");
                // The notification is not removed after its intent is sent, even if it was built
                // to cancel itself on tap, as Android does for FLAG_AUTO_CANCEL. It stays in the
                // posted list and can be sent again.
                n.contentIntent.send(); // as the system does when it is tapped
                break;
            }
            case "push": {
                Map<String, String> data = pairs(line.substring(4));
                RemoteMessage m = new RemoteMessage("m" + ++pushes, data, data.remove("title"), data.remove("body"));
                MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
                CompletableFuture.runAsync(() -> service.onMessageReceived(m)).join(); // off the main thread, as the push library calls it
                break;
            }
            default:
                System.out.println("? lines: tap <id> [n], type <id>[#n] <text>, pick <spinner>[#n] <item|index>, row <list> <n>, menu <nav item>, back, dialog <positive|negative>, date <yyyy-MM-dd>, photo <camera|gallery> <file>, push key=value ... [title=... body=...], notification [n], launch [key=value ...], quit");
        }
    }

    /** key=value pairs; a value runs on (spaces included) to the next key=. */
    static Map<String, String> pairs(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        String key = null;
        for (String t : s.trim().split(" +")) {
            if (t.matches("\\w+=.*")) m.put(key = t.substring(0, t.indexOf('=')), t.substring(t.indexOf('=') + 1));
            else if (key != null) m.put(key, m.get(key) + " " + t);
        }
        return m;
    }

    Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        return id != 0 ? id : app.getResources().getIdentifier(name, "id", "android");
    }

    /** The nth shown view with that id (an open dialog first), list rows included; "id#n" gives n too. */
    View find(String name, int n) {
        if (name.contains("#")) {
            n = Integer.parseInt(name.substring(name.indexOf('#') + 1));
            name = name.substring(0, name.indexOf('#'));
        }
        List<View> found = new ArrayList<>();
        Dialog d = dialog();
        if (d != null) collect(d.getWindow().getDecorView(), id(name), found, n);
        collect(current.getWindow().getDecorView(), id(name), found, n);
        if (found.size() <= n) throw new IllegalArgumentException("no view " + name + (n > 0 ? " " + n : "") + " on screen");
        return found.get(n);
    }

    void collect(View v, int id, List<View> found, int n) {
        if (v.getVisibility() != View.VISIBLE && !(v instanceof NavigationView)) return; // a closed drawer's items can still be reached
        if (v.getId() == id) found.add(v);
        if (v instanceof AdapterView && !(v instanceof Spinner) && ((AdapterView<?>) v).getAdapter() != null) {
            // a list's rows in order; one past the screen is scrolled to, as a user would, until the nth view is reached
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; p < list.getAdapter().getCount() && found.size() <= n; p++) {
                if (list.getChildAt(p - list.getFirstVisiblePosition()) == null) {
                    list.setSelection(p);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                }
                View r = list.getChildAt(p - list.getFirstVisiblePosition());
                if (r != null) collect(r, id, found, n);
            }
        } else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, found, n);
    }

    static int indexOf(List<String> items, String text) {
        for (int i = 0; i < items.size(); i++) if (items.get(i).equalsIgnoreCase(text)) return i;
        throw new IllegalArgumentException("no item " + text);
    }

    View row(AdapterView<?> list, int n) {
        View v = list.getChildAt(n - list.getFirstVisiblePosition());
        return v != null ? v : list.getAdapter().getView(n, null, list);
    }

    List<String> items(Spinner s) {
        List<String> items = new ArrayList<>();
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            View r = s.getAdapter().getView(i, null, s);
            items.add(r instanceof TextView ? ((TextView) r).getText().toString() : line(r, ""));
        }
        return items;
    }

    void show() {
        if (current != null) screen();
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<Notification> all = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications());
        all.sort((p, q) -> Long.compare(p.when, q.when)); // in the order they were made
        for (Notification n : all) {
            if (posted.contains(n)) continue; // printed once, when it is posted
            posted.add(n);
            Bundle extras = n.extras;
            Intent tap = n.contentIntent == null ? null : shadowOf(n.contentIntent).getSavedIntent();
            System.out.println("notification " + (posted.size() - 1) + ": \"" + extras.get(Notification.EXTRA_TITLE) + "\" \"" + extras.get(Notification.EXTRA_TEXT) + "\""
                    + (n.number > 0 ? " number " + n.number : "") + (tap == null ? "" : " -> " + describe(tap)));
        }
    }

    void screen() {
        StringBuilder b = new StringBuilder("--- " + current.getClass().getSimpleName());
        if (current instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) current).getSupportFragmentManager().getFragments()) if (f.isVisible()) b.append(" / ").append(f.getClass().getSimpleName());
        }
        System.out.println(b);
        dump(current.getWindow().getDecorView(), "");
        Dialog d = dialog();
        if (d instanceof DatePickerDialog) {
            android.widget.DatePicker p = ((DatePickerDialog) d).getDatePicker();
            System.out.println("date picker: " + LocalDate.of(p.getYear(), p.getMonth() + 1, p.getDayOfMonth()));
        } else if (d != null) {
            System.out.println("dialog:");
            dump(d.getWindow().getDecorView(), "  ");
        }
    }

    void dump(View v, String indent) {
        if (v instanceof NavigationView) {
            NavigationView nav = (NavigationView) v;
            StringBuilder b = new StringBuilder(indent + "drawer:");
            Menu m = nav.getMenu();
            for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) b.append(" ").append(name(m.getItem(i).getItemId())).append(" \"").append(m.getItem(i).getTitle()).append("\"");
            if (nav.getHeaderCount() > 0) b.append(" |").append(line(nav.getHeaderView(0), ""));
            for (int i = 0; i < nav.getChildCount(); i++) if (!(nav.getChildAt(i) instanceof RecyclerView)) b.append(" |").append(line(nav.getChildAt(i), ""));
            if (!b.toString().equals(drawer)) System.out.println(drawer = b.toString());
            return;
        }
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof AdapterView && !(v instanceof Spinner)) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) System.out.println(indent + name(v.getId()) + " row " + i + ":" + line(row(list, i), ""));
            if (list.getAdapter() == null || list.getAdapter().isEmpty()) System.out.println(indent + name(v.getId()) + " (empty list)");
            return;
        }
        if (v instanceof TableRow) {
            String r = line(v, " |");
            if (!r.isEmpty()) System.out.println(indent + r.substring(3));
            return;
        }
        String s = label(v);
        if (s != null) System.out.println(indent + s);
        if (v instanceof ViewGroup && !(v instanceof Spinner) && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), s == null ? indent : indent + "  ");
        }
    }

    /** The labels of a view and its shown descendants on one line. */
    String line(View v, String sep) {
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = label(v);
        StringBuilder b = new StringBuilder(s == null ? "" : sep + " " + s);
        if (v instanceof ViewGroup && !(v instanceof Spinner) && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(line(((ViewGroup) v).getChildAt(i), sep));
        }
        return b.toString();
    }

    String label(View v) {
        String id = name(v.getId());
        if (v instanceof Spinner) {
            List<String> items = items((Spinner) v);
            int p = ((Spinner) v).getSelectedItemPosition();
            return id + " spinner = " + (p >= 0 && p < items.size() ? "\"" + items.get(p) + "\"" : "(none)") + " of " + items;
        }
        if (v instanceof WebView) {
            String html = shadowOf((WebView) v).getLastLoadData() == null ? "" : shadowOf((WebView) v).getLastLoadData().data;
            String text = html.replaceAll("(?s)<(style|script).*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
            return id + " web: \"" + (text.length() > 300 ? text.substring(0, 300) + "..." : text) + "\"";
        }
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().replaceAll("[\\uE000-\\uF8FF]", "").trim().replace("\n", " / ");
            String state = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
            if (v instanceof EditText) return id + " edit: \"" + text + "\"";
            String tap = v.hasOnClickListeners() && !(v instanceof android.widget.Button) ? " (tap)" : "";
            if (!text.isEmpty() || !state.isEmpty()) return (id + " " + state + "\"" + text + "\"" + tap).trim();
        }
        return !id.isEmpty() && v.hasOnClickListeners() ? id + " (tap)" : null;
    }

    String name(int id) {
        try {
            return id <= 0 ? "" : app.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return "";
        }
    }

    static String describe(Intent i) {
        StringBuilder b = new StringBuilder(i.getComponent() != null && i.getAction() == null ? i.getComponent().getShortClassName() : String.valueOf(i.getAction()));
        if (i.getData() != null) b.append(" ").append(i.getData());
        if (i.getType() != null) b.append(" type ").append(i.getType());
        if (i.getExtras() != null) {
            for (String k : i.getExtras().keySet()) {
                Object o = i.getExtras().get(k);
                b.append(" ").append(k).append("=").append(o instanceof Object[] ? Arrays.toString((Object[]) o) : o);
            }
        }
        return b.toString();
    }

    static void crash(Throwable t) {
        System.out.println("! " + t);
        for (int i = 0; i < Math.min(4, t.getStackTrace().length); i++) System.out.println("!   at " + t.getStackTrace()[i]);
    }
}
