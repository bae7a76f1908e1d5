/*
 * Runs the splash screen by building a SplashPresenter once the view exists, fixing the app name,
 * platform and version, and then checking permissions. The permission dialog's Skip button, the
 * system permission result and the already-granted case all end in the same choice: validate the
 * version online when a connection is available, otherwise against locally stored data. The
 * presenter answers through navigateToMap, navigateToMenu or showError. These replace this
 * fragment with the map, start the menu activity, or show an error dialog that blocks the screen.
 * Each of the three returns at once if the fragment is not attached, so a callback arriving then
 * does nothing.
 */
package es.quaretor.ecoparquesusuarios.ui.main.splash;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.repositories.api.AppValidationApi;
import es.quaretor.ecoparquesusuarios.repositories.api.AuthApi;
import es.quaretor.ecoparquesusuarios.ui.main.mapprelogin.MapPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import java.util.Objects;

public class SplashFragment extends Fragment implements SplashContract.View {

    private SplashPresenter presenter;
    /**
     * appName, operativeSystem and version are set in onViewCreated before checkPermission runs,
     * so the dialog button handlers can pass them to the presenter.
     */
    private String operativeSystem;
    private String version;
    private String appName;

    public static SplashFragment newInstance() {
        return new SplashFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter has to exist before checkPermission below, because its granted branch and
        // its Skip button call the presenter directly.
        presenter = new SplashPresenter(new AppValidationApi(), new AuthApi(), this, requireContext());

        appName = "SIRECO Usuarios";
        operativeSystem = "ANDROID";
        // version is read once here, while onRequestPermissionsResult reads the version again
        // instead of using this field.
        version = CommonHelper.getAppVersion(requireContext());
        checkPermission();
    }


    /**
     * Hides the host activity's toolbar and locks its drawer closed while the splash is shown; the
     * drawer is locked only when the toolbar is found.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Reached after the Continue button's permission request. The grant results are not read:
     * whatever the user answered, startup goes on to version validation, online if a connection is
     * available and offline otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (CommonHelper.validateConnection(requireContext())) {
            presenter.validateAppVersion(appName, operativeSystem, CommonHelper.getAppVersion(requireContext()));
        } else {
            presenter.validateAppVersionOffline(requireContext(), appName, operativeSystem, CommonHelper.getAppVersion(requireContext()));
        }
    }

    @Override
    public void checkPermission() {
        // The dialog appears if any of fine location, coarse location or Bluetooth advertise is
        // not granted; if all three are granted, validation starts immediately.
        if (ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(requireContext(), android.Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext());
            // The explanation comes from an HTML string resource, rendered into a centred TextView
            // that serves as the dialog's custom view.
            TextView showIssue = new TextView(requireContext());
            showIssue.setText(Html.fromHtml(getString(R.string.textPermissionLocation)));
            showIssue.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            showIssue.setPadding(20, 20, 20, 20);
            showIssue.setTextSize(15);

            // The dialog is not cancelable, so it closes only through one of its two buttons, and
            // both buttons lead on toward validation.
            builder.setCancelable(false);
            builder.setTitle(R.string.labelPermissionLocation);
            builder.setView(showIssue);
            builder.setIcon(R.drawable.ecoparque_fijo);
            builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The click can arrive after the fragment has been detached, and
                    // requestPermissions needs an attached fragment, so the request is made only
                    // while it is added and has a context.
                    if (isAdded() && getContext() != null) {
                        // From API level 33 (TIRAMISU) the notification permission is also
                        // requested, and earlier levels get only the three checked above. Request
                        // code 1 is never compared in onRequestPermissionsResult.
                        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.POST_NOTIFICATIONS} : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_ADVERTISE};
                        requestPermissions(permissions, 1);

                    }

                }
            });
            // Skipping requests nothing and goes straight to version validation with the stored
            // name, platform and version.
            builder.setNegativeButton(R.string.saltar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (CommonHelper.validateConnection(requireContext())) {
                        presenter.validateAppVersion(appName, operativeSystem, version);
                    } else {
                        presenter.validateAppVersionOffline(requireContext(), appName, operativeSystem, version);
                    }
                }
            });
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
            // AlertDialog creates its buttons only when it is shown, so the positive button's
            // colour can be set only after show().
            dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_base));
        } else {
            if (CommonHelper.validateConnection(requireContext())) {
                presenter.validateAppVersion(appName, operativeSystem, version);
            } else {
                presenter.validateAppVersionOffline(requireContext(), appName, operativeSystem, version);
            }
        }
    }

    /**
     * typeError 0 closes the host activity. typeError 1 closes it and opens the store listing
     * built from the app's package name. Any other value leaves the dialog open, because it is not
     * cancelable and its button then does nothing.
     */
    @Override
    public void showError(int errorMessage, int typeError) {

        if (!isAdded()) {
            return;
        }
        // A plain Dialog with no title and a transparent window background, so only the
        // dialog_error layout is drawn.
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        TextView title = dialog.findViewById(R.id.dialogTxt);
        Button accept = dialog.findViewById(R.id.aceptar);

        title.setText(errorMessage);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeError == 0) {
                    dialog.cancel();
                    requireActivity().finish();
                }
                if (typeError == 1) {
                    dialog.cancel();
                    final String appPackageName = requireActivity().getPackageName();
                    try {
                        getActivity().finish();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appPackageName))));
                    } catch (ActivityNotFoundException anfe) {
                        getActivity().finish();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", appPackageName))));
                    }
                }

            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void navigateToMap() {
        // requireActivity throws when the fragment is not attached, so the guard returns early
        // instead of letting that exception escape.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // Puts a new MapPreLoginFragment in the main_fragment container in place of its current
        // content.
        transaction.replace(R.id.main_fragment, MapPreLoginFragment.newInstance());
        transaction.commit();
    }


    @Override
    public void navigateToMenu() {
        // Finishes the host activity before starting MenuActivity, so pressing back from the menu
        // does not return to the splash.
        if (isAdded()) {
            Intent intent = new Intent(requireContext(), MenuActivity.class);
            requireActivity().finish();
            startActivity(intent);
        }
    }
}
