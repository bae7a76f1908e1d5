/*
 * Shows a web page chosen by indexUrl, which arrives through the fragment arguments. onViewCreated
 * reads the arguments, then opens an external app (0), loads a fixed page (3) or asks the
 * presenter for a configured URL template (1, 2, 4). The presenter answers through fillUrl or
 * showError. fillUrl fills the template with the language, plus the ecoparque id and type when an
 * id is set. It may also reveal a button that switches to the planning page. Without arguments
 * indexUrl stays 0, so the external-app branch runs.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.navigatorview;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.AESCipher;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.repositories.api.ConfiguracionesApi;

import java.util.Map;
import java.util.Objects;

public class NavigatorFragment extends Fragment implements NavigatorContract.View {
    public WebView webView;
    /**
     * These bundle keys are shared by newInstance and onViewCreated, so the two must use the same
     * key for each value.
     */
    private static String ARG_PARAM1 = "indexUrl";
    private static String ARG_PARAM2 = "textToolbar";
    private static String ARG_PARAM3 = "idEcoparque";
    private static String ARG_PARAM4 = "tipoEcoparque";
    private static String ARG_PARAM5 = "urlPlanificacion";
    private ConstraintLayout constraintLayout;
    private Button btnTag;
    /**
     * Selects the page loaded in onViewCreated. The planning button later overwrites it with 3,
     * which only affects the indexUrl check in fillUrl.
     */
    private int indexUrl;
    private int textToolbar;
    private String idEcoparque;
    private int tipoEcoparque;
    private Bundle bundle;
    private NavigatorPresenter presenter;
    /**
     * User settings are read once in onViewCreated. Case 3 and fillUrl take USER_LANGUAGE from
     * this map, so they depend on onViewCreated having run.
     */
    private Map<String, String> data;
    private String urlPlanificacion;

    /**
     * Packs the five values into the arguments bundle, which Android keeps across fragment
     * recreation; onViewCreated unpacks them.
     */
    public static NavigatorFragment newInstance(int indexUrl, int textToolbar, String idEcoparque, int tipoEcoparque, String urlPlanificacion){
        NavigatorFragment navigatorFragment = new NavigatorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, indexUrl);
        args.putInt(ARG_PARAM2, textToolbar);
        args.putString(ARG_PARAM3, idEcoparque);
        args.putInt(ARG_PARAM4, tipoEcoparque);
        args.putString(ARG_PARAM5, urlPlanificacion);
        navigatorFragment.setArguments(args);
        return navigatorFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() != null){
            // The toolbar belongs to the hosting activity's layout, not to this fragment.
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            // textToolbar is a string resource id. It was already read from the arguments in
            // onViewCreated, which runs before onActivityCreated.
            toolbar.setTitle(textToolbar);
        }


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_navigator, container, false);



    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);
        btnTag = view.findViewById(R.id.btn_ver_planificacion);
        data = UserSettingsHelper.getUserSettings(requireContext());
        // ConfiguracionesApi is passed as the ConfiguracionRepository that the presenter queries.
        presenter = new NavigatorPresenter(new ConfiguracionesApi(), this);
        bundle = getArguments();
        if (bundle != null) {
            indexUrl = bundle.getInt(ARG_PARAM1);
            textToolbar = bundle.getInt(ARG_PARAM2);
            idEcoparque = bundle.getString(ARG_PARAM3);
            tipoEcoparque = bundle.getInt(ARG_PARAM4);
            urlPlanificacion = bundle.getString(ARG_PARAM5);
        }
        // The button starts hidden; fillUrl reveals it only on page 4 for ecoparque types 1 and 4.
        btnTag.setVisibility(View.GONE);

        btnTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving indexUrl off 4 keeps fillUrl from showing the button again when the
                // planning URL arrives. The switch below does not run again.
                indexUrl = 3;
                // Type 4 ecoparques carry their own planning URL in the arguments. Other types
                // fetch the webplanificaciones template, which fillUrl then formats.
                if(tipoEcoparque == 4){
                    createWebview(urlPlanificacion);
                }else{
                    presenter.getConfiguracion("webplanificaciones");
                }

                btnTag.setVisibility(View.GONE);
            }
        });


        switch (indexUrl){
            case 0:
                // The subscriber id from the settings is encrypted before it goes into the c
                // parameter of the link.
                String emtreGuid = UserSettingsHelper.getUserSettings(requireContext()).get("USER_IDABONADO");
                String guidEncrypted = AESCipher.encryptGuid(emtreGuid);
                LatLng userPos = UserSettingsHelper.getGPSPosition(requireContext());
                String link;
                // Without a stored GPS position, lat and long are sent as empty strings.
                if (userPos != null) {
                    link = String.format("https://portal.example?lang=%s&lat=%s&long=%s&c=%s",
                            data.get("USER_LANGUAGE"),
                            Objects.requireNonNull(userPos).latitude,
                            Objects.requireNonNull(userPos).longitude,
                            guidEncrypted);
                } else {
                    link = String.format("https://portal.example?lang=%s&lat=%s&long=%s&c=%s",
                            data.get("USER_LANGUAGE"),
                            "",
                            "",
                            guidEncrypted);
                }
                // Page 0 opens in whatever app handles ACTION_VIEW for the link, not in this
                // fragment's WebView.
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(myIntent);
                break;
            case 1:
                presenter.getConfiguracion("webplanificaciones");

                break;
            case 2:
                presenter.getConfiguracion("cantidadespdf");

                break;
            case 3:
                // Any language value other than ES selects the VA version of the page.
                if(data.get("USER_LANGUAGE").equals("ES")){
                    createWebview("https://assistant.example/?language=ES");
                }else           createWebview("https://assistant.example/?language=VA");

                break;
            case 4:
                presenter.getConfiguracion("webcantidadesmaximas");
                break;
            // Unknown indexes load nothing, leaving the WebView blank.
            default:
                break;
        }


    }

    @Override
    public void showError(int error) {
        // The presenter answers asynchronously, so the fragment may already be detached. Without
        // this check, requireContext would throw.
        if(!isAdded()){
            return;
        }
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        // The dialog can't be cancelled, so only the accept button closes it.
        dialog.setCancelable(false);
        TextView txtDialog = dialog.findViewById(R.id.dialogTxt);
        Button aceptar = dialog.findViewById(R.id.aceptar);
        // error is a string resource id, so setText resolves it to the localized message.
        txtDialog.setText(error);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }



    @Override
    public void fillUrl(String url) {
        String urlString = null;
        // Without an ecoparque id, the template is filled with the language only. With an id, it
        // receives language, id and type in that order. For example, lang=%s&id=%s&tipo=%s with
        // ES, "12" and 1 gives lang=ES&id=12&tipo=1.
        if(idEcoparque == null || (idEcoparque != null && idEcoparque.isEmpty())){
            urlString = String.format(url, data.get("USER_LANGUAGE"));

        }else {
            urlString = String.format(url, data.get("USER_LANGUAGE"), idEcoparque, tipoEcoparque);
            if(indexUrl == 4){
                // The planning button appears only on page 4 and only for ecoparque types 1 and 4.
                if(tipoEcoparque == 1 || tipoEcoparque == 4){
                    btnTag.setVisibility(View.VISIBLE);
                }
            }
        }
        webView.setWebViewClient(new WebViewClient());
        // Clearing the cache, including disk files, makes the configured page load fresh;
        // createWebview does not do this.
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urlString);
    }

    private void createWebview(String url){
        // Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

}
