/*
 * Exercises what MainActivity shows before log-in: park markers and their info window, the
 * presentation dialog and language tabs, web pages built from server configuration, the external
 * where-to-throw link, the drawer, and overlapping API calls. startOnMap starts the backend,
 * builds the activity, skips the permission prompts and waits until the server's four parks are
 * drawn, so every test begins on a loaded map. The helpers find a marker by title, read the
 * resource a marker icon was made from, and wait for the page fragment to load a URL, which lets
 * the tests compare exact drawables and addresses.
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

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin.NavigatorPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin.NavigatorPreLoginPresenter;
import es.quaretor.ecoparquesusuarios.repositories.api.ConfiguracionesApi;
import es.quaretor.ecoparquesusuarios.repositories.api.EcoparqueApi;
import es.quaretor.ecoparquesusuarios.ui.main.mapprelogin.MapPreLoginFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The pre-login map, language, web pages and drawer. */
@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View mapView;

    @Before
    public void startOnMap() throws Exception {
        TestSupport.startBackend();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        skipPermissions();
        mapView = waitForFragment(activity, MapPreLoginFragment.class).requireView().findViewById(R.id.map);
        waitFor(() -> markers(mapView).size() == 4);
    }

    private Marker marker(String id) {
        // Markers are matched by title, which holds the park id; get throws if no marker has that
        // title.
        return markers(mapView).stream().filter(m -> id.equals(m.getTitle())).findFirst().get();
    }

    private int icon(Marker marker) {
        // Compares the resource the marker's drawable was created from, so a test can tell which
        // icon variant is in use.
        return shadowOf(marker.getView().getDrawable()).getCreatedFromResId();
    }

    private String loaded() {
        // Waits for the page fragment and then for its WebView to load any URL, and returns that
        // URL; it does not wait for a particular one.
        NavigatorPreLoginFragment page = waitForFragment(activity, NavigatorPreLoginFragment.class);
        WebView web = page.requireView().findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void markersShowTypeAndIncidenceAndTheirWindowOpensTheParkPage() {
        // The icon depends on both the park type and whether the park has an incidence.
        assertEquals(R.drawable.ecoparque_fijo, icon(marker("e1")));
        assertEquals(R.drawable.ecoparque_fijo_incidencia, icon(marker("e2")));
        assertEquals(R.drawable.ecoparque_municipal, icon(marker("e4")));
        Marker mobile = marker("e3");
        assertEquals(R.drawable.ecoparque_movil_incidencia, icon(mobile));
        // Tapping a marker opens its window and swaps its icon for the highlighted variant of the
        // same type and incidence.
        mobile.getView().performClick();
        TextView name = mapView.findViewById(R.id.nombreEcoparque);
        assertEquals("Mislata", name.getText().toString());
        TestSupport.assertText("Pl. del Mercat 3", mapView.findViewById(R.id.calle));
        TestSupport.assertText(activity.getString(R.string.residuosAdmitidosPlanificacion), mapView.findViewById(R.id.link));
        assertEquals(R.drawable.ecoparque_movil_incidencia_resaltado, icon(mobile));
        ((View) name.getParent()).performClick();
        // Tapping the window opens the park page; the path carries the language and park id, and
        // tipo differs by park: 1 here, 4 for the municipal e4 below.
        assertEquals("https://reciclaje.example/VA/ecoparques/e3?tipo=1", loaded());
        View planning = TestSupport.shown(activity).requireView().findViewById(R.id.btn_ver_planificacion);
        assertEquals(View.VISIBLE, planning.getVisibility());
    }

    @Test
    public void closingTheWindowRestoresTheIconAndTheMunicipalPlanningIsItsOwn() {
        Marker fixed = marker("e1");
        fixed.getView().performClick();
        // A fixed park without an incidence uses a selected icon rather than a highlighted one.
        assertEquals(R.drawable.ecoparque_fijo_selected, icon(fixed));
        TestSupport.assertText("Ecoparque Benimaclet", mapView.findViewById(R.id.nombreEcoparque));
        ((View) fixed.getView().getParent()).performClick();
        // Tapping the marker view's parent closed the window and restored the normal icon.
        assertEquals(R.drawable.ecoparque_fijo, icon(fixed));
        marker("e4").getView().performClick();
        ((View) mapView.findViewById(R.id.nombreEcoparque).getParent()).performClick();
        assertEquals("https://reciclaje.example/VA/ecoparques/e4?tipo=4", loaded());
        TestSupport.shown(activity).requireView().findViewById(R.id.btn_ver_planificacion).performClick();
        WebView web = TestSupport.shown(activity).requireView().findViewById(R.id.webView);
        // The municipal park's planning button loads that park's own page, not one built from the
        // configuration.
        assertEquals("https://paterna.example/planificacion", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void presentationShowsOnceAndSpanishTabRestartsInSpanish() {
        // The presentation dialog is the latest dialog once the map has loaded; closing it hides
        // it.
        Dialog presentation = ShadowDialog.getLatestDialog();
        presentation.findViewById(R.id.closeInfo).performClick();
        assertFalse(presentation.isShowing());
        TabLayout tabs = TestSupport.shown(activity).requireView().findViewById(R.id.tabLayout);
        // The second tab switches to Spanish and restarts MainActivity; the new activity is built
        // from that restart intent so it starts as the app would.
        tabs.getTabAt(1).select();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        skipPermissions();
        mapView = waitForFragment(activity, MapPreLoginFragment.class).requireView().findViewById(R.id.map);
        waitFor(() -> markers(mapView).size() == 4);
        // After the restart the presentation is not shown again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.assertText("Chat", TestSupport.shown(activity).requireView().findViewById(R.id.chatBtn));
    }

    @Test
    public void webPagesComeFromTheConfigurationAndTheLanguage() {
        TestSupport.shown(activity).requireView().findViewById(R.id.chatBtn).performClick();
        // The chat URL carries the language as a query parameter.
        assertEquals("https://chatbot.example/?language=VA", loaded());
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_cantidad_maxima, 0);
        // The configured URL holds a %s that is filled with the language:
        // ".../%s/cantidades-maximas.pdf" becomes ".../VA/cantidades-maximas.pdf". loaded is
        // polled because the chat URL may still be the last one loaded.
        waitFor(() -> "https://reciclaje.example/VA/cantidades-maximas.pdf".equals(loaded()));
        NavigatorPreLoginFragment page = waitForFragment(activity, NavigatorPreLoginFragment.class);
        // A key whose configuration has no value shows the URL-not-available dialog; an unknown
        // key gives the generic HTTP error.
        new NavigatorPreLoginPresenter(new ConfiguracionesApi(), page).getConfiguracion("sinvalor");
        TestSupport.click(waitForDialog(activity, R.string.direccionUrlNoDisponible), R.id.aceptar);
        new NavigatorPreLoginPresenter(new ConfiguracionesApi(), page).getConfiguracion("desconocida");
        waitForDialog(activity, R.string.httpUnknownError);

        // Leaving the page before its error arrives.
        new NavigatorPreLoginPresenter(new ConfiguracionesApi(), page).getConfiguracion("sinvalor");
        // The page is popped at once, before the request made just above can answer.
        activity.getSupportFragmentManager().popBackStackImmediate();
        AtomicBoolean answered = new AtomicBoolean();
        // A later request on the same key is awaited, so the earlier answer has arrived after the
        // page left, and nothing may fail on it.
        new ConfiguracionesApi().getConfiguracion("sinvalor", (c, code) -> answered.set(true));
        waitFor(answered::get);
    }

    @Test
    public void mapTypeBeforeTheMapIsReadyAndTheUsersOwnWindowOpenNothing() {
        TestSupport.grantLocation();
        // A fresh map fragment is put in place with location already granted, and its map-type
        // button is pressed before the map is ready.
        MapPreLoginFragment map = MapPreLoginFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, map).commitNow();
        map.requireView().findViewById(R.id.mapTypeLoginBtn).performClick();
        ViewGroup view = map.requireView().findViewById(R.id.map);
        // Five markers: the server's four parks and the user's own, which has no title.
        waitFor(() -> markers(view).size() == 5);
        markers(view).stream().filter(m -> m.getTitle() == null).findFirst().get().getView().performClick();
        // Tapping the user's marker and then the map's last child must open no page: once the main
        // looper has run its pending work, the map fragment is still shown.
        view.getChildAt(view.getChildCount() - 1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestSupport.shown(activity) instanceof MapPreLoginFragment);
    }

    @Test
    public void overlappingRequestsEachReachTheirOwnCaller() {
        List<String> answers = new ArrayList<>();
        ConfiguracionesApi configuration = new ConfiguracionesApi();
        // Two configuration requests and two park requests are in flight together, and each
        // callback must get its own answer. The configuration value comes back raw, with %s
        // unfilled, "sinvalor" has a null value, and the list also fixes the order the answers
        // arrive in.
        configuration.getConfiguracion("cantidadespdf", (c, code) -> answers.add("first " + c.getResult().getValor()));
        configuration.getConfiguracion("sinvalor", (c, code) -> answers.add("second " + c.getResult().getValor()));
        EcoparqueApi parks = new EcoparqueApi();
        parks.getEcoparques("true", "ES", (list, code) -> answers.add("first " + code));
        parks.getEcoparques("true", "ES", (list, code) -> answers.add("second " + code));
        waitFor(() -> answers.size() == 4);
        assertEquals(List.of("first https://reciclaje.example/%s/cantidades-maximas.pdf", "second null", "first 200", "second 200"), answers);
    }

    @Test
    public void whereToThrowOpensTheExternalLinkWithTheStoredPosition() {
        // The stored position fills lat and long; with no one logged in, c is empty.
        UserSettingsHelper.saveGPSPosition(app, new LatLng(39.5, -0.4));
        TestSupport.shown(activity).requireView().findViewById(R.id.tirar).performClick();
        // The link is started as the page fragment appears, so it is read only after that.
        waitFor(() -> TestSupport.shown(activity) instanceof NavigatorPreLoginFragment);
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("https://recogida.example?lang=VA&lat=39.5&long=-0.4&c=", link.getDataString());
    }

    @Test
    public void drawerSharesShowsTheTermsAndContactLinks() {
        // A new activity is built here, so the drawer is checked on a fresh start.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_shared, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // Sharing goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        drawer.getMenu().performIdentifierAction(R.id.nav_terminos, 0);
        Dialog terms = ShadowDialog.getLatestDialog();
        // The terms dialog shows the app version.
        TestSupport.assertText("v1.5.9", terms.findViewById(R.id.versionTxt));
        terms.findViewById(R.id.aceptarBtn).performClick();
        drawer.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy).performClick();
        // The privacy link in the contact dialog opens the privacy page, whose path carries the
        // language.
        assertEquals("https://portal.example/va/entitat/politica-privacitat", shadowOf(app).getNextStartedActivity().getDataString());
        // By this point the language setting has been saved.
        assertTrue(app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).contains("USER_LANGUAGE"));
    }
}
