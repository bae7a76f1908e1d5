/*
 * Robolectric tests that launch MainActivity through the splash screen against TestSupport's
 * backend. They cover a valid version with no stored contract, an outdated version, a stored main
 * contract first online and then offline, a stored-contract login the server refuses, and a first
 * launch without a network. Network loss is simulated through the ConnectivityManager shadow,
 * which CommonHelper.validateConnection reads. Native graphics mode makes views draw for real,
 * which the screenshot relies on.
 */
package es.quaretor.ecoparquesusuarios;

import static es.quaretor.ecoparquesusuarios.TestSupport.markers;
import static es.quaretor.ecoparquesusuarios.TestSupport.skipPermissions;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitFor;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForDialog;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import es.quaretor.ecoparquesusuarios.database.dao.EcoparquesDao;
import es.quaretor.ecoparquesusuarios.repositories.api.AppValidationApi;
import es.quaretor.ecoparquesusuarios.repositories.api.ConfiguracionesApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.main.mapprelogin.MapPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.splash.SplashFragment;
import es.quaretor.ecoparquesusuarios.ui.main.splash.SplashPresenter;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

/** The launch through the splash, online and offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void authorisedVersionWithoutContractOpensTheMapWithTheActiveParks() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Answers the permission requests so the splash can move on.
        skipPermissions();
        MapPreLoginFragment map = waitForFragment(activity, MapPreLoginFragment.class);
        View mapView = map.requireView().findViewById(R.id.map);
        // Five parks are stored but only four markers appear, so one stored park is left off the
        // map.
        waitFor(() -> markers(mapView).size() == 4);
        assertEquals(5, new EcoparquesDao().getEcoparques(app).size());
        // The launch stores the app version under VERSION_APP in the app_preferences file.
        assertEquals("1.5.9", app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("VERSION_APP", null));
        TestSupport.screenshot(activity, "target/screenshot.png");
    }

    @Test
    public void unauthorisedVersionAsksForTheUpdate() {
        // With the installed versionName faked as "1.0.0", getAppVersion reports that version,
        // which the server rejects.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        skipPermissions();
        // Accepting the validation dialog opens the app's store page.
        TestSupport.click(waitForDialog(activity, R.string.validation_message), R.id.aceptar);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=es.quaretor.ecoparquesusuarios", store.getDataString());
    }

    @Test
    public void storedMainContractLogsInAgainOnlineAndOpensTheMenuOffline() {
        // Leaves a stored main contract and a session cookie behind.
        TestSupport.menuAfterLogIn("12345678/001", "12345678Z");
        // Emptying the cookie forces the relaunch to log in again. commit() writes synchronously,
        // so the change is in place before the activity is built.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putString("SESSION_ID_COOKIE", "").commit();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(again).getLastRequestedPermission() != null);
        // The splash waits for the answer: a second request at once would be answered as cancelled
        // and go on. Two requests queued after the click end after any check the click started.
        AtomicBoolean settled = new AtomicBoolean();
        new ConfiguracionesApi().getConfiguracion("cantidadespdf", (c, code) ->
                new ConfiguracionesApi().getConfiguracion("cantidadespdf", (c2, code2) -> settled.set(true)));
        waitFor(settled::get);
        // The splash is still waiting for the permission answer and has not moved on.
        assertFalse(again.isFinishing());
        // Grants fine location through the activity's callback, using the request code it asked
        // with.
        again.onRequestPermissionsResult(shadowOf(again).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(again::isFinishing);
        assertEquals(MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The new login stored a fresh cookie beginning with "SESSION=".
        assertTrue(app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("SESSION_ID_COOKIE", "").startsWith("SESSION="));

        // With no active network, validateConnection returns false, so the stored contract opens
        // the menu without contacting the server.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        skipPermissions();
        waitFor(offline::isFinishing);
        assertEquals(MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedContractLoginThatFailsOnTheServerLeadsToThePreLoginMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashFragment splash = waitForFragment(activity, SplashFragment.class);
        // The login lambda answers every login with null and code 500, and the splash then falls
        // back to the pre-login map.
        new SplashPresenter(new AppValidationApi(), (abonado, callback) -> callback.onResponse(null, 500), splash, app)
                .userLogin("12345678001", "12345678Z", "1");
        View map = waitForFragment(activity, MapPreLoginFragment.class).requireView().findViewById(R.id.map);
        waitFor(() -> markers(map).size() == 4);
    }

    @Test
    public void firstRunOfflineIsDenied() {
        // No network and no stored contract: accepting the firstAccesDenied dialog closes the
        // activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        skipPermissions();
        TestSupport.click(waitForDialog(activity, R.string.firstAccesDenied), R.id.aceptar);
        waitFor(activity::isFinishing);
    }
}
