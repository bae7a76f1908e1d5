/*
 * Robolectric tests of the delivery history and its date filter, the detail screen with its PDF
 * note, the current delivery screen, overlapping API calls, and a subscriber with no entries. The
 * backend is started before each test, and the login goes through TestSupport. The expected
 * counts, names and containers are what that backend serves for the contracts used. Dates are
 * built relative to today by daysAgo and pickDate, so the assertions hold whatever day the tests
 * run.
 */
package es.quaretor.ecoparquesusuarios;

import static es.quaretor.ecoparquesusuarios.TestSupport.click;
import static es.quaretor.ecoparquesusuarios.TestSupport.menuAfterLogIn;
import static es.quaretor.ecoparquesusuarios.TestSupport.openItem;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitFor;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForDialog;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import es.quaretor.ecoparquesusuarios.repositories.api.EcoparqueEntradaApi;
import es.quaretor.ecoparquesusuarios.repositories.api.ResiduosEntradaApi;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.currentdelivery.CurrentDeliveryFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.history.DeliveryHistoryFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.history.deliverydetail.DeliveryDetailFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Delivery history, detail with its note, and the current delivery. */
@RunWith(RobolectricTestRunner.class)
public class DeliveriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        TestSupport.startBackend();
    }

    /** Logs in, opens the history from the drawer and waits for the subscriber's four entries. */
    private static View openHistory(MenuActivity menu) {
        // Opens the history from the drawer.
        openItem(menu, R.id.nav_search_list);
        View history = waitForFragment(menu, DeliveryHistoryFragment.class).requireView();
        RecyclerView list = history.findViewById(R.id.search_recicler_view);
        // Four is how many entries the backend holds for contract 12345678/001. waitFor polls
        // until all four rows are attached.
        waitFor(() -> list.getChildCount() == 4);
        return history;
    }

    /**
     * Reads the TextView with the given id from each attached row, in display order. Rows that are
     * not laid out are skipped.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Today minus the given number of days, formatted with SimpleDateFormat in the default locale.
     * The pattern "d/M/yyyy" drops leading zeros that "dd/MM/yyyy" keeps.
     */
    private static String daysAgo(int days, String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    /**
     * Clicking the field opens a DatePickerDialog, which is set to the wanted day and confirmed.
     * The helper waits for the dialog to close so the field is filled before the next step reads
     * it.
     */
    private static void pickDate(View field, int daysAgo) {
        field.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // Calendar.MONTH and updateDate's month argument are both zero-based, so the value passes
        // through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    @Test
    public void historyIsNewestFirstAndTheDateFilterKeepsBothEnds() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        View history = openHistory(menu);
        RecyclerView list = history.findViewById(R.id.search_recicler_view);
        String today = daysAgo(0, "dd/MM/yyyy");
        // Only the first 16 characters ("dd/MM/yyyy HH:mm") are compared. The newest entry comes
        // first, so 10:30 is listed before 08:15.
        assertEquals(List.of(today + " 10:30", today + " 08:15"), texts(list, R.id.delivery_date).subList(0, 2).stream()
                .map(t -> t.substring(0, 16)).toList());
        history.findViewById(R.id.search_btn).performClick();
        // Searching before any date is set first shows the camposFecha dialog.
        click(waitForDialog(menu, R.string.camposFecha), R.id.aceptar);
        // The range runs from 10 days ago to today. Three matches show that entries on both
        // boundary days are kept.
        pickDate(history.findViewById(R.id.search_from_txt), 10);
        pickDate(history.findViewById(R.id.search_to_txt), 0);
        history.findViewById(R.id.search_btn).performClick();
        waitFor(() -> list.getChildCount() == 3);
        // Moving "to" to 11 days ago puts it before "from", so no entry matches and the notEntrys
        // dialog appears.
        pickDate(history.findViewById(R.id.search_to_txt), 11);
        history.findViewById(R.id.search_btn).performClick();
        click(waitForDialog(menu, R.string.notEntrys), R.id.aceptar);

        // A date dialog brought back after the process was killed knows no field and fills "to".
        DeliveryHistoryFragment.clickButton = null;
        // The dialog is shown while no field is recorded, with the tag "to", and is expected to
        // fill the "to" field.
        new DeliveryHistoryFragment.DatePickerDialogTheme1().show(menu.getSupportFragmentManager(), "to");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog restored = (DatePickerDialog) ShadowDialog.getLatestDialog();
        restored.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !restored.isShowing());
        // The picker writes d/M/yyyy without leading zeros, unlike the dates in the list rows.
        TestSupport.assertText(daysAgo(0, "d/M/yyyy"), history.findViewById(R.id.search_to_txt));
    }

    @Test
    public void detailShowsTheResiduesAndHandsTheNoteToAPdfViewer() throws Exception {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        RecyclerView list = openHistory(menu).findViewById(R.id.search_recicler_view);
        // Opens the newest entry.
        list.getChildAt(0).findViewById(R.id.delivery_layout).performClick();
        View detail = waitForFragment(menu, DeliveryDetailFragment.class).requireView();
        // In this detail the direccion view shows the contract number.
        TestSupport.assertText("12345678001", detail.findViewById(R.id.direccion));
        TestSupport.assertText("Ecoparque Benimaclet", detail.findViewById(R.id.ecoparque));
        RecyclerView residues = detail.findViewById(R.id.residue_recicler_view);
        waitFor(() -> residues.getChildCount() == 2);
        assertTrue(texts(residues, R.id.residue_type).contains("Aceite"));
        detail.findViewById(R.id.generarAlbaran).performClick();
        // The note is produced asynchronously, so the test waits until a started activity is
        // recorded.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
        // The viewer gets read permission on a content URI from the app's FileProvider authority.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("es.quaretor.ecoparquesusuarios.fileprovider", viewer.getData().getAuthority());
        // Only the first file in the downloads directory is read, so the note is expected to be
        // the only file there.
        File[] notes = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        // ISO_8859_1 maps each byte to one char, so the binary PDF reads without decoding errors
        // and both its header and its text can be checked.
        String pdf = Files.readString(notes[0].toPath(), java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Aceite: 5.0 litros"));
    }

    @Test
    public void currentDeliveryIsTodaysLatestOrTheNotifiedOne() {
        MenuActivity menu = menuAfterLogIn("12345678/001", "12345678Z");
        openItem(menu, R.id.nav_actual_delivery);
        View current = waitForFragment(menu, CurrentDeliveryFragment.class).requireView();
        RecyclerView containers = current.findViewById(R.id.containers_recycler_view);
        waitFor(() -> containers.getChildCount() == 2);
        // Today's latest entry has these two containers, in this order.
        assertEquals(List.of("Muebles", "Aceite"), texts(containers, R.id.container_name));
        assertEquals(List.of("CONT-1", "CONT-1"), texts(containers, R.id.container_txt));
        current.findViewById(R.id.qrBtn).performClick();
        waitForFragment(menu, QrIdentifierFragment.class);

        // With these extras MenuActivity opens the current delivery for entry en4 at park e3
        // instead of today's latest entry.
        Intent notified = new Intent(app, MenuActivity.class).putExtra("idEntrada", "en4").putExtra("idEcoparque", "e3");
        MenuActivity fromNotice = Robolectric.buildActivity(MenuActivity.class, notified).setup().get();
        RecyclerView one = waitForFragment(fromNotice, CurrentDeliveryFragment.class).requireView().findViewById(R.id.containers_recycler_view);
        waitFor(() -> one.getChildCount() == 1);
        // This entry's single container shows "N/A" as its container text.
        assertEquals(List.of("N/A"), texts(one, R.id.container_txt));
    }

    @Test
    public void overlappingRequestsEachReachTheirOwnCaller() {
        menuAfterLogIn("12345678/001", "12345678Z");
        // Each callback adds a label naming its own call, so the list shows which answer reached
        // which caller.
        List<String> answers = new ArrayList<>();
        EcoparqueEntradaApi parks = new EcoparqueEntradaApi();
        parks.getEcoparque(app, "e1", (park, code) -> answers.add("first " + park.getNombre()));
        parks.getEcoparque(app, "e2", (park, code) -> answers.add("second " + park.getNombre()));
        ResiduosEntradaApi residues = new ResiduosEntradaApi();
        residues.getResiduosEntrada(app, "en1", "VA", (list, code) -> answers.add("first " + list.size()));
        residues.getResiduosEntrada(app, "en2", "VA", (list, code) -> answers.add("second " + list.size()));
        waitFor(() -> answers.size() == 4);
        // Each park answer carries its own park's name and each residue answer its own list size,
        // so no answer went to the wrong callback.
        assertEquals(List.of("first Ecoparque Benimaclet", "second Ecoparque Campanar", "first 2", "second 1"), answers);
    }

    @Test
    public void subscriberWithoutEntriesIsToldSo() {
        // The backend has no entries for contract 87654321/002, so the current delivery screen
        // shows the notEntry dialog.
        MenuActivity menu = menuAfterLogIn("87654321/002", "12345678Z");
        openItem(menu, R.id.nav_actual_delivery);
        waitForDialog(menu, R.string.notEntry);
    }
}
