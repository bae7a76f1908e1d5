package es.quaretor.ecoparquesusuarios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.main.login.LoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.mapprelogin.MapPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the backend stand-in once (its own process, shared by every test JVM that finds it
 * listening) and waits for the app's background calls.
 */
public final class TestSupport {
    /**
     * The backend process writes its output to target/backend.log, which backendLog reads.
     * Starting a new process truncates the file.
     */
    private static final Path LOG = Path.of("target", "backend.log");

    /**
     * Synchronized, and it returns at once when anything already accepts connections on port 8888,
     * including a server started by another JVM.
     */
    public static synchronized void startBackend() throws Exception {
        if (listening()) {
            return;
        }
        // Runs BackendStub.java as a single source file on the same JDK as the tests, with Gson on
        // the classpath taken from the gson.jar system property.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("gson.jar"), "stubs/backend/BackendStub.java")
                .redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        // Only a process started by this JVM is destroyed when it exits; a server that was found
        // already listening is left running.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Kept as a property, which every Robolectric sandbox of this JVM shares.
        System.setProperty("backend.pid", String.valueOf(process.pid()));
        // Polls every 200 ms for up to 60 s. It fails early if the process dies, with the process
        // output in the message.
        long end = System.currentTimeMillis() + 60000;
        while (!listening()) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                throw new IllegalStateException("backend stand-in did not start: " + backendLog());
            }
            Thread.sleep(200);
        }
    }

    /**
     * A bare TCP connect is enough here: it succeeds as soon as the port accepts, without a TLS
     * handshake.
     */
    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 8888)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** What the backend stand-in printed: one line per recorded action. */
    public static String backendLog() throws Exception {
        // Before the process has written anything, or when the file does not exist, this returns
        // the empty string.
        return Files.exists(LOG) ? Files.readString(LOG) : "";
    }

    /** Stops the backend stand-in, so that the app finds the server unreachable. */
    public static void stopBackend() throws Exception {
        // Destroys the process whose pid startBackend recorded, then polls until the port refuses
        // connections, so the next app call finds the server unreachable.
        ProcessHandle.of(Long.getLong("backend.pid")).ifPresent(ProcessHandle::destroy);
        while (listening()) {
            Thread.sleep(100);
        }
    }

    /** Opens the log-in screen from the pre-login map, once its parks are stored. */
    public static View openLogin(MainActivity activity) {
        // The splash asks about permissions before the map appears, so the question is answered
        // first.
        skipPermissions();
        View map = waitForFragment(activity, MapPreLoginFragment.class).requireView();
        // Waits until the map's view tree carries at least four Marker tags, collected by markers.
        waitFor(() -> markers(map.findViewById(R.id.map)).size() >= 4);
        map.findViewById(R.id.login).performClick();
        return waitForFragment(activity, LoginFragment.class).requireView();
    }

    public static void logIn(View login, String contract, String dni) {
        ((EditText) login.findViewById(R.id.direccion)).setText(contract);
        ((EditText) login.findViewById(R.id.dni)).setText(dni);
        login.findViewById(R.id.logIn).performClick();
    }

    /** Fills the add-contract dialog and sends it. */
    public static void addContract(Dialog add, String contract, String dni) {
        ((EditText) add.findViewById(R.id.add_contract_txt)).setText(contract);
        ((EditText) add.findViewById(R.id.add_dni_txt)).setText(dni);
        click(add, R.id.add_contract_btn);
    }

    /** Grants the location permissions and gives the device a position in Valencia. */
    public static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.47);
        here.setLongitude(-0.38);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    public static Dialog waitForTerms() {
        // The terms dialog is recognized by its aceptarCheck view; other dialogs shown first are
        // ignored.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.aceptarCheck) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Logs in as a user does and starts the MenuActivity the log-in opens. */
    public static MenuActivity menuAfterLogIn(String contract, String dni) {
        // Builds MainActivity and runs it through create, start and resume, with its window
        // visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(openLogin(main), contract, dni);
        Dialog terms = waitForTerms();
        ((CheckBox) terms.findViewById(R.id.aceptarCheck)).setChecked(true);
        click(terms, R.id.aceptarBtn);
        // Robolectric does not launch the activity itself. This takes the Intent the log-in fired,
        // and MenuActivity is built from that Intent with its extras.
        Intent menu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
    }

    /** Opens the menu's drawer, waits for the server check to show the item, and picks it. */
    public static void openItem(MenuActivity menu, int item) {
        Menu items = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Items become visible only after a server check, so the test polls before picking one.
        waitFor(() -> items.findItem(item).isVisible());
        items.performIdentifierAction(item, 0);
    }

    /**
     * Each round idles the main looper for 50 ms and then checks the condition. A condition that
     * is already true returns after one round; after 20 s the wait fails with an AssertionError.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static Fragment shown(FragmentActivity activity) {
        // Returns whatever fills main_fragment, or null when nothing does.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    public static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        // isInstance is false for null, so this also waits while the container is empty.
        waitFor(() -> type.isInstance(shown(activity)));
        return type.cast(shown(activity));
    }

    /** Waits for a dialog_error/dialog_ok style dialog showing the given text. */
    public static Dialog waitForDialog(Activity activity, int text) {
        // Resolves the expected text once. Dialogs that are not showing or have no dialogTxt view
        // never match.
        String expected = activity.getString(text);
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            TextView view = dialog.findViewById(R.id.dialogTxt);
            return view != null && expected.equals(view.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles the main looper so that work posted by the click runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Answers the splash's permission explanation with Skip. */
    public static void skipPermissions() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    public static List<Marker> markers(View map) {
        List<Marker> markers = new ArrayList<>();
        collect(map, markers);
        return markers;
    }

    /**
     * Walks the tree depth-first in child order and collects every view whose tag is a Marker.
     */
    private static void collect(View view, List<Marker> markers) {
        if (view.getTag() instanceof Marker) {
            markers.add((Marker) view.getTag());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), markers);
            }
        }
    }

    /** Draws the activity's window, with the dialog on top if one shows, into a PNG file. */
    public static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the window must already be laid out
        // with a non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // Centres the dialog over the window: a 1080x1920 root and an 800x600 dialog give an
            // offset of (140, 660).
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void assertText(String expected, View view) {
        // Fails with a ClassCastException when the view is not a TextView.
        assertEquals(expected, ((TextView) view).getText().toString());
    }
}
