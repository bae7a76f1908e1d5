/*
 * Shows the screen a user sees before logging in: a Google map with a marker for each park
 * returned by the presenter, the user's last known position, and buttons that open other
 * fragments, an info dialog or a language switch. onViewCreated wires the buttons, creates the
 * presenter and requests the map asynchronously. onMapReady stores the map, asks the presenter for
 * the parks and positions the camera. The presenter answers through fillEcoparqueList or
 * showError. The info window adapter and the click and close listeners share the fields
 * tipoEcoparque, idEcoparque, incidencias and urlPlanificacion, which the adapter fills for the
 * marker whose window was last drawn.
 */
package es.quaretor.ecoparquesusuarios.ui.main.mapprelogin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.util.Strings;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.LocaleManager;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.Incidencia;
import es.quaretor.ecoparquesusuarios.models.IncidenciaValores;
import es.quaretor.ecoparquesusuarios.repositories.api.EcoparqueApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.main.Navigatorviewprelogin.NavigatorPreLoginFragment;
import es.quaretor.ecoparquesusuarios.ui.main.login.LoginFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Acts as its own click listener for every button, as the map-ready callback and as the
 * presenter's view, so one instance holds all the UI and map state.
 */
public class MapPreLoginFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback, MapPreLoginContract.View {

    /**
     * Created in onViewCreated and used only in getDeviceLocation to read the last known location.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Set in onMapReady only when both fine and coarse location are granted; getDeviceLocation
     * reads it to choose between the device position and the fixed default point.
     */
    private boolean mLocationPermissionGranted = false;

    /**
     * Built in onViewCreated with this fragment as its view; its results come back through
     * fillEcoparqueList or showError.
     */
    private MapPreLoginPresenter presenter;

    // Google Maps
    private MapView mMapView;
    /**
     * Null until onMapReady runs, so every use outside the map callbacks must expect it to be
     * unset.
     */
    private GoogleMap gMap;

    private TabLayout.OnTabSelectedListener tabListener;

    /**
     * Type of the park whose info window was drawn last (0, 1 or 4 for park markers, -1 for the
     * user's marker); the close listener uses it to pick the non-highlighted icon.
     */
    private int tipoEcoparque;

    /**
     * Reassigned to the link view of each newly inflated park info window.
     */
    private TextView link;

    /**
     * Id of the park whose info window was drawn last; passed on when that window is clicked.
     */
    private String idEcoparque;

    /**
     * Planning URL of the park whose info window was drawn last; passed on with idEcoparque.
     */
    private String urlPlanificacion;

    /**
     * Incidents of the park whose info window was drawn last; the close listener checks whether
     * this is non-empty to choose the incident icon.
     */
    private List<Incidencia> incidencias;

    // Used for getting the device location.
    private Location mLastKnownLocation;

    /**
     * Reused as scratch space for each park's position while markers are added, so it is reset to
     * null for every park.
     */
    private LatLng coordenadas;

    /**
     * Starts each getDeviceLocation call at the default point and is replaced by the device's last
     * location when one is returned.
     */
    private LatLng userPoint;

    /**
     * Kept from fillEcoparqueList so the info window adapter can find a park by the id stored as
     * the marker title.
     */
    private ArrayList<Ecoparque> ecoparques;

    /**
     * Shared by all the navigation paths; each path begins a new transaction before replacing the
     * main fragment.
     */
    private FragmentTransaction transaction;

    /**
     * User settings read once per view creation; only the USER_LANGUAGE entry is used here, to
     * preselect the language tab.
     */
    private Map<String, String> data;

    //Botones
    private Button chatBtn;
    private Button tirarBtn;
    private TextView usuarioBtn;
    private Button loginBtn;
    private Button contacto;
    private LinearLayout layoutOnTouch;
    private LinearLayout layoutOffTouch;
    private TabLayout tabIdioma;
    private ImageView mapTypeBtn;

    public static MapPreLoginFragment newInstance() {
        return new MapPreLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map_pre_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        data = UserSettingsHelper.getUserSettings(requireContext());

        //Inicializar startBtns
        chatBtn = view.findViewById(R.id.chatBtn);
        // Lookups below assume the layout has every id; a missing view would make the
        // setOnClickListener calls throw.
        tirarBtn = view.findViewById(R.id.tirar);
        usuarioBtn = view.findViewById(R.id.usuario);
        loginBtn = view.findViewById(R.id.login);
        contacto = view.findViewById(R.id.contactBtn);

        // Configure onClick for each of them
        chatBtn.setOnClickListener(this);
        tirarBtn.setOnClickListener(this);
        usuarioBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        layoutOnTouch = view.findViewById(R.id.layoutOnTouch);
        layoutOnTouch.setOnClickListener(this);

        layoutOffTouch = view.findViewById(R.id.layoutOffTouch);
        layoutOffTouch.setOnClickListener(this);

        tabIdioma = view.findViewById(R.id.tabLayout);

        contacto.setOnClickListener(this);

        mapTypeBtn = view.findViewById(R.id.mapTypeLoginBtn);
        mapTypeBtn.setOnClickListener(this);

        //Inicia el presentador
        presenter = new MapPreLoginPresenter(requireContext(), this, new EcoparqueApi());

        //Inicializo el mapa
        mMapView = view.findViewById(R.id.map);
        // The hosting fragment forwards the lifecycle calls to the MapView itself. onResume is
        // called right away so the map renders without waiting for the fragment's own resume.
        mMapView.onCreate(savedInstanceState);
        // Forwards state to the MapView, which needs onCreate before getMapAsync can deliver the
        // map.
        mMapView.onResume();

        //Creo el objeto para coger la ultima ubicacion conocida del usuario
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext());

        try {
            // Any failure here is only printed; getMapAsync is still called below.
            MapsInitializer.initialize(requireActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(this);

        //Select del idioma del tab layout
        if (Objects.requireNonNull(data.get("USER_LANGUAGE")).equals("ES")) {
            // The stored language picks the tab: "ES" selects tab 1 and any other value selects
            // tab 0; a missing USER_LANGUAGE entry makes requireNonNull throw. The tab is selected
            // before the listener is added, so this selection does not relaunch the activity.
            Objects.requireNonNull(tabIdioma.getTabAt(1)).select();
        } else {
            Objects.requireNonNull(tabIdioma.getTabAt(0)).select();
        }

        //Listener tab layout
        tabListener = new TabLayout.OnTabSelectedListener() {
            // Each tab saves a language code, switches the locale and relaunches MainActivity; tab
            // 0 stores "VA" with locale "ca", tab 1 stores "ES" with locale "es".
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        // Cambiar idioma a valenciano
                        UserSettingsHelper.saveLanguage(requireContext(), "VA");
                        // Saves the choice first so the relaunched activity and this fragment's
                        // next onViewCreated read the new value and preselect the matching tab.
                        LocaleManager.setNewLocale(requireContext(), "ca");

                        //Volver a cargar la actividad para que se carguen los fragments con el idioma seleccionado
                        Intent refresh = new Intent(requireContext(), MainActivity.class);

                        // NEW_TASK with CLEAR_TASK discards the current task and its back stack,
                        // so every screen is rebuilt under the new locale instead of showing
                        // leftover fragments in the old language.
                        startActivity(refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;
                    case 1:
                        // Cambiar idioma a castellano
                        UserSettingsHelper.saveLanguage(requireContext(), "ES");
                        LocaleManager.setNewLocale(requireContext(), "es");

                        // Volver a cargar la actividad para que se carguen los fragments con el idioma seleccionado
                        refresh = new Intent(requireContext(), MainActivity.class);

                        startActivity(refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        break;
                    default:
                        throw new IllegalStateException("MapPreLoginFragment: Tab no reconocido");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };

        tabIdioma.addOnTabSelectedListener(tabListener);

        //El botón de zoom y posicion del usuario muevelo a la izquierda
        final View mapControl = ((View) mMapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"));
        // Finds the view with id 1 inside the map, takes its parent and then that parent's child
        // with id 4. The cast requires that child's layout params to be
        // RelativeLayout.LayoutParams; any other type throws ClassCastException.
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapControl.getLayoutParams();
// position zoom control on top left
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Pins the control to the top-left corner and clears the bottom rule, otherwise the top
        // and bottom rules would both apply.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
// zoom control margins
        layoutParams.setMargins(5, 5, 0, 0);
        // Setting the params again makes the parent lay the control out with the changed rules and
        // margins.
        mapControl.setLayoutParams(layoutParams);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The toolbar is shown, titled, and the drawer unlocked only when the activity has a main
        // toolbar; without one nothing changes.
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            Toolbar tb = getActivity().findViewById(R.id.main_toolbar);

            if (tb != null) {
                tb.setVisibility(View.VISIBLE); //Mostramos el toolbar

                // Enable access to the drawer
                DrawerLayout drawer= getActivity().findViewById(R.id.drawer_layout);

                tb.setTitle(getResources().getString(R.string.map_title));
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatBtn:
                // Each navigation case replaces the main fragment container and adds the change to
                // the back stack, so the back button returns to this map.
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(1, "", R.string.bot_title, 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.tirar:
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(0, "", R.string.where_to_throw, 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.login:
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, LoginFragment.newInstance());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.layoutOnTouch:
                // Cambio el layout para que se vean los botones
                layoutOnTouch.setVisibility(View.GONE);
                // The two layouts swap visibility so that exactly one of them is shown; each tap
                // on the visible one reveals the other.
                layoutOffTouch.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutOffTouch:
                layoutOffTouch.setVisibility(View.GONE);
                layoutOnTouch.setVisibility(View.VISIBLE);
                break;
            case R.id.contactBtn:
                // The info dialog cannot be dismissed by back or by tapping outside; only its
                // cancel button closes it. Each text view opens a fixed web page through
                // ACTION_VIEW, which the system hands to an app that can show it.
                final Dialog dialog = new Dialog(requireContext());
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setContentView(R.layout.dialog_info);

                Button cancel = dialog.findViewById(R.id.cancel);
                TextView contacto = dialog.findViewById(R.id.contact);
                TextView proteccionDatos = dialog.findViewById(R.id.privacy);
                TextView preguntas = dialog.findViewById(R.id.discount);
                TextView informacion = dialog.findViewById(R.id.about);

                contacto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://residuos-portal.example/es/entidad/contacto"));
                        startActivity(i);
                    }
                });

                proteccionDatos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://residuos-portal.example/es/entidad/politica-privacidad"));
                        startActivity(i);
                    }
                });

                preguntas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://residuos-portal.example/es/app/preguntas-frecuentes-descuento-tamer"));
                        startActivity(i);
                    }
                });

                informacion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://residuos-portal.example/es/app/informacion"));
                        startActivity(i);
                    }
                });

                //Al pulsar el botón ok se cierra el dialog
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.create();
                dialog.show();
                break;
            case R.id.mapTypeLoginBtn:
                // gMap is assigned only in onMapReady, so a tap before the map is ready does nothing.
                if (gMap == null)
                    break;
                // Toggles between satellite and normal; any type other than satellite, including
                // the initial normal type, switches to satellite.
                if (gMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before the parks are requested because fillEcoparqueList adds markers
        // to gMap.
        this.gMap = googleMap;

        // The parks are requested before the context check, so the request still goes out if the
        // fragment has lost its context, while the location and listener setup below is skipped.
        presenter.getEcoparques("true", "ES");

        Context ctx = getContext();
        if (ctx == null)
            return;

        // Both fine and coarse permission must already be granted; this code does not request
        // them, it only reads the current state.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        }

        if (this.mLocationPermissionGranted) {
            //Solo se habilita botón de localizar al usuario si el usuario da permiso de localización
            gMap.setMyLocationEnabled(true);
            //Configuración del mapa con los aspectos que se quieren que se puedan cambiar
            gMap.getUiSettings().setMapToolbarEnabled(true);
            // These UI settings are applied only in the permission branch; without permission the
            // map keeps its default settings.
            gMap.getUiSettings().setCompassEnabled(true);
            gMap.getUiSettings().setMyLocationButtonEnabled(true);
            gMap.getUiSettings().setRotateGesturesEnabled(true);
            gMap.getUiSettings().setScrollGesturesEnabled(true);
            gMap.getUiSettings().setTiltGesturesEnabled(true);
            gMap.getUiSettings().setZoomGesturesEnabled(true);

            // The map ends this block in normal mode.
            gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }

        // Supplies the whole info window view. getInfoWindow always returns a view, so the Maps
        // library does not fall back to getInfoContents.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            //Cargamos el diseño de la ventana de información
            @Override
            public View getInfoWindow(Marker marker) {
                // The view is inflated without a parent because the Maps library renders it as an
                // image rather than adding it to the hierarchy.
                @SuppressLint("InflateParams") View v;
                // Only the user's position marker is added without a title; park markers carry the
                // park id as title. Setting tipoEcoparque to -1 makes the close listener leave
                // that marker's icon untouched.
                if (marker.getTitle() == null) {
                    v = getLayoutInflater().inflate(R.layout.custom_snippet_location, null);
                    tipoEcoparque = -1;
                } else {
                    //Le signamos su layout
                    v =
                            getLayoutInflater().inflate(R.layout.custom_snippet, null);

                    TextView nombre = v.findViewById(R.id.nombreEcoparque);
                    TextView direccionecoparque = v.findViewById(R.id.calle);
                    TextView horario = v.findViewById(R.id.horario);
                    TextView tipoIncidencia = v.findViewById(R.id.tipoIncidencia);
                    // The link view is stored in a field, but the window is drawn as a static
                    // image, so clicks on it reach onInfoWindowClick rather than this view.
                    link = v.findViewById(R.id.link);

                    //Busco los datos de cada ecoparque
                    String valorLocalidad = "", valorDireccion = "";
                    // A linear search compares the marker title with every park id; when no id
                    // matches, the inflated layout is returned without data and the shared fields
                    // keep the previous values.
                    for (int i = 0; i < ecoparques.size(); i++) {
                        if (marker.getTitle().equals(ecoparques.get(i).getId())) {
                            // Each known type sets a link text and switches the marker to a
                            // highlighted icon, an incident version when the park has at least one
                            // incident. Types other than 0, 1 and 4 change neither the icon nor
                            // the link text but still fill the fields below.
                            switch (ecoparques.get(i).getTipo()) {
                                case 0://Puntos verdes
                                    link.setText(R.string.residuosAdmitidos);
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        tipoIncidencia.setText(ecoparques.get(i).getIncidencias().get(0).getDescripcion());
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_incidencia_resaltado));
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_selected));
                                    }
                                    break;
                                case 1://Puntos morados
                                    link.setText(R.string.residuosAdmitidosPlanificacion);
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        tipoIncidencia.setText(ecoparques.get(i).getIncidencias().get(0).getDescripcionTipoIncidencia());
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_incidencia_resaltado));
                                        // For mobile parks the first incident's values may hold a
                                        // "direccion" and a "nombreLocalidad"; they are kept in
                                        // valorDireccion and valorLocalidad and later replace the
                                        // park's own address and name. For example, values
                                        // {direccion: "Calle A", nombreLocalidad: "Town B"} show
                                        // "Town B" as the title and "Calle A" as the address.
                                        if (ecoparques.get(i).getIncidencias().get(0).getValoresList() != null) {
                                            for (IncidenciaValores ivalor : ecoparques.get(i).getIncidencias().get(0).getValoresList()) {
                                                switch (ivalor.getClave()) {
                                                    case "direccion":
                                                        valorDireccion = ivalor.getValor();
                                                        break;
                                                    case "nombreLocalidad":
                                                        valorLocalidad = ivalor.getValor();
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_selected));
                                    }
                                    break;
                                case 4://Puntos azules
                                    link.setText(R.string.residuosAdmitidosPlanificacion);
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        tipoIncidencia.setText(ecoparques.get(i).getIncidencias().get(0).getDescripcionTipoIncidencia());
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_municipal_incidencia_resaltado));
                                        if (ecoparques.get(i).getIncidencias().get(0).getValoresList() != null) {
                                            for (IncidenciaValores ivalor : ecoparques.get(i).getIncidencias().get(0).getValoresList()) {
                                                switch (ivalor.getClave()) {
                                                    case "direccion":
                                                        valorDireccion = ivalor.getValor();
                                                        break;
                                                    case "nombreLocalidad":
                                                        valorLocalidad = ivalor.getValor();
                                                        break;
                                                }
                                            }
                                        }
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_municipal_selected));
                                    }
                                    break;
                            }

                            // These fields record the matched park so the click and close
                            // listeners, which get only the marker, can act on it.
                            tipoEcoparque = ecoparques.get(i).getTipo();

                            idEcoparque = ecoparques.get(i).getId();

                            incidencias = ecoparques.get(i).getIncidencias();

                            nombre.setText(ecoparques.get(i).getNombre());

                            // Blank or whitespace-only values keep the park's own name; the same
                            // rule applies to the address below.
                            if (!Strings.isEmptyOrWhitespace(valorLocalidad)) {
                                //Cambio el nombre del ecoparque por el nombre de la localidad
                                nombre.setText(valorLocalidad);
                            }

                            direccionecoparque.setText(ecoparques.get(i).getDireccion());

                            if (!Strings.isEmptyOrWhitespace(valorDireccion)) {
                                //Cambio la dirección del ecoparque por la obtenida de las incidencias
                                direccionecoparque.setText(valorDireccion);
                            }

                            horario.setText(ecoparques.get(i).getHorario());

                            // After this match the loop continues over the remaining parks; a
                            // later park with the same id would overwrite the shown data and
                            // fields.
                            urlPlanificacion = ecoparques.get(i).getUrlPlanificacion();
                        }
                    }
                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {
                //NO HAGO NADA
                return null;
            }
        });

        // Opens the park's detail screen with the id, type and planning URL stored by
        // getInfoWindow for this same marker, adding the change to the back stack.
        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            // Añadimos el listener al clickar del infoWindow
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The user's own marker has no title and no park page to open.
                if (marker.getTitle() == null)
                    return;

                // Passes 4 as the first argument, the park id, the residuosAdmitidos title, the
                // stored type and the planning URL.
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_fragment, NavigatorPreLoginFragment.newInstance(4, idEcoparque, R.string.residuosAdmitidos, tipoEcoparque, urlPlanificacion));
                transaction.addToBackStack(null);
                transaction.commit();

            }
        });

        //Se ejecuta cuando se cierra cualquier infoWindow de ecoparque
        gMap.setOnInfoWindowCloseListener(marker -> {
            // Restores the normal icon for the marker whose window closed, using the type and
            // incidents stored when that window was drawn. A value of -1 from the user's marker,
            // or any other type, matches no case and leaves the icon unchanged.
            switch (tipoEcoparque) {
                case 0://Puntos verdes
                    if (incidencias != null && incidencias.size() > 0) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_incidencia));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo));
                    }
                    break;
                case 1://Puntos morados
                    if (incidencias != null && incidencias.size() > 0) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_incidencia));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil));
                    }
                    break;
                case 4://Puntos azules
                    if (incidencias != null && incidencias.size() > 0) {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_municipal_incidencia));
                    } else {
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_municipal));
                    }
                    break;
            }
        });

        // Runs after the listeners are set, so the marker it adds for the user already gets the
        // null-title handling.
        getDeviceLocation();

    }

    /**
     * Moves the camera to the user's last known position, or to a fixed default point, at zoom 11.
     * With permission the work happens asynchronously in the task callback; without it the camera
     * moves at once and no marker is added or position saved.
     */
    private void getDeviceLocation() {
        // A fixed fallback used when permission is missing or the device returns no last location.
        LatLng defaultPoint = new LatLng(39.46975, -0.37739);
        /*
         * Get the best and most recent location of the device, which may be null in rare
         * cases when a location is not available.
         */
        userPoint = defaultPoint;

        // getLastLocation throws SecurityException if the permission is withdrawn after the check
        // in onMapReady; the exception is logged and the camera stays where it is.
        try {
            if (mLocationPermissionGranted) {
                // The listener is bound to the activity, so it is removed when the activity stops
                // and the callback does not run after that.
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(requireActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task does nothing: the camera is not moved and no marker or
                        // position is saved.
                        if (task.isSuccessful()) {
                            // Set the map's camera position to the current location of the device.
                            mLastKnownLocation = task.getResult();
                            // A null result keeps userPoint at the default point, which is then
                            // saved as the GPS position and marked on the map just like a real
                            // location. The user marker has no title, which the info window code
                            // uses to recognise it.
                            if (mLastKnownLocation != null) {
                                userPoint = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                            }

                            //Guarda las coordenadas del usuario en sharedPreferences
                            UserSettingsHelper.saveGPSPosition(requireContext(), userPoint);

                            //Mueve la cámara al usuario
                            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userPoint, 11));

                            //Posiciona un marker sobre el usuario
                            gMap.addMarker(new MarkerOptions().position(userPoint));
                        }
                    }
                });
            } else {
                // Without permission no marker is placed and no GPS position is saved.
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultPoint, 11));
            }
        } catch (SecurityException e) {
            Log.wtf("Exception: %s", e.getMessage());
        }
    }

    /**
     * Shows a non-cancellable dialog with the message for the given string resource id, which only
     * the accept button closes. Nothing is shown if the fragment has no context.
     */
    @Override
    public void showError(int idError) {
        Context ctx = getContext();
        if (ctx == null)
            return;

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        TextView textView = dialog.findViewById(R.id.dialogTxt);
        Button okButton = dialog.findViewById(R.id.aceptar);

        // The int overload of setText resolves idError as a string resource, so the presenter must
        // pass a valid resource id.
        textView.setText(idError);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();

    }

    /**
     * Stores the list for the info window lookups and adds one marker per park that has a
     * position, titled with the park id. A null list adds no markers but the welcome dialog is
     * still considered.
     */
    @Override
    public void fillEcoparqueList(ArrayList<Ecoparque> data) {
        //Asignamos la lista para usarla más adelante
        ecoparques = data;

        if (ecoparques != null) {
            //Creo un bucle para saca información de cada ecoparque
            for (int i = 0; i < ecoparques.size(); i++) {
                //Cojo sus coordenadas y las proceso
                coordenadas = null;
                // Coordinates are expected as "lat,lng": "40.0,-1.5" splits into "40.0" and "-1.5"
                // and becomes LatLng(40.0, -1.5). A string without a comma or with non-numeric
                // parts throws and stops the loop.
                if (ecoparques.get(i).getCoordenadas() != null && !Strings.isEmptyOrWhitespace(ecoparques.get(i).getCoordenadas())) {
                    String[] coord = ecoparques.get(i).getCoordenadas().split(",");
                    coordenadas = new LatLng(Double.valueOf(coord[0]), Double.valueOf(coord[1]));
                }

                //Según el tipo de ecoparque coloco un icon diferente
                switch (ecoparques.get(i).getTipo()) {
                    // Fixed parks need their own coordinates and use the incident icon when they
                    // have at least one incident.
                    case 0://Puntos verdes
                        if (coordenadas != null) {
                            if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_incidencia)).title(ecoparques.get(i).getId()));
                            } else {
                                gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo)).title(ecoparques.get(i).getId()));
                            }
                        }
                        break;
                    // Types other than 0, 1 and 4 get no marker, although they stay in the list.
                    case 1://Puntos morados
                        // A mobile park with incidents takes its position from the first
                        // incident's "coordenadas" value when it is present and not blank,
                        // overriding the park's own coordinates; otherwise its own coordinates are
                        // used. With neither, no marker is added.
                        if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                            //Si el ecoparque móvil tiene incidencia selecciono el icon de incidencia y obtengo sus coordenadas
                            List<IncidenciaValores> incVal = ecoparques.get(i).getIncidencias().get(0).getValoresList();
                            //Compruebo si la incidencia tiene valores para obtener las coordendas
                            if (incVal != null && incVal.size() > 0) {
                                // findFirst picks the first value with the key "coordenadas"; a
                                // value with a null key would throw in equals.
                                Optional<IncidenciaValores> incValCoord = incVal.stream().filter(x -> x.getClave().equals("coordenadas")).findFirst();
                                if (incValCoord.isPresent() && !Strings.isEmptyOrWhitespace(incValCoord.get().getValor())) {
                                    String[] coord = incValCoord.get().getValor().split(",");
                                    coordenadas = new LatLng(Double.valueOf(coord[0]), Double.valueOf(coord[1]));
                                }
                            }
                            // The incident icon is used even when the position comes from the
                            // park's own coordinates.
                            if (coordenadas != null) {
                                gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_incidencia)).title(ecoparques.get(i).getId()));
                            }
                        } else {
                            if (coordenadas != null) {
                                gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil)).title(ecoparques.get(i).getId()));
                            }
                        }
                        break;
                    // Blue parks follow the same rule as fixed parks, with their own coordinates
                    // required and the incident icon chosen when incidents exist.
                    case 4://Puntos azules
                        if (coordenadas != null) {
                            if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_municipal_incidencia)).title(ecoparques.get(i).getId()));
                            } else {
                                gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_municipal)).title(ecoparques.get(i).getId()));
                            }
                        }
                        break;
                }

            }
        }

        //Al acabar la carga de marcadores muestro un dialog
        dialogPresentacion();
    }

    //Dialog para mostrar la ventana de presentación de la app a los usuarios
    private void dialogPresentacion() {
        // The presenter may answer after the fragment is detached, so the dialog is skipped when
        // it has no context.
        if (this.isAdded() && getContext() != null) {
            //Creo un contexto necesario para mostrar la ventana superpuesta y su texto
            Context context = getContext();
            // Shown only until the user closes it once; the saved flag keeps it from showing on
            // later loads.
            if (!UserSettingsHelper.getDialogPresentacion(context)) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.setContentView(R.layout.dialog_presentacion);
                // Not cancellable, so back or an outside tap cannot close it without setting the
                // flag; only the close icon closes it.
                dialog.setCancelable(false);

                TextView pres = dialog.findViewById(R.id.txtPresentacion);
                ImageView close = dialog.findViewById(R.id.closeInfo);

                //Inserto el texto desde R.string.textPresentacion manteniendo el html
                pres.setText(Html.fromHtml(getString(R.string.textPresentacion)));

                //Método que posibilita el scroll de texto dentro del textview
                pres.setMovementMethod(new ScrollingMovementMethod());

                //Configura el evento onclick para el botón de cierre
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Guardo en SharedPreferences para que no vuelva a salir el flotante
                        UserSettingsHelper.savedialogPresentacion(context, true);
                        // The flag is saved before dismissing, so the dialog stays hidden even if
                        // the screen is rebuilt right after.
                        dialog.dismiss();
                    }
                });

                // create() is called before show() so the content view is set up before it
                // appears.
                dialog.create();
                dialog.show();

            }
        }


    }

    /**
     * Forwards resume to the MapView, which only tracks the lifecycle through these explicit
     * calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before the fragment's own pause completes, mirroring the resume
        // order.
        mMapView.onPause();
        super.onPause();
    }

    /**
     * The MapView is destroyed with the view, because a new one is inflated and created in the
     * next onViewCreated.
     */
    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the reference to the tab layout, to which the listener that starts activities is
        // attached.
        tabIdioma = null;
    }
}
