/*
 * Checks the MenuActivity reached after log-in: the header texts, the park map, which drawer items
 * appear once the server confirms the session, and what happens on an expired session, a server
 * error, an offline start, log-out and closing. Every test starts the backend first, and most
 * reach the menu through TestSupport.menuAfterLogIn with the same contract. Several tests change
 * "app_preferences" and then build a new MenuActivity, so the new screen reads the changed values
 * from its first start.
 */
package es.quaretor.ecoparquesusuarios;

import static es.quaretor.ecoparquesusuarios.TestSupport.markers;
import static es.quaretor.ecoparquesusuarios.TestSupport.menuAfterLogIn;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitFor;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForDialog;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import es.quaretor.ecoparquesusuarios.database.dao.EcoparquesDao;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.history.DeliveryHistoryFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.map.MapFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.navigatorview.NavigatorFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The menu after log-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestSupport.startBackend();
    }

    /**
     * Reads the drawer's menu afresh on each call, so visibility checks see its current state.
     */
    private static Menu drawerMenu(MenuActivity menu) {
        return ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Opens without animation, so the drawer is open as soon as the call returns; the tests below
     * open it and then wait for the server's answer to change the menu.
     */
    private static void openDrawer(MenuActivity menu) {
        ((DrawerLayout) menu.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /**
     * commit writes synchronously, so the value is already stored when the next line builds an
     * activity or opens the drawer.
     */
    private void setting(String key, String value) {
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    @Test
    public void menuShowsTheContractTheMapAndUnlocksTheDrawerWhenTheServerAnswers() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        // The contract is shown as stored, without its slash.
        TestSupport.assertText("12345678001", menu.findViewById(R.id.contrat_txt));
        TestSupport.assertText("Valencia", menu.findViewById(R.id.poblacionTxt));
        View map = waitForFragment(menu, MapFragment.class).requireView().findViewById(R.id.map_user);
        // All four of the server's parks must be drawn before the drawer is checked.
        waitFor(() -> markers(map).size() == 4);
        // Items for logged-in features start hidden; after the drawer is opened and the server
        // answers, nav_borrar_contratos, nav_search_list and nav_manage are visible.
        assertFalse(drawerMenu(menu).findItem(R.id.nav_contracts).isVisible());
        assertFalse(drawerMenu(menu).findItem(R.id.nav_search_list).isVisible());
        openDrawer(menu);
        waitFor(() -> drawerMenu(menu).findItem(R.id.nav_borrar_contratos).isVisible());
        assertTrue(drawerMenu(menu).findItem(R.id.nav_search_list).isVisible());
        assertTrue(drawerMenu(menu).findItem(R.id.nav_manage).isVisible());
        // The contracts item leads to the QR identifier screen.
        drawerMenu(menu).performIdentifierAction(R.id.nav_contracts, 0);
        waitForFragment(menu, QrIdentifierFragment.class);
    }

    @Test
    public void unknownSessionGoesBackToLogIn() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        // A cookie the server does not know makes the next session check end the menu and go back
        // to log-in.
        setting("SESSION_ID_COOKIE", "SESSION=expired");
        openDrawer(menu);
        waitFor(menu::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mapUsesTheStoredParksWhenTheServerCannotBeReachedAndCentresOnTheDevice() throws Exception {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        waitForFragment(menu, MapFragment.class);
        // With the backend stopped, a new menu can only draw parks from what the first menu stored
        // locally.
        TestSupport.stopBackend();
        TestSupport.grantLocation();
        MenuActivity offline = Robolectric.buildActivity(MenuActivity.class).setup().get();
        View map = waitForFragment(offline, MapFragment.class).requireView().findViewById(R.id.map_user);
        // Five markers: the four stored parks plus the device's own, drawn because location was
        // granted.
        waitFor(() -> markers(map).size() == 5);
        // Centring on the device also saves its position, read back here within 0.0001.
        assertEquals(39.47, UserSettingsHelper.getGPSPosition(app).latitude, 0.0001);
        // With the local store emptied and no server, a new menu has no parks at all and shows a
        // dialog saying so.
        new EcoparquesDao().truncateTable(app);
        MenuActivity none = Robolectric.buildActivity(MenuActivity.class).setup().get();
        waitForDialog(none, R.string.notLoaddingEcos);
    }

    @Test
    public void whereToThrowLinkCarriesTheEncryptedSubscriberAndPagesComeFromTheConfiguration() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        TestSupport.openItem(menu, R.id.nav_manage);
        waitForFragment(menu, NavigatorFragment.class);
        String link = shadowOf(app).getNextStartedActivity().getDataString();
        // lat and long are empty, c carries the encrypted subscriber in URL-safe characters, and
        // lang is VA; the link itself is the failure message.
        assertTrue(link, link.matches("https://portal\\.example\\?lang=VA&lat=&long=&c=[A-Za-z0-9_=-]+"));
        drawerMenu(menu).performIdentifierAction(R.id.nav_planificacion_ecoparques, 0);
        WebView web = waitForFragment(menu, NavigatorFragment.class).requireView().findViewById(R.id.webView);
        // The planning page URL is built from the configuration, with the language VA in its path.
        waitFor(() -> "https://reciclaje.example/VA/planificacion".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void serverErrorLeadsToTheOfflineQrScreen() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        // An unknown subscriber id makes the history request fail on the server.
        setting("USER_IDABONADO", "unknown");
        TestSupport.openItem(menu, R.id.nav_search_list);
        waitForFragment(menu, DeliveryHistoryFragment.class);
        TestSupport.click(waitForDialog(menu, R.string.httpUnknownError), R.id.aceptar);
        QrIdentifierFragment qr = waitForFragment(menu, QrIdentifierFragment.class);
        // The offline QR screen leaves the email field unclickable and hides the log-out item.
        assertFalse(qr.requireView().findViewById(R.id.email).isClickable());
        assertFalse(drawerMenu(menu).findItem(R.id.nav_borrar_contratos).isVisible());
    }

    @Test
    public void logOutDeletesTheTokenAndWipesTheSession() throws Exception {
        menuAfterLogIn("12345678/001", "12345678Z");
        // Log-out with an id the server refuses must fail visibly and keep the one stored user.
        setting("USER_IDABONADO", "unknown");
        MenuActivity refused = Robolectric.buildActivity(MenuActivity.class).setup().get();
        drawerMenu(refused).performIdentifierAction(R.id.nav_borrar_contratos, 0);
        TestSupport.click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), R.id.aceptar);
        waitForDialog(refused, R.string.errorCerrarSesion);
        assertEquals(1, new UserDao().findAllUsers(app));

        // With the real id restored, log-out finishes the menu, clears the stored users and the
        // contract setting, and the backend records that the push tokens for that id were deleted.
        setting("USER_IDABONADO", "3f2b1c9e-6d4a-4e8b-9c1f-0a1b2c3d4e51");
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        drawerMenu(again).performIdentifierAction(R.id.nav_borrar_contratos, 0);
        TestSupport.click(org.robolectric.shadows.ShadowDialog.getLatestDialog(), R.id.aceptar);
        waitFor(again::isFinishing);
        assertEquals(0, new UserDao().findAllUsers(app));
        assertTrue(UserSettingsHelper.getUserSettings(app).get("USER_CONTRACT").isEmpty());
        assertTrue(TestSupport.backendLog().contains("push tokens deleted for 3f2b1c9e-6d4a-4e8b-9c1f-0a1b2c3d4e51"));
    }

    @Test
    public void closeAppFromTheDrawerAndFromBack() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        waitForFragment(menu, MapFragment.class);
        // Back on the map closes the app rather than returning to another screen.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        MenuActivity again = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // The close item finishes the activity synchronously, since the assertion follows with no
        // wait.
        drawerMenu(again).performIdentifierAction(R.id.nav_cerrar_aplicacion, 0);
        assertTrue(again.isFinishing());
    }
}
