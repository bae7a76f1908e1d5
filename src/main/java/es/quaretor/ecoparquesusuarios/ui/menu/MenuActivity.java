/*
 * Runs the signed-in user's main screen: a navigation drawer whose items either swap a fragment
 * into the main_fragment container, open the info, terms or logout dialogs, or start a share
 * sheet. onCreate reads the stored user settings into data, sets the locale and system-bar look,
 * wires the toolbar and drawer, requests a push token and picks the first fragment. MenuPresenter
 * is built with this activity as its MenuContract.View and answers through showError, goLogin,
 * cerrarSesion and desbloquearMenuLateral. The last of these reveals the restricted drawer items.
 * data and serverOff are shared between the drawer listener, the dialogs and the fragments chosen
 * from the menu.
 */
package es.quaretor.ecoparquesusuarios.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.AppControlDao;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.LocaleManager;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.NotificacionPush;
import es.quaretor.ecoparquesusuarios.repositories.api.ActuatorApi;
import es.quaretor.ecoparquesusuarios.repositories.api.DeleteTokenApi;
import es.quaretor.ecoparquesusuarios.repositories.api.NotificacionesPushApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.currentdelivery.CurrentDeliveryFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.history.DeliveryHistoryFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.map.MapFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.navigatorview.NavigatorFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.profile.ProfileFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import java.util.Map;
import java.util.Objects;

import org.altbeacon.beacon.BeaconTransmitter;

public class MenuActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MenuContract.View {

    //region PROPERTIES
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Compared with the canonical class name of the fragment in the main container, so tapping the
     * banner while the QR screen is already showing does not stack a second copy.
     */
    private static final String FRAGMENT_QR = "es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment";
    /**
     * Snapshot of the user settings taken once in onCreate; the dialogs and registerFCM read
     * USER_LANGUAGE, USER_IDABONADO, VERSION_APP and ID_APP from it, while the drawer header
     * re-reads the settings each time it opens.
     */
    private Map<String, String> data;
    private Context context;
    private MenuPresenter presenter;
    private Menu menu;
    /**
     * Begun in onCreate for the first fragment; the navigation handler replaces it with a fresh
     * transaction per item, because a committed transaction cannot be committed again.
     */
    private FragmentTransaction transaction;
    private TextView contractTxt;
    private TextView poblacionTxt;
    private View mainFragment;
    private Bundle bundle;
    /**
     * Taken from the launching intent's extras; when idEntrada is present the activity opens on
     * CurrentDeliveryFragment for that entry instead of the map or QR screen.
     */
    private String idEntrada;
    private String idEcoparque;
    private NotificacionPush notificacionPush;
    /**
     * Set to true when the drawer opens while the logout item is still hidden, then overwritten by
     * the value given to desbloquearMenuLateral; forwarded to ProfileFragment or
     * QrIdentifierFragment from the contracts item.
     */
    boolean serverOff = false;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Drawer items are looked up from menu by id when needed, most of them in
     * desbloquearMenuLateral rather than here.
     */
    private MenuItem registrarse;
    private MenuItem misContratos;
    private MenuItem entregaResiduos;
    private MenuItem dondeLoTiro;
    private MenuItem entregaActual;
    private MenuItem chat;
    private MenuItem terminos;
    private MenuItem cerrarSesion;
    private LinearLayout layoutIbeacon;
    /**
     * The transmitter the map or QR screen started, kept here beside the banner that shows it, so
     * whichever screen is shown later can stop it.
     */
    public BeaconTransmitter beaconTransmitter;
    //endregion PROPERTIES

    //region METHODS

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // System bar colours and the light-bar flags are set only on API level VANILLA_ICE_CREAM
        // and above; lower levels keep what the theme gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();

            // Status bar
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

            // Navigation bar
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.toolbarUp));

            // Iconos oscuros sobre barras de sistema claras
            View decorView = window.getDecorView();
            // Adding the light flags onto the current visibility bits keeps any flags already set
            // on the decor view.
            int flags = decorView.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            decorView.setSystemUiVisibility(flags);
        }

        // Content is laid out behind the system bars, which is why the insets listener below pads
        // the root view itself.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        data = UserSettingsHelper.getUserSettings(this);
        // Only the stored value "VA" selects Catalan and any other value selects Spanish;
        // requireNonNull throws if USER_LANGUAGE is missing. The locale is set before
        // setContentView inflates the layout.
        if (Objects.requireNonNull(data.get("USER_LANGUAGE")).equals("VA")) {
            LocaleManager.setNewLocale(this, "ca");
        } else {
            LocaleManager.setNewLocale(this, "es");
        }

        setContentView(R.layout.activity_menu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mainFragment = findViewById(R.id.main_fragment);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            idEntrada = bundle.getString("idEntrada");
            idEcoparque = bundle.getString("idEcoparque");
        }

        context = this;
        // The presenter gets this activity as its view, so its results come back through the
        // MenuContract.View methods below.
        presenter = new MenuPresenter(this, context, new DeleteTokenApi(), new NotificacionesPushApi(), new ActuatorApi());
        // Used only for the first fragment committed near the end of onCreate.
        transaction = getSupportFragmentManager().beginTransaction();

        Toolbar toolbar = findViewById(R.id.main_toolbar);

        View rootView = findViewById(android.R.id.content);

        // Top padding equals the status bar height and bottom padding the larger of navigation bar
        // and keyboard, e.g. a 48 px bar with a 300 px keyboard gives 300, keeping content above
        // the keyboard. Returning CONSUMED stops the insets from reaching child views, so they are
        // not padded a second time.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());

            int topPadding = systemBars.top;

            int bottomPadding = Math.max(systemBars.bottom, imeInsets.bottom);

            v.setPadding(v.getPaddingLeft(), topPadding, v.getPaddingRight(), bottomPadding);

            return WindowInsetsCompat.CONSUMED;
        });

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar is expected here
        // and the following calls use it unchecked.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The hamburger icon is swapped for a back arrow in onDrawerOpened and restored in
        // onDrawerClosed.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.hamburguesa);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawer = findViewById(R.id.drawer_layout);
        layoutIbeacon = findViewById(R.id.layoutIbeacon);
        navigationView = findViewById(R.id.nav_view);

        View navHeader = navigationView.getHeaderView(0);
        contractTxt = navHeader.findViewById(R.id.contrat_txt);
        poblacionTxt = navHeader.findViewById(R.id.poblacionTxt);
        // Filled once here and refreshed from fresh settings on every drawer open, so a contract
        // changed elsewhere shows up the next time the drawer opens.
        contractTxt.setText(data.get("USER_CONTRACT"));
        poblacionTxt.setText(data.get("USER_LOCATION"));
        navigationView.setNavigationItemSelectedListener(this);

        menu = navigationView.getMenu();
        registrarse = menu.findItem(R.id.nav_registrarse);
        // The registration item is always hidden on this screen.
        registrarse.setVisible(false);
        UserDao userBd = new UserDao();
        // The contracts item is made visible only when more than one abonado is stored; with zero
        // or one it keeps the menu's default visibility.
        if (userBd.AllAbonados(context).size() > 1) {
            misContratos = menu.findItem(R.id.nav_contracts);
            misContratos.setVisible(true);
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The drawer is brought to the front so it draws above the main fragment;
                // onDrawerClosed brings the fragment back to the front.
                drawerView.bringToFront();
                Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_action_back);
                drawerView.requestLayout();
                Map<String, String> userSettings = UserSettingsHelper.getUserSettings(context);
                contractTxt.setText(userSettings.get("USER_CONTRACT"));
                poblacionTxt.setText(userSettings.get("USER_LOCATION"));
                cerrarSesion = menu.findItem(R.id.nav_borrar_contratos);
                // A hidden logout item means desbloquearMenuLateral has not run yet, so each open
                // asks the presenter to check the connection and assumes the server is off until
                // that callback sets the real value. Once the item is visible, opening the drawer
                // no longer triggers the check.
                if (!cerrarSesion.isVisible()) {
                    presenter.validateConection();
                    serverOff = true;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.drawable.hamburguesa);
                mainFragment.bringToFront();
                drawerView.requestLayout();
            }
        };

        drawer.addDrawerListener(toggle);

        // Token registration is requested on every onCreate.
        registerFCM(); // Inicializamos el servicio de registro de las notificaciones Push

        // Cargamos los iconos originales del NavigationView en vez de nuestra versión cromática
        navigationView.setItemIconTintList(null);
        // The map item is marked as checked to match the map screen that is usually shown first.
        navigationView.setCheckedItem(R.id.nav_search_ecoparc);

        MenuItem user_item = menu.findItem(R.id.user);
        // The span covers the whole title, from 0 to its length, so the entire user entry takes
        // the TextAppearance style.
        SpannableString userName = new SpannableString(user_item.getTitle());
        userName.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance), 0, userName.length(), 0);
        user_item.setTitle(userName);

        // First screen: with an entry id, the current delivery for that entry; otherwise the map
        // when online and the QR screen when offline. Each goes on the back stack, which
        // onBackPressed counts.
        if (idEntrada != null) {
            transaction.replace(R.id.main_fragment, CurrentDeliveryFragment.newInstance(idEntrada, idEcoparque));
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            if (CommonHelper.validateConnection(this)) {
                transaction.replace(R.id.main_fragment, MapFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
            } else {
                transaction.replace(R.id.main_fragment, QrIdentifierFragment.newInstance(null, false));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }

        layoutIbeacon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content fragment is the one in the main container; Play services may add others.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);
                // requireNonNull throws for a fragment class without a canonical name, such as an
                // anonymous class.
                if (Objects.requireNonNull(fragment.getClass().getCanonicalName()).equals(FRAGMENT_QR)) {
                    return;
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, QrIdentifierFragment.newInstance(null, false));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Every case that opens a screen begins its own transaction and adds it to the back stack,
        // so back returns to the previous screen. Returning true at the end marks the tapped item
        // as selected.
        switch (id) {
            case R.id.nav_search_ecoparc:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, MapFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_manage:
                transaction = getSupportFragmentManager().beginTransaction();
                // The manage, maximum-quantity, planning and chat items all open NavigatorFragment
                // and differ only in the first argument and the title resource.
                transaction.replace(R.id.main_fragment, NavigatorFragment.newInstance(0, R.string.where_to_throw, "", 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_cantidad_maxima:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorFragment.newInstance(2, R.string.cantidadmaximapermitida, "", 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_planificacion_ecoparques:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorFragment.newInstance(1, R.string.planificacionecoparquemovil, "", 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_search_list:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, DeliveryHistoryFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_actual_delivery:
                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                // Unlike the start from an intent, this passes null ids to
                // CurrentDeliveryFragment.
                transaction1.replace(R.id.main_fragment, CurrentDeliveryFragment.newInstance(null, null));
                transaction1.addToBackStack(null);
                transaction1.commit();
                break;
            case R.id.nav_contracts:
                UserDao userBd = new UserDao();
                // The abonado count is checked again at tap time: with more than one the profile
                // list opens, otherwise the QR screen, and both receive the current serverOff.
                if (userBd.AllAbonados(context).size() > 1) {
                    transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment, ProfileFragment.newInstance(serverOff));
                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
                    transaction3.replace(R.id.main_fragment, QrIdentifierFragment.newInstance(null, serverOff));
                    transaction3.addToBackStack(null);
                    transaction3.commit();
                }
                break;
            case R.id.nav_contact:
                final Dialog dialog = new Dialog(context);
                // The dialog cannot be cancelled with back or an outside touch; only the cancel
                // button dismisses it.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_info);

                Button dialogButton = dialog.findViewById(R.id.cancel);
                TextView contact = dialog.findViewById(R.id.contact);
                TextView privacy = dialog.findViewById(R.id.privacy);
                TextView discount = dialog.findViewById(R.id.discount);
                TextView about = dialog.findViewById(R.id.about);
                contact.setTextColor(getResources().getColor(R.color.black));
                privacy.setTextColor(getResources().getColor(R.color.black));
                discount.setTextColor(getResources().getColor(R.color.black));
                about.setTextColor(getResources().getColor(R.color.black));
                contact.setTextSize(18);
                privacy.setTextSize(18);
                discount.setTextSize(18);
                about.setTextSize(18);

                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String urlContact;
                        // Only the exact value "ES" gives the Spanish page; any other value, "VA"
                        // included, gives the Valencian one. The same rule picks the link in the
                        // three handlers below.
                        if (data.get("USER_LANGUAGE").equals("ES")) {
                            urlContact = "https://reciclaje.example/es/entidad/contacto";
                        } else {
                            urlContact = "https://reciclaje.example/va/entitat/contacte";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlContact));
                        startActivity(i);
                    }
                });

                privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String urlPrivacity;
                        if (data.get("USER_LANGUAGE").equals("ES")) {
                            urlPrivacity = "https://reciclaje.example/es/entidad/politica-privacidad";
                        } else {
                            urlPrivacity = "https://reciclaje.example/va/entitat/politica-privacitat";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPrivacity));
                        startActivity(i);
                    }
                });
                discount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String urlDiscount;
                        if (data.get("USER_LANGUAGE").equals("ES")) {
                            urlDiscount = "https://reciclaje.example/es/app-movil/preguntas-frecuentes-descuento-tamer";
                        } else {
                            urlDiscount = "https://reciclaje.example/va/app-movil/preguntes-frequents-descompte-taxa-tamer";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlDiscount));
                        startActivity(i);
                    }
                });

                about.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String urlAbout;
                        if (data.get("USER_LANGUAGE").equals("ES")) {
                            urlAbout = "https://reciclaje.example/es/app-movil/informacion";
                        } else {
                            urlAbout = "https://reciclaje.example/va/app-movil/informacio";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAbout));
                        startActivity(i);
                    }
                });

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // create builds the dialog before show displays it; the same pair ends each dialog
                // in this class.
                dialog.create();
                dialog.show();
                break;
            case R.id.nav_shared:
                // Opens the system share chooser with the app link as plain text and a localised
                // chooser title.
                ShareCompat.IntentBuilder
                        .from(this)
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.textoCompartir))
                        .setText("https://reciclaje.example/app-movil/")
                        .startChooser();
                break;
            case R.id.nav_borrar_contratos:
                // This dialog can be cancelled, unlike the contact dialog.
                final Dialog dialog1 = new Dialog(context);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog1.setContentView(R.layout.dialog_exit_app);
                TextView dialogTxt = dialog1.findViewById(R.id.dialogTxt);
                Button dialogButtonAceptar = dialog1.findViewById(R.id.aceptar);
                Button dialogButtonCancel = dialog1.findViewById(R.id.cancel);
                dialogTxt.setText(context.getResources().getString(R.string.closeSession));
                dialogButtonAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting clears the stored presentation-dialog flag and asks the
                        // presenter to delete the push token for the stored abonado id.
                        UserSettingsHelper.savedialogPresentacion(context, false);
                        presenter.deleteToken(data.get("USER_IDABONADO"));
                    }
                });

                dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                    }
                });
                dialog1.create();
                dialog1.show();
                break;
            case R.id.nav_terminos:
                final Dialog dialog2 = new Dialog(context);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog2.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog2.setContentView(R.layout.dialog_terminos);
                TextView terminosTxt = dialog2.findViewById(R.id.terminosTxt);
                CheckBox checkBox = dialog2.findViewById(R.id.aceptarCheck);
                Button aceptarBtn = dialog2.findViewById(R.id.aceptarBtn);
                TextView version = dialog2.findViewById(R.id.versionTxt);
                // Shows the stored app version prefixed with "v", e.g. 2.3 becomes "v2.3".
                version.setText("v" + data.get("VERSION_APP"));
                terminosTxt.setText(Html.fromHtml(getString(R.string.terminosTxt)));
                // The terms are HTML from a string resource; the scrolling movement method lets
                // the long text scroll inside the TextView.
                terminosTxt.setMovementMethod(new ScrollingMovementMethod());
                // The acceptance checkbox is hidden, so the button only closes the dialog.
                checkBox.setVisibility(View.GONE);
                aceptarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog2.cancel();
                    }
                });
                dialog2.create();
                dialog2.show();
                break;
            case R.id.nav_chat:
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.main_fragment, NavigatorFragment.newInstance(3, R.string.bot_title, "", 0, ""));
                transaction2.addToBackStack(null);
                transaction2.commit();
                break;
            case R.id.nav_cerrar_aplicacion:
                // Last case, so no break is needed; the drawer is still closed below.
                CommonHelper.closeApp(this);
        }
        // Reached after every item, including dialog and share items, so the drawer never stays
        // open behind them.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner goes with this activity, and so does the advertising it shows.
        if (beaconTransmitter != null) {
            beaconTransmitter.stopAdvertising();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With more than one back-stack entry, back pops to the previous screen; with one (the
        // screen added in onCreate) the app is closed instead of leaving an empty container. E.g.
        // map, then history: back returns to the map, a second back closes the app. The map item
        // is checked on every back press, whatever screen is revealed.
        int fragmentCount = getSupportFragmentManager().getBackStackEntryCount();
        navigationView.setCheckedItem(R.id.nav_search_ecoparc);
        if (fragmentCount > 1) {
            super.onBackPressed();
        } else {
            CommonHelper.closeApp(this);
        }
    }

    /**
     * Only when Play services is available, the token is fetched asynchronously. A failed fetch or
     * no connection shows the conectionOut error; otherwise the token is wrapped with ID_APP and
     * USER_IDABONADO from data and sent through the presenter.
     */
    public void registerFCM(){
        if (checkPlayServices()) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                showError(R.string.conectionOut);
                                return;
                            }
                            String token = task.getResult();
                            if (CommonHelper.validateConnection(context)) {
                                notificacionPush = new NotificacionPush(token,data.get("ID_APP"),data.get("USER_IDABONADO"),2);
                                presenter.sendToken(notificacionPush);
                            } else {
                                showError(R.string.conectionOut);
                            }
                        }
                    });
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this);
        // On a user-resolvable error the Play services dialog is shown; otherwise the activity
        // finishes. Both paths return false, so registerFCM skips the token.
        if (result != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(result)) {
                apiAvailability.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void showError(int id) {
        // Shows the string resource id in a dialog that cannot be cancelled; only the accept
        // button dismisses it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);
        TextView dialogTxt = dialog.findViewById(R.id.dialogTxt);
        Button dialogButton = dialog.findViewById(R.id.aceptar);
        dialogTxt.setText(id);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void goLogin() {
        Intent intent = new Intent(this, MainActivity.class);
        // Finishing first takes this activity off the back stack, so back from the login screen
        // does not return here.
        this.finish();
        startActivity(intent);
    }

    @Override
    public void cerrarSesion() {
        // Empties the user and app-control tables, resets the locale to "ca", deletes the stored
        // settings and finishes the activity; it does not start the login screen itself.
        UserDao userBd = new UserDao();
        AppControlDao appBd = new AppControlDao();
        userBd.truncateTable(this);
        appBd.truncateTable(this);

        LocaleManager.setNewLocale(this, "ca");
        UserSettingsHelper.deleteUserSettings(this);
        this.finish();

    }

    @Override
    public void desbloquearMenuLateral(boolean isServerOff) {
        // Keeps the server flag from the presenter and makes the history, current delivery,
        // manage, terms and logout items visible. The now visible logout item also stops the
        // drawer from re-checking the connection on open.
        serverOff = isServerOff;
        entregaResiduos = menu.findItem(R.id.nav_search_list);
        entregaActual = menu.findItem(R.id.nav_actual_delivery);
        dondeLoTiro = menu.findItem(R.id.nav_manage);
        chat = menu.findItem(R.id.nav_chat);
        terminos = menu.findItem(R.id.nav_terminos);
        cerrarSesion = menu.findItem(R.id.nav_borrar_contratos);
        entregaResiduos.setVisible(true);
        entregaActual.setVisible(true);
        dondeLoTiro.setVisible(true);
        terminos.setVisible(true);
        cerrarSesion.setVisible(true);
    }
//endregion METHODS
}
