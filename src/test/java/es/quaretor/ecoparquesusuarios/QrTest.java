/*
 * Robolectric tests of the QR identifier screen and its iBeacon button, run as the subscriber who
 * logs in with contract 12345678/001 and tax id 12345678Z. Before each test, openQr makes sure the
 * backend server is listening, grants location, logs in through TestSupport and clicks the map's
 * QR button. The field qr then holds the root view of the shown QrIdentifierFragment, and text
 * reads labels from it. Server-side effects are checked against the lines the backend printed,
 * read through TestSupport.backendLog. Each wait goes through TestSupport.waitFor, which idles the
 * main looper so that callbacks from the app's background calls get to run.
 */
package es.quaretor.ecoparquesusuarios;

import static es.quaretor.ecoparquesusuarios.TestSupport.click;
import static es.quaretor.ecoparquesusuarios.TestSupport.menuAfterLogIn;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitFor;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForDialog;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import es.quaretor.ecoparquesusuarios.database.SirecoSQLiteOpenHelper;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.map.MapFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The QR identity screen and the iBeacon. */
@RunWith(RobolectricTestRunner.class)
public class QrTest {
    /**
     * The subscriber id the tests expect in the QR payload and in the backend's log lines. The
     * alias test rewrites this id in the local database to reach the failure path.
     */
    private static final String ID = "3f2b1c9e-6d4a-4e8b-9c1f-0a1b2c3d4e51";
    private final Application app = RuntimeEnvironment.getApplication();
    private MenuActivity menu;
    /**
     * Root view of the QR fragment under test; tests that replace the fragment must reassign it,
     * or text would keep reading the old, detached view.
     */
    private View qr;

    @Before
    public void openQr() throws Exception {
        // The backend has to be listening before the log-in below, which waits for the pre-login
        // map's parks and the server's log-in answer.
        TestSupport.startBackend();
        TestSupport.grantLocation();
        menu = menuAfterLogIn("12345678/001", "12345678Z");
        // Waits until the MapFragment fills main_fragment before clicking its QR button, then
        // waits again because the switch to the QR fragment is not immediate.
        waitForFragment(menu, MapFragment.class).requireView().findViewById(R.id.qrBtn).performClick();
        qr = waitForFragment(menu, QrIdentifierFragment.class).requireView();
    }

    /**
     * Assumes the id names a TextView or a subclass such as EditText; any other view fails with a
     * ClassCastException.
     */
    private String text(int id) {
        return ((android.widget.TextView) qr.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMainContractAndItsQr() throws Exception {
        // The contract shows without the slash that was typed at log-in: "12345678/001" becomes
        // "12345678001".
        assertEquals("12345678001", text(R.id.contratotxt));
        assertEquals("Aguas del Turia", text(R.id.companiaTxt));
        assertEquals("12345678Z", text(R.id.dnitxt));
        assertEquals("Valencia", text(R.id.poblaciontxt));
        // The alias is compared with the one stored locally for the main contract rather than with
        // a fixed text.
        assertEquals(new UserDao().buscarAbonadoPorContratoPrincipal(app).getAlias(), text(R.id.aliastxt));
        // Reads the rendered QR back from the ImageView's bitmap as ARGB pixels so that ZXing can
        // decode it; the payload is a JSON object.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        JsonObject json = JsonParser.parseString(content).getAsJsonObject();
        assertEquals(ID, json.get("id").getAsString());
        assertEquals("12345678Z", json.get("dni").getAsString());
        assertEquals("12345678001", json.get("contrato").getAsString());
        assertEquals("1", json.get("idCompaniaSuministradora").getAsString());
        // Clicking the QR image opens a dialog that holds a larger imageQr view.
        qr.findViewById(R.id.qr_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageQr) != null);

        // Made without arguments, the screen shows the main contract too.
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new QrIdentifierFragment()).commitNow();
        // commitNow has already attached the fragment, so shown finds it without waiting.
        qr = TestSupport.shown(menu).requireView();
        assertEquals("12345678001", text(R.id.contratotxt));
    }

    @Test
    public void emailIsCheckedThenSent() throws Exception {
        // The e-mail dialog's layoutEmail is the error view, and it is checked after each send.
        qr.findViewById(R.id.email).performClick();
        Dialog email = ShadowDialog.getLatestDialog();
        View error = email.findViewById(R.id.layoutEmail);
        // Sending with an empty field shows the error; clicking the field hides it again.
        click(email, R.id.enviarEmail);
        assertEquals(View.VISIBLE, error.getVisibility());
        click(email, R.id.emailTxt);
        assertEquals(View.GONE, error.getVisibility());
        ((EditText) email.findViewById(R.id.emailTxt)).setText("no-es-un-correo");
        click(email, R.id.enviarEmail);
        assertEquals(View.VISIBLE, error.getVisibility());
        ((EditText) email.findViewById(R.id.emailTxt)).setText("vecina@correo.example");
        // Only a well-formed address reaches the server, which logs "qr e-mail to <address> for
        // <id>".
        click(email, R.id.enviarEmail);
        click(waitForDialog(menu, R.string.emailOk), R.id.aceptar);
        assertTrue(TestSupport.backendLog().contains("qr e-mail to vecina@correo.example for " + ID));
    }

    @Test
    public void aliasIsChangedOnTheServerThenLocally() throws Exception {
        qr.findViewById(R.id.aliastxt).performClick();
        Dialog alias = ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.aliasTxt)).setText("Casa de la playa");
        click(alias, R.id.actualizarAlias);
        // The label changes only after the server answers, so the test polls instead of asserting
        // at once.
        waitFor(() -> "Casa de la playa".equals(text(R.id.aliastxt)));
        // After the server accepts the change, the local row of the main contract holds the new
        // alias too.
        assertEquals("Casa de la playa", new UserDao().buscarAbonadoPorContratoPrincipal(app).getAlias());
        assertTrue(TestSupport.backendLog().contains("alias " + ID + " = Casa de la playa"));
        // Renames the main subscriber's local id to "unknown", so the next alias request names an
        // id the backend has no record of.
        new SirecoSQLiteOpenHelper(app, "SIRECO", null, SirecoSQLiteOpenHelper.v_db).getWritableDatabase()
                .execSQL("update abonados set id = ? where id = ?", new Object[]{"unknown", ID});
        qr.findViewById(R.id.aliastxt).performClick();
        alias = ShadowDialog.getLatestDialog();
        ((EditText) alias.findViewById(R.id.aliasTxt)).setText("Otro");
        click(alias, R.id.actualizarAlias);
        // The failed update shows aliasOut and leaves the label at the alias that was last
        // accepted.
        waitForDialog(menu, R.string.aliasOut);
        assertEquals("Casa de la playa", text(R.id.aliastxt));
    }

    @Test
    public void addingContractsStoresThemAsSecondaryAndRefusesRepeats() {
        // Each row holds a contract, a tax id and the string resource of the dialog expected. The
        // first add succeeds, repeating it gives contractRepeat, empty fields give
        // contractDniEmpty, and the stored main contract with another tax id gives dniNotFound,
        // not contractRepeat.
        String[][] cases = {
                {"87654321/002", "12345678Z", String.valueOf(R.string.contractOk)},
                {"87654321/002", "12345678Z", String.valueOf(R.string.contractRepeat)},
                {"", "", String.valueOf(R.string.contractDniEmpty)},
                {"12345678/001", "00000000T", String.valueOf(R.string.dniNotFound)}};
        for (String[] c : cases) {
            qr.findViewById(R.id.nuevoContrato).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            TestSupport.addContract(add, c[0], c[1]);
            // The resource id was kept as text in the String array, so it is parsed back before
            // the wait.
            click(waitForDialog(menu, Integer.parseInt(c[2])), R.id.aceptar);
        }
        qr.findViewById(R.id.nuevoContrato).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        // This contract matches subscribers in more than one company. The app first reports
        // abonadoInDifferentCompanies and then shows a picker dialog with a company spinner.
        TestSupport.addContract(add, "11111111/003", "X1234567L");
        click(waitForDialog(menu, R.string.abonadoInDifferentCompanies), R.id.aceptar);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((Spinner) picker.findViewById(R.id.spinner_comp)).setSelection(2);
        click(picker, R.id.add_contract_btn);
        waitForDialog(menu, R.string.contractOk);
        // Three stored users are expected: the main contract, 87654321/002 and the contract picked
        // from the spinner. The failed rows above added none.
        assertEquals(3, new UserDao().findAllUsers(app));
        // Added contracts are stored as secondary, so the main one is still 12345678001.
        assertEquals("12345678001", new UserDao().buscarAbonadoPorContratoPrincipal(app).getContrato());
    }

    @Test
    public void languageSpinnerStoresTheChoiceAndRestarts() {
        ((Spinner) qr.findViewById(R.id.spinner_idioma)).setSelection(0);
        // Choosing the first language is expected to store "ES" under USER_LANGUAGE and then start
        // MainActivity again.
        waitFor(() -> "ES".equals(app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getString("USER_LANGUAGE", null)));
        assertEquals("es.quaretor.ecoparquesusuarios.ui.main.MainActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void beaconAdvertisesTheSubscriberAndItsBannerLeadsToTheQrScreen() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        qr.findViewById(R.id.image_beacon).performClick();
        // While the adapter is not enabled, a click only shows bluetoothOff and starts no
        // advertising.
        click(waitForDialog(menu, R.string.bluetoothOff), R.id.aceptar);
        shadowOf(adapter).setEnabled(true);
        // Both the enabled state and multiple-advertisement support are set before the next click,
        // which then advertises.
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        qr.findViewById(R.id.image_beacon).performClick();
        // The banner belongs to MenuActivity, not to the fragment, so the same view is checked
        // across fragment changes.
        View banner = menu.findViewById(R.id.layoutIbeacon);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Clicking the banner while the QR screen is already shown must not push another
        // back-stack entry.
        int entries = menu.getSupportFragmentManager().getBackStackEntryCount();
        banner.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(entries, menu.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(1, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A second click stops the beacon: the banner hides and no advertisement is left.
        qr.findViewById(R.id.image_beacon).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        // Starts the beacon again, goes back to the map and uses the banner to open a new QR
        // screen.
        qr.findViewById(R.id.image_beacon).performClick();
        menu.getSupportFragmentManager().popBackStackImmediate();
        waitForFragment(menu, MapFragment.class);
        banner.performClick();
        // A QR screen opened later stops what an earlier one started.
        waitForFragment(menu, QrIdentifierFragment.class).requireView().findViewById(R.id.image_beacon).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        // So does a map screen opened later for what the map started.
        menu.getSupportFragmentManager().popBackStackImmediate();
        // The map's own button starts the beacon as well; opening the map again from the drawer
        // makes a new MapFragment, whose button has to stop it.
        waitForFragment(menu, MapFragment.class).requireView().findViewById(R.id.ibeaonBtn).performClick();
        assertEquals(View.VISIBLE, banner.getVisibility());
        TestSupport.openItem(menu, R.id.nav_search_ecoparc);
        MapFragment map = waitForFragment(menu, MapFragment.class);
        map.requireView().findViewById(R.id.ibeaonBtn).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }

    @Test
    public void beaconOfAShownContractItCanNotSendStaysOff() {
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setIsMultipleAdvertisementSupported(true);
        qr.findViewById(R.id.nuevoContrato).performClick();
        TestSupport.addContract(ShadowDialog.getLatestDialog(), "44444444/006", "B96123456");
        click(waitForDialog(menu, R.string.contractOk), R.id.aceptar);
        Abonado company = new UserDao().AllAbonados(app).stream().filter(a -> a.getContrato().equals("44444444006")).findFirst().get();
        menu.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, QrIdentifierFragment.newInstance(company, false)).commitNow();
        qr = TestSupport.shown(menu).requireView();
        assertEquals("B96123456*", text(R.id.dnitxt));
        qr.findViewById(R.id.image_beacon).performClick();
        assertEquals(View.GONE, menu.findViewById(R.id.layoutIbeacon).getVisibility());
        assertEquals(0, shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
    }
}
