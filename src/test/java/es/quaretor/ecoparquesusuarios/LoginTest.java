/*
 * Drives the log-in screen of MainActivity end to end under Robolectric, against the backend that
 * TestSupport starts before each test. openLogin builds a fresh activity and keeps its log-in view
 * in a field. Each test types through logIn, then reads the outcome from dialogs, the next started
 * activity, the "app_preferences" store and UserDao. A session is only created once the terms
 * dialog is accepted with its box ticked.
 */
package es.quaretor.ecoparquesusuarios;

import static es.quaretor.ecoparquesusuarios.TestSupport.click;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitFor;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Log-in with contract and tax id, and the info carousel. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View login;

    @Before
    public void openLogin() throws Exception {
        // The backend is started before the activity is built, so requests made while the activity
        // sets up already have a server to answer them.
        TestSupport.startBackend();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        login = TestSupport.openLogin(activity);
    }

    private void logIn(String contract, String dni) {
        TestSupport.logIn(login, contract, dni);
    }

    @Test
    public void goodContractLogsInAfterTheTermsAreTicked() {
        // Surrounding spaces, the slash, and a lowercase, prefixed, dotted tax id are all
        // accepted: " 12345678/001 " is later stored as "12345678001".
        logIn(" 12345678/001 ", "es 12.345.678-z");
        Dialog terms = TestSupport.waitForTerms();
        // Pressing accept while the box is unticked must leave the dialog open; only the second
        // press, after ticking, starts the menu.
        click(terms, R.id.aceptarBtn);
        assertTrue(terms.isShowing());
        ((CheckBox) terms.findViewById(R.id.aceptarCheck)).setChecked(true);
        click(terms, R.id.aceptarBtn);
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        // Log-in replaces the log-in activity rather than stacking the menu on top of it.
        assertTrue(activity.isFinishing());
        SharedPreferences settings = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        assertEquals("12345678001", settings.getString("USER_CONTRACT", null));
        assertEquals("3f2b1c9e-6d4a-4e8b-9c1f-0a1b2c3d4e51", settings.getString("USER_IDABONADO", null));
        // Only the cookie's prefix is checked, since the rest of the value is set by the server.
        assertTrue(settings.getString("SESSION_ID_COOKIE", "").startsWith("SESSION="));
        assertEquals("12345678001", new UserDao().buscarAbonadoPorContratoPrincipal(app).getContrato());
    }

    @Test
    public void everyRefusedLoginShowsItsMessage() {
        // Each row holds a contract, a tax id and the expected message's string resource id, kept
        // as text so the table fits one String array and parsed back at each use. An empty
        // contract and tax id give the same message as a tax id that does not match.
        String[][] cases = {
                {"99999999/999", "12345678Z", String.valueOf(R.string.contractNotExist)},
                {"12345678/001", "00000000T", String.valueOf(R.string.dataOut)},
                {"22222222/004", "12345678Z", String.valueOf(R.string.bajaContrato)},
                {"33333333/005", "12345678Z", String.valueOf(R.string.pagoTamer)},
                {"", "", String.valueOf(R.string.dataOut)}};
        for (String[] c : cases) {
            logIn(c[0], c[1]);
            // Each refusal dialog is dismissed before the next attempt, so the next waitForDialog
            // finds its own message.
            click(waitForDialog(activity, Integer.parseInt(c[2])), R.id.aceptar);
        }
        // With no active network the app reports a lost connection, and none of the six attempts
        // leaves a subscriber stored.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn("12345678/001", "12345678Z");
        waitForDialog(activity, R.string.conectionOut);
        assertEquals(0, new UserDao().findAllUsers(app));
    }

    @Test
    public void contractInTwoCompaniesAsksForTheCompany() {
        // The company picker stays hidden until the server reports the contract in more than one
        // company.
        assertEquals(View.GONE, login.findViewById(R.id.spinner_comp).getVisibility());
        logIn("11111111/003", "X1234567L");
        click(waitForDialog(activity, R.string.abonadoInDifferentCompanies), R.id.aceptar);
        Spinner companies = login.findViewById(R.id.spinner_comp);
        assertEquals(View.VISIBLE, companies.getVisibility());
        // The chosen position becomes the stored supplying-company id: position 2 is saved as "2".
        companies.setSelection(2);
        // A second press of the log-in button sends the chosen company and reaches the terms
        // dialog.
        login.findViewById(R.id.logIn).performClick();
        TestSupport.waitForTerms();
        assertEquals("2", new UserDao().buscarAbonadoPorContratoPrincipal(app).getIdCompaniaSuministradora());
    }

    @Test
    public void infoButtonShowsTheCarousel() {
        login.findViewById(R.id.infoBtn).performClick();
        ViewPager pages = ShadowDialog.getLatestDialog().findViewById(R.id.viewpager);
        // The carousel has exactly two pages.
        assertEquals(2, pages.getAdapter().getCount());
    }
}
