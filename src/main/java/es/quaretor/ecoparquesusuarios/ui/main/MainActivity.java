/*
 * Hosts the pre-login screen: a drawer menu beside one fragment container whose content the drawer
 * choices swap. onCreate loads the stored user settings and applies the matching locale. It then
 * sets up the toolbar, drawer, insets and header, and starts on the splash fragment.
 * onNavigationItemSelected replaces the container fragment and keeps it on the back stack, or
 * opens a share chooser, or shows the contact or terms dialog, then closes the drawer. The
 * settings map read in onCreate is shared with the dialog link handlers. onBackPressed picks
 * between normal back navigation and closing the app by the class of the fragment now shown.
 */
package es.quaretor.ecoparquesusuarios.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.LocaleManager;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin.NavigatorPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.login.LoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.mapprelogin.MapPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.splash.SplashFragment;

import java.util.Map;
import java.util.Objects;

/**
 * Main activity implement the navigation bound view and the main fragment changer depending on the user's navigation choice.
 */

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Settings snapshot read once in onCreate. The link handlers read USER_LANGUAGE from it, so a
     * language saved afterwards isn't seen here until the activity is created again.
     */
    private Map<String, String> data;
    private DrawerLayout drawer;
    private ConstraintLayout headerMain;
    private ConstraintLayout headerMenu;
    /**
     * Container view for the swapped fragments; the drawer close callback brings it back to the
     * front.
     */
    private View mainFragment;
    private Menu menu;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // === Status bar ===
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
            window.setNavigationBarColor(ContextCompat.getColor(this, R.color.toolbarUp));

            // Dark icons on the status and navigation bars
            View decorView = window.getDecorView();
            // Ors the light-bar flags into the existing visibility bits so the other flags already
            // set are kept.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        data = UserSettingsHelper.getUserSettings(this);

        // requireNonNull throws if the settings map has no USER_LANGUAGE key. An empty value is a
        // first run: "VA" is saved and the "ca" locale used. Otherwise "VA" maps to "ca" and any
        // other stored value, such as "ES", maps to "es". On first run the data map still holds ""
        // afterwards, so the dialog links in this session take their non-"ES" branch.
        if (Objects.requireNonNull(data.get("USER_LANGUAGE")).equals("")){
            UserSettingsHelper.saveLanguage(this, "VA");
            LocaleManager.setNewLocale(this, "ca");
        }else{
            if (Objects.requireNonNull(data.get("USER_LANGUAGE")).equals("VA"))
                LocaleManager.setNewLocale(this, "ca");
            else
                LocaleManager.setNewLocale(this, "es");
        }

        // Follows the locale step, so any locale change it makes is in place when the layout
        // inflates.
        setContentView(R.layout.activity_main);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainFragment = findViewById(R.id.main_fragment);

        Toolbar toolbar = findViewById(R.id.main_toolbar);

        final View root = findViewById(android.R.id.content);
        // Pads the content root by the system bars. The bottom uses the larger of the navigation
        // bar and the keyboard, so with a 48 px bar and a 300 px keyboard the padding is 300 and
        // content stays above the keyboard. Returning CONSUMED stops the insets from reaching
        // child views, so they don't pad again.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            Insets ime  = insets.getInsets(WindowInsetsCompat.Type.ime());
            int top = bars.top;
            int bottom = Math.max(bars.bottom, ime.bottom);
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        setSupportActionBar(toolbar);

        // Enable the Up button
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The hamburger icon stands in as the Up indicator; the drawer callbacks below swap it
        // with a back arrow as the drawer opens and closes.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.hamburguesa);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The header holds two alternative layouts; only the main one is visible before login.
        View hView = navigationView.getHeaderView(0);
        headerMain = hView.findViewById(R.id.header_main);
        headerMenu = hView.findViewById(R.id.header_menu);
        headerMain.setVisibility(View.VISIBLE);
        headerMenu.setVisibility(View.GONE);

        navigationView.setNavigationItemSelectedListener(this);
        menu = navigationView.getMenu();

        menu.findItem(R.id.nav_actual_delivery);
        // The user entry stays hidden on this pre-login menu.
        menu.findItem(R.id.user).setVisible(false);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Raises the drawer above the fragment container in drawing order, then re-lays it
                // out so the new order takes effect.
                drawerView.bringToFront();
                Objects
                        .requireNonNull(getSupportActionBar())
                        .setHomeAsUpIndicator(R.drawable.ic_action_back);
                drawerView.requestLayout();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                Objects
                        .requireNonNull(getSupportActionBar())
                        .setHomeAsUpIndicator(R.drawable.hamburguesa);
                // Returns the fragment container to the top once the drawer is closed, undoing the
                // bringToFront done on open.
                mainFragment.bringToFront();
                drawerView.requestLayout();
            }
        };

        drawer.addDrawerListener(toggle);
        // A null tint list shows the menu icons in their own colours instead of a single tint.
        navigationView.setItemIconTintList(null);

        // Set default.
        navigationView.setCheckedItem(R.id.nav_search_ecoparc);
        // Styles the hidden user entry's title by spanning the TextAppearance style over its whole
        // length, from 0 to the title's length.
        MenuItem mi = menu.findItem(R.id.user);
        SpannableString s = new SpannableString(mi.getTitle());
        s.setSpan(new TextAppearanceSpan(this, R.style.TextAppearance), 0, s.length(), 0);
        mi.setTitle(s);

        // The splash fragment is not added to the back stack, so back from it goes straight to
        // onBackPressed's close branch.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, SplashFragment.newInstance());
        transaction.commit();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        final Dialog dialog;
        FragmentTransaction transaction;
        // Fragment cases replace the container and add the change to the back stack, so back
        // returns to the previous screen. The share and dialog cases leave the container as it is.
        switch (item.getItemId()) {
            case R.id.nav_search_ecoparc:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, MapPreLoginFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_cantidad_maxima:
                transaction = getSupportFragmentManager().beginTransaction();
                // The NavigatorPreLoginFragment cases differ only in the leading integer (0 to 3)
                // and the title resource passed to newInstance.
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(2, "", R.string.cantidadmaximapermitida, 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_planificacion_ecoparques:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(3, "", R.string.planificacionecoparquemovil, 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.nav_chat:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(1, "", R.string.bot_title, 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.nav_shared:
                // Opens the system share sheet with the app page link as plain text; nothing in
                // this activity changes.
                ShareCompat
                        .IntentBuilder.from(this)
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.textoCompartir))
                        .setText("https://portal.example/app-movil/")
                        .startChooser();
                break;
            case R.id.nav_registrarse:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, LoginFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.nav_manage:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(0, "", R.string.where_to_throw, 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.nav_contact:
                dialog = new Dialog(this);
                // Not cancelable, so a back press or outside tap leaves it open and only the
                // cancel button dismisses it.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_info);
                Button cancel = dialog.findViewById(R.id.cancel);

                TextView contact = dialog.findViewById(R.id.contact);
                TextView privacy = dialog.findViewById(R.id.privacy);
                TextView discount = dialog.findViewById(R.id.discount);
                TextView info = dialog.findViewById(R.id.about);


                contact.setTextColor(getResources().getColor(R.color.black));
                privacy.setTextColor(getResources().getColor(R.color.black));
                discount.setTextColor(getResources().getColor(R.color.black));
                info.setTextColor(getResources().getColor(R.color.black));

                contact.setTextSize(18);
                privacy.setTextSize(18);
                discount.setTextSize(18);
                info.setTextSize(18);

                contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        // Only a stored value of exactly "ES" picks the Spanish page; anything
                        // else, including the "" left after a first run, opens the Valencian page.
                        if (data.get("USER_LANGUAGE").equals("ES")){
                            url = "https://portal.example/es/entidad/contacto";
                        }else{
                            url = "https://portal.example/va/entitat/contacte";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    }
                });
                privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        if (data.get("USER_LANGUAGE").equals("ES")){
                            url = "https://portal.example/es/entidad/politica-privacidad";
                        }else{
                            url = "https://portal.example/va/entitat/politica-privacitat";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                discount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        if (data.get("USER_LANGUAGE").equals("ES")){
                            url = "https://portal.example/es/app/preguntas-frecuentes-descuento-tamer";
                        }else{
                            url = "https://portal.example/va/app/preguntes-frequents-descompte-taxa-tamer";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "";
                        if (data.get("USER_LANGUAGE").equals("ES")){
                            url = "https://portal.example/es/app/informacion";
                        }else{
                            url = "https://portal.example/va/app/informacio";
                        }
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.create();
                dialog.show();
                break;

            case R.id.nav_terminos:
                dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_terminos);
                TextView terminos_txt = dialog.findViewById(R.id.terminosTxt);
                CheckBox aceptarCheck = dialog.findViewById(R.id.aceptarCheck);
                Button aceptarBtn = dialog.findViewById(R.id.aceptarBtn);
                TextView versionTxt = dialog.findViewById(R.id.versionTxt);

                // String concatenation turns a missing VERSION_APP into the text "vnull" rather
                // than throwing.
                versionTxt.setText("v" + data.get("VERSION_APP"));

                //noinspection deprecation
                terminos_txt.setText(Html.fromHtml(getString(R.string.terminosTxt)));

                // Lets the TextView scroll its own long text inside the dialog.
                terminos_txt.setMovementMethod(new ScrollingMovementMethod());
                // The accept checkbox is hidden, so here the dialog only shows the terms and its
                // button simply closes it.
                aceptarCheck.setVisibility(View.GONE);

                aceptarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

                dialog.create();
                dialog.show();
                break;
        }

        // Runs after every case, including those that open a dialog or the share sheet, so the
        // drawer never stays open behind them.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected one in the navigation view.
        return true;
    }

    @Override
    public void onBackPressed() {
        // requireNonNull throws if the container holds no fragment. The match is on the simple
        // class name string, so renaming either fragment class changes which branch runs.
        String name = Objects.requireNonNull(getSupportFragmentManager().findFragmentById(R.id.main_fragment)).getClass().getSimpleName();

        // Only these two fragments go through normal back handling, which pops the back stack. The
        // map, splash and any other fragment hand off to CommonHelper.closeApp, even when the map
        // was put on the back stack.
        if (name.equals("NavigatorPreLoginFragment") || name.equals("LoginFragment")){
            super.onBackPressed();
        }else{
            CommonHelper.closeApp(this);
        }
    }
}
