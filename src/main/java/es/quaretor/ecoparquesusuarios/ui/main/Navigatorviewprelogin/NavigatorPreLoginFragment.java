/*
 * Shows one of several web pages, chosen by an integer index passed in the fragment arguments.
 * Index 0 opens an external app with the language and the stored GPS position. Index 1 loads a
 * language-specific chatbot page in the embedded WebView. Indexes 2 to 4 ask the presenter for a
 * named configuration, and the presenter answers through fillUrl or showError. For index 4 with
 * park type 1 or 4, fillUrl reveals a planning button. That button switches the index to 3 and
 * loads either the planning URL from the arguments or the "webplanificaciones" configuration.
 */
package es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.repositories.api.ConfiguracionesApi;

import java.util.Map;
import java.util.Objects;

public class NavigatorPreLoginFragment extends Fragment implements NavigatorLoginPresenterContract.View  {

    /**
     * Argument keys written by newInstance and read back in onViewCreated, so both must use the
     * same key for a value to arrive.
     */
    private static String ARG_PARAM1 = "indexUrl";
    private static String ARG_PARAM2 = "idEcoparque";
    private static String ARG_PARAM3 = "textToolbar";
    private static String ARG_PARAM4 = "tipoEcoparque";
    private static String ARG_PARAM5 = "urlPlanificacion";

    private NavigatorPreLoginPresenter presenter;

    /**
     * User settings; the "USER_LANGUAGE" entry fills the first placeholder of every URL built
     * here.
     */
    private Map<String, String> data;
    private String idEcoparque;
    private String urlPlanificacion;
    /**
     * Selects the page; the button handler overwrites it with 3, which stops fillUrl from showing
     * the button again.
     */
    private int indexUrl;
    /**
     * A string resource id, passed to Toolbar.setTitle(int).
     */
    private int textToolbar;
    private int tipoEcoparque;
    private WebView webView;
    private Button btnTag;
    private Bundle bundle;

    private ConstraintLayout constraintLayout;

    public NavigatorPreLoginFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the values as arguments, so the framework can recreate the fragment through the empty
     * constructor with the same values.
     */
    public static NavigatorPreLoginFragment newInstance(int index, String idecoparque, int toolbar, int tipoEcoparque, String urlPlanificacion) {
        NavigatorPreLoginFragment fragment = new NavigatorPreLoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, index);
        args.putString(ARG_PARAM2, idecoparque);
        args.putInt(ARG_PARAM3, toolbar);
        args.putInt(ARG_PARAM4, tipoEcoparque);
        args.putString(ARG_PARAM5, urlPlanificacion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigator_pre_login, container, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "ApplySharedPref"})
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.webView);
        btnTag = view.findViewById(R.id.btn_ver_planificacion);
        constraintLayout = view.findViewById(R.id.frameLayout);

        // Must be read before the switch below, which looks up USER_LANGUAGE.
        data = UserSettingsHelper.getUserSettings(requireContext());

        // Passing this fragment as the view routes configuration results back to fillUrl or
        // showError.
        presenter = new NavigatorPreLoginPresenter(new ConfiguracionesApi(), this);

        //recojo datos de la llamada al fragment
        bundle = getArguments();
        // Without arguments the fields keep their defaults, so indexUrl 0 selects the
        // external-browser case.
        if (bundle != null) {
            indexUrl = bundle.getInt(NavigatorPreLoginFragment.ARG_PARAM1);
            idEcoparque = bundle.getString(NavigatorPreLoginFragment.ARG_PARAM2);
            textToolbar = bundle.getInt(NavigatorPreLoginFragment.ARG_PARAM3);
            tipoEcoparque = bundle.getInt(NavigatorPreLoginFragment.ARG_PARAM4);
            urlPlanificacion = bundle.getString(NavigatorPreLoginFragment.ARG_PARAM5);
        }

        // Stays hidden until fillUrl decides the park type qualifies.
        btnTag.setVisibility(View.GONE);
        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                indexUrl = 3;

                // Type 4 parks have their planning URL passed in directly; every other type
                // fetches it as a configuration.
                if (tipoEcoparque == 4){
                    createWebview(urlPlanificacion);
                }
                else {
                    presenter.getConfiguracion("webplanificaciones");
                }
                btnTag.setVisibility(View.GONE);
            }
        });

        // There is no default branch, so any other index leaves the WebView empty.
        switch (indexUrl) {
            case 0://SOLICITUD RECOGIDA VOLUMINOSOS
                // When no position is stored, latLng is null and the lat and long parameters are
                // sent empty; the c parameter is always empty.
                LatLng latLng = UserSettingsHelper.getGPSPosition(requireContext());
                String url;
                if(latLng != null) {
                    url = String.format("https://recogida.example?lang=%s&lat=%s&long=%s&c=%s", data.get("USER_LANGUAGE"),
                            latLng.latitude, latLng.longitude, "");
                }
                else {
                    url = String.format("https://recogida.example?lang=%s&lat=%s&long=%s&c=%s", data.get("USER_LANGUAGE"),
                            "", "", "");
                }
                // ACTION_VIEW hands the URL to another app, so this page never appears in the
                // embedded WebView.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case 1://WEB CHATBOT
                String urlSirec = "";
                // Any language other than "ES" gets the VA variant.
                if(data.get("USER_LANGUAGE").equals("ES")){
                    urlSirec = "https://chatbot.example/?language=ES";
                }
                else {
                    urlSirec = "https://chatbot.example/?language=VA";
                }
                createWebview(urlSirec);
                break;
            case 2://CANTIDADES EN FORMATO PDF
                // The result arrives later through fillUrl or showError.
                presenter.getConfiguracion("cantidadespdf");
                break;
            case 3://PLANIFICACION EN LA WEB
                presenter.getConfiguracion("webplanificaciones");
                break;
            case 4://WEB CANTIDADES MAXIMAS
                presenter.getConfiguracion("webcantidadesmaximas");
                break;
        }
    }

    /**
     * The toolbar belongs to the activity, so the title is set only once the activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            toolbar.setTitle(textToolbar);
        }
    }

    /**
     * error is a string resource id. The dialog is not cancelable, so only the accept button
     * closes it; the transparent window background lets the layout's own background show.
     */
    public void showError(int error) {
        // The callback may arrive after the user left the screen, when requireContext would throw.
        if (!isAdded()) {
            return;
        }
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);
        TextView dialogText = dialog.findViewById(R.id.dialogTxt);
        Button aceptar = dialog.findViewById(R.id.aceptar);
        dialogText.setText(error);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Called by the presenter on HTTP 200 with a non-null value; it does nothing if the WebView or
     * settings are not set yet. With a park id the template gets language, id and type, so a
     * template "%s/%s/%s" with "ES", "12" and type 1 gives "ES/12/1". Without an id only the
     * language is supplied, so such templates may hold a single placeholder.
     */
    public void fillUrl(String urlAll){
        if (urlAll != null && data != null && webView != null) {
            String url;
            if (!idEcoparque.isEmpty()) {
                url = String.format(urlAll, data.get("USER_LANGUAGE"), idEcoparque, tipoEcoparque);

                //Validamos el tipo de ecoparque para mostrar el botón de planificación.
                if (indexUrl == 4) {
                    // Only park types 1 and 4 get the planning button, and only on the
                    // maximum-quantities page.
                    if (tipoEcoparque == 1 || tipoEcoparque == 4) {
                        btnTag.setVisibility(View.VISIBLE);
                    }
                }
            }
            else {
                url = String.format(urlAll, data.get("USER_LANGUAGE"));
            }

            // Passing true also clears disk-cached files, so the configured page is fetched fresh.
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        }
    }

    /**
     * The plain WebViewClient makes links open inside the WebView rather than in an external
     * browser. Unlike fillUrl, this does not clear the cache.
     */
    private void createWebview(String urlAll){
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urlAll);
    }
}
