/*
 * A Robolectric test that walks one flow through the menu against the backend TestSupport starts.
 * It logs in with one contract, adds a second from the profile screen, opens the contracts list
 * from the drawer, makes the second contract the main one from its QR screen, and then deletes the
 * first. Each step depends on the database and preferences left by the step before, so the steps
 * cannot be reordered. row() finds a list row by the contract number it shows.
 */
package es.quaretor.ecoparquesusuarios;

import static es.quaretor.ecoparquesusuarios.TestSupport.click;
import static es.quaretor.ecoparquesusuarios.TestSupport.menuAfterLogIn;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitFor;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForDialog;
import static es.quaretor.ecoparquesusuarios.TestSupport.waitForFragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.suke.widget.SwitchButton;

import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.profile.ProfileFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The contracts list, adding a contract from it, and the main contract. */
@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks only at rows currently attached to the RecyclerView, so the wanted row must be laid
     * out. It throws AssertionError if no row shows the number.
     */
    private static View row(RecyclerView list, String contract) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (contract.equals(((android.widget.TextView) row.findViewById(R.id.item_contract_number)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + contract);
    }

    @Test
    public void listAddsShowsSwitchesTheMainContractAndDeletes() throws Exception {
        TestSupport.startBackend();
        // A contract typed with a slash, "12345678/001", is displayed as "12345678001", and that
        // digits-only form is what row() is later given.
        MenuActivity first = menuAfterLogIn("12345678/001", "12345678Z");
        first.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, ProfileFragment.newInstance(false)).commitNow();
        first.findViewById(R.id.profile_add_contract_btn).performClick();
        // The add-contract button opens a dialog, which is the most recent one at this point.
        Dialog add = ShadowDialog.getLatestDialog();
        // With the camera allowed, scanning the bill opens the camera at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        add.findViewById(R.id.scanBtn).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(app).getNextStartedActivity().getAction());
        TestSupport.addContract(add, "87654321/002", "12345678Z");
        // The success dialog must be accepted before the next step.
        click(waitForDialog(first, R.string.contractOk2), R.id.aceptar);

        // A fresh MenuActivity builds its drawer from what is now stored, so the contracts item is
        // asserted visible before it is used.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        NavigationView drawer = menu.findViewById(R.id.nav_view);
        assertTrue(drawer.getMenu().findItem(R.id.nav_contracts).isVisible());
        drawer.getMenu().performIdentifierAction(R.id.nav_contracts, 0);
        RecyclerView list = waitForFragment(menu, ProfileFragment.class).requireView().findViewById(R.id.contracts_recicler_view);
        // Both stored contracts must have rows before row() can find them.
        waitFor(() -> list.getChildCount() == 2);
        // The check icon marks the main contract, which is still the first one here.
        assertEquals(View.VISIBLE, row(list, "12345678001").findViewById(R.id.imageCheck).getVisibility());
        TestSupport.assertText("Local", row(list, "87654321002").findViewById(R.id.item_alias));
        row(list, "87654321002").findViewById(R.id.contract_layout).performClick();

        View qr = waitForFragment(menu, QrIdentifierFragment.class).requireView();
        TestSupport.assertText("87654321002", qr.findViewById(R.id.contratotxt));
        SwitchButton main = qr.findViewById(R.id.switch_button);
        assertFalse(main.isChecked());
        main.setChecked(true);
        // Cancelling the confirmation turns the switch back off, so the main contract stays the
        // same.
        click(waitForDialog(menu, R.string.contratoPrincipal), R.id.cancel);
        assertFalse(main.isChecked());
        main.setChecked(true);
        click(waitForDialog(menu, R.string.contratoPrincipal), R.id.aceptar);
        // Accepting updates both the database and the USER_CONTRACT preference, and both are
        // checked.
        assertEquals("87654321002", new UserDao().buscarAbonadoPorContratoPrincipal(app).getContrato());
        assertEquals("87654321002", UserSettingsHelper.getUserSettings(app).get("USER_CONTRACT"));

        // Going back reopens the list, now bound with the new main contract.
        menu.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView again = waitForFragment(menu, ProfileFragment.class).requireView().findViewById(R.id.contracts_recicler_view);
        waitFor(() -> again.getChildCount() == 2);
        // A row view that showed the main contract, bound again to another one, shows only its
        // delete icon.
        RecyclerView.Adapter adapter = again.getAdapter();
        // One holder is bound to position 1 and then to position 0. If the check icon's visibility
        // were not reset on every bind, it would carry over from the first bind.
        RecyclerView.ViewHolder recycled = adapter.createViewHolder(again, 0);
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(recycled, 0);
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.imageCheck).getVisibility());
        // Deleting asks for confirmation, and the latest dialog is that prompt.
        row(again, "12345678001").findViewById(R.id.imageDelete).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.aceptar);
        waitFor(() -> again.getChildCount() == 1);
        // Only the added contract remains stored after the delete.
        assertEquals(1, new UserDao().findAllUsers(app));
    }
}
