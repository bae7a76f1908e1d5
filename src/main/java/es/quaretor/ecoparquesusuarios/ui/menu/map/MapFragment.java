/*
 * Shows recycling parks on a Google map with the user's position, and hosts buttons for chat, QR
 * identification, beacon advertising and map type. onViewCreated wires the buttons, forwards
 * lifecycle calls to the MapView, asks for the map asynchronously and starts loading the park list
 * online or offline. The list reaches fillEcoparqueList, which waits until onMapReady has set gMap
 * and then adds one marker per park, titled with the park id. The info window adapter matches that
 * title to a park, fills the popup and stores the park's id, type, incidences and planning URL in
 * fields that the click and close listeners read afterwards. The user's location is used only when
 * both location permissions are already granted.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.map;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.Incidencia;
import es.quaretor.ecoparquesusuarios.models.IncidenciaValores;
import es.quaretor.ecoparquesusuarios.repositories.api.EcoparqueApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.navigatorview.NavigatorFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Serves as its own map callback, as the view handed to the presenter, and as the click listener
 * for the four buttons wired in onViewCreated.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, MapContract.View, View.OnClickListener {

    private FusedLocationProviderClient mFusedLocationProviderClient;
    private MapPresenter presenter;
    private GoogleMap gMap;
    private MapView mapView;
    /**
     * Scratch value for the marker loop in fillEcoparqueList. It is reset to null for each park,
     * so a park without usable coordinates gets no marker instead of the previous park's position.
     */
    private LatLng coordenadas;
    private Location mLastKnownLocation;
    /**
     * Camera target when location permission is missing. Once getDeviceLocation gets a result, it
     * is replaced by the last known location, or by a second fixed point when there is none.
     */
    private LatLng userPoint = new LatLng(39.47143, -0.443057);
    private Button qrBtn, beaconBtn, chatBtn;
    private FragmentTransaction transaction;
    /**
     * Set only in onMapReady, and only when both fine and coarse location are granted.
     * getDeviceLocation reads it, so it must run after that check.
     */
    private boolean mLocationPermissionGranted = false;
    /**
     * Offline flag from the last list load, passed on to the QR screen.
     */
    private boolean serverOffline;
    private TextView link;
    /**
     * The fields from here to incidencias describe the park whose info window was built last.
     * getInfoWindow writes them, and the click and close listeners read them, so they always refer
     * to the most recently opened marker.
     */
    private String urlPlanificacion;
    private String idEcoparque;
    /**
     * Set to -1 for the user's own marker. No case in the close listener matches -1, so that
     * marker's icon is left as it is.
     */
    private int tipoEcoparque;
    /**
     * Full list from the latest fillEcoparqueList call. getInfoWindow searches it by id.
     */
    private ArrayList<Ecoparque> ecoparques;
    private List<Incidencia> incidencias;
    private LinearLayout layoutIbeacon;
    private ImageView mapTypeBtn;
    private Beacon beacon;
    private BeaconParser beaconParser;
    /**
     * User settings read on each view creation. Only USER_LANGUAGE is used here.
     */
    private Map<String,String> datos;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chatBtn = view.findViewById(R.id.chatBtn);
        chatBtn.setOnClickListener(this);
        qrBtn = view.findViewById(R.id.qrBtn);
        qrBtn.setOnClickListener(this);
        beaconBtn = view.findViewById(R.id.ibeaonBtn);
        beaconBtn.setOnClickListener(this);
        mapTypeBtn = view.findViewById(R.id.mapTypeBtn);
        mapTypeBtn.setOnClickListener(this);
        datos = UserSettingsHelper.getUserSettings(requireContext());
        // A new presenter is built each time the view is recreated, for example on return from a
        // back-stacked screen, so the park list is loaded again.
        presenter = new MapPresenter(requireContext(),this, new EcoparqueApi());
        mapView = view.findViewById(R.id.map_user);
        // MapView does not follow the fragment lifecycle by itself, so onCreate and onResume are
        // forwarded by hand here, and pause, resume and destroy below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireContext());
        try {
            // A failure here is only printed. The map is still requested below.
            MapsInitializer.initialize(requireActivity().getApplicationContext());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // onMapReady runs later, so gMap can still be null when the park list arrives.
        // fillEcoparqueList therefore waits for it.
        mapView.getMapAsync(this);
        // With a connection, the list is fetched using the stored language setting. Without one,
        // the offline copy is requested.
        if(CommonHelper.validateConnection(requireContext())){
            presenter.getEcoparques("true",datos.get("USER_LANGUAGE"));
        }else{
            presenter.getEcoparquesOffline();
        }
        // Layout para colocar el mapa con la localizacion
        int locationButton = 4;
        // Takes the parent of the MapView child with id 1, finds the view with id 4 inside it, and
        // rewrites that view's RelativeLayout rules. The cast on the next line requires its params
        // to be RelativeLayout ones.
        View btnLocation = ((View) mapView.findViewById(Integer.parseInt("1")).getParent()).findViewById(locationButton);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) btnLocation.getLayoutParams();

// position on left top
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // Passing 0 removes the bottom rule, so the top rule alone decides the vertical position.
        // setMargins takes raw pixels, not dp.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        rlp.setMargins(5, 5, 0, 0);

        btnLocation.setLayoutParams(rlp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar and the beacon banner belong to the activity layout, so they are looked up
        // on the activity rather than on this fragment's view.
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            if (toolbar != null) {
                layoutIbeacon = getActivity().findViewById(R.id.layoutIbeacon);
                // The banner is part of the activity, so it stays visible across screens while
                // advertising is on. A recreated view uses it to restore the lit button.
                if(layoutIbeacon.getVisibility() == View.VISIBLE){
                    beaconBtn.setBackground(getResources().getDrawable(R.drawable.button_beacon_on));
                }
                toolbar.setTitle(getResources().getString(R.string.map_title));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Stored before the context check, so fillEcoparqueList's retry can go ahead even when the
        // rest of the setup is skipped for a detached fragment.
        gMap = map;
        if(getContext() == null){
            return;
        }
        // Permissions are only checked here and never requested. Without both of them, the map has
        // no location layer and opens on the fixed userPoint.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Se ha concedido el permiso de ubicación
            mLocationPermissionGranted = true;

        }

        if (mLocationPermissionGranted) {
            gMap.setMyLocationEnabled(true);
            gMap.getUiSettings().setZoomControlsEnabled(true);
            gMap.getUiSettings().setCompassEnabled(true);
            gMap.getUiSettings().setMyLocationButtonEnabled(true);
            gMap.getUiSettings().setRotateGesturesEnabled(true);
            gMap.getUiSettings().setScrollGesturesEnabled(true);
            gMap.getUiSettings().setTiltGesturesEnabled(true);
            gMap.getUiSettings().setZoomGesturesEnabled(true);
        }


        // getInfoWindow inflates a view for every marker and never returns null, so the map always
        // uses it as the whole window and never calls getInfoContents.
        gMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {

                View v;
                // Only the user marker added in getDeviceLocation has no title. Park markers carry
                // the park id as their title.
                if (marker.getTitle() == null) {
                    //Click en Ubicación
                    v = getLayoutInflater().inflate(R.layout.custom_snippet_location, null);
                    tipoEcoparque = -1;
                } else {
                    //Click en Ecoparque
                    v = getLayoutInflater().inflate(R.layout.custom_snippet, null);

                    TextView nombreEcoparque = v.findViewById(R.id.nombreEcoparque);
                    TextView calle = v.findViewById(R.id.calle);
                    TextView horario = v.findViewById(R.id.horario);
                    TextView tipoIncidenciaTxt = v.findViewById(R.id.tipoIncidencia);
                    link = v.findViewById(R.id.link);
                    String direccion = "";
                    String localidad = "";
                    // Linear search by id over every park. If no id matches, the layout keeps its
                    // default texts and the shared fields keep the previous park's values.
                    for (int i = 0; i < ecoparques.size(); i++) {
                        if (marker.getTitle().equals(ecoparques.get(i).getId())) {

                            // Types 1 and 4 show the incidence type description and may take an
                            // address and locality from the first incidence's values. Type 0 shows
                            // that incidence's own description instead. Any other type fills only
                            // the common fields below.
                            switch (ecoparques.get(i).getTipo()) {
                                case 1:
                                    //Ecoparque Movil
                                    link.setText(R.string.residuosAdmitidosPlanificacion);
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        tipoIncidenciaTxt.setText(ecoparques.get(i).getIncidencias().get(0).getDescripcionTipoIncidencia());
                                        // The opened marker switches to a highlighted icon. The
                                        // close listener later puts back the plain one, chosen
                                        // from the same type and incidence state.
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_incidencia_resaltado));
                                        if (ecoparques.get(i).getIncidencias().get(0).getValoresList() != null)
                                            for (IncidenciaValores valor : ecoparques.get(i).getIncidencias().get(0).getValoresList()) {
                                                // Only the keys direccion and nombreLocalidad are
                                                // used. If the same key appears again, the later
                                                // value overwrites the earlier one.
                                                switch (valor.getClave()) {
                                                    case "direccion":
                                                        direccion = valor.getValor();
                                                        break;
                                                    case "nombreLocalidad":
                                                        localidad = valor.getValor();
                                                        break;
                                                }
                                            }
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_selected));
                                    }

                                    break;
                                case 4:
                                    //Ecoparque Movil municipal
                                    link.setText(R.string.residuosAdmitidosPlanificacion);
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        tipoIncidenciaTxt.setText(ecoparques.get(i).getIncidencias().get(0).getDescripcionTipoIncidencia());
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_municipal_incidencia_resaltado));
                                        if (ecoparques.get(i).getIncidencias().get(0).getValoresList() != null)
                                            for (IncidenciaValores valor : ecoparques.get(i).getIncidencias().get(0).getValoresList()) {
                                                switch (valor.getClave()) {
                                                    case "direccion":
                                                        direccion = valor.getValor();
                                                        break;
                                                    case "nombreLocalidad":
                                                        localidad = valor.getValor();
                                                        break;
                                                }
                                            }
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_municipal_selected));
                                    }

                                    break;
                                case 0:
                                    //Ecoparque Fijo
                                    link.setText(R.string.residuosAdmitidos);
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        tipoIncidenciaTxt.setText(ecoparques.get(i).getIncidencias().get(0).getDescripcion());
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_incidencia_resaltado));
                                    } else {
                                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_selected));
                                    }

                                    break;
                            }
                            tipoEcoparque = ecoparques.get(i).getTipo();
                            idEcoparque = ecoparques.get(i).getId();
                            // Stored so that the close listener can choose between the icons with
                            // and without an incidence.
                            incidencias = ecoparques.get(i).getIncidencias();
                            nombreEcoparque.setText(ecoparques.get(i).getNombre());
                            // Values taken from the incidence win over the park's own name and
                            // address when they are not blank. For example, a non-blank
                            // nombreLocalidad is shown in the name slot in place of the park name.
                            if(!Strings.isEmptyOrWhitespace(localidad)){
                                nombreEcoparque.setText(localidad);
                            }
                            calle.setText(ecoparques.get(i).getDireccion());
                            if(!Strings.isEmptyOrWhitespace(direccion)){
                                calle.setText(direccion);
                            }
                            horario.setText(ecoparques.get(i).getHorario());
                            urlPlanificacion = ecoparques.get(i).getUrlPlanificacion();
                        }
                    }

                }
                return v;
            }

            @Override
            public View getInfoContents(Marker marker) {

                return null;
            }
        });

        gMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The user's own marker has no title and no park page to open.
                if (marker.getTitle() == null)
                    return;
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // The id, type and planning URL come from the fields set in getInfoWindow, which
                // ran for this same marker when its window opened.
                transaction.replace(R.id.main_fragment, NavigatorFragment.newInstance(4, R.string.residuosAdmitidos, idEcoparque, tipoEcoparque, urlPlanificacion));
                // Because the transaction goes on the back stack, back returns to this map. The
                // map's view is destroyed and rebuilt, so onViewCreated runs again on return.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        gMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                // Restores the plain icon using the type and incidences stored by getInfoWindow.
                // For example, type 0 with two incidences gets the fixed icon with the incidence
                // mark, and with none gets the plain fixed icon.
                switch (tipoEcoparque) {
                    case 1:

                        if (incidencias != null && incidencias.size() > 0) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_incidencia));
                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil));
                        }

                        break;
                    case 0:
                        if (incidencias != null && incidencias.size() > 0) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_incidencia));
                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo));
                        }
                        break;
                    case 4:
                        if (incidencias != null && incidencias.size() > 0) {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_municipal_incidencia));
                        } else {
                            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_municipal));
                        }
                        break;

                }
            }
        });
        // Called only from here, after the permission flag above has been computed.
        getDeviceLocation();
    }

    private void getDeviceLocation() {

        try {
            if (mLocationPermissionGranted) {
                // getLastLocation returns the cached last fix, which can be null. In that case the
                // second fixed point is used.
                Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();
                locationResult.addOnCompleteListener(requireActivity(), new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(@NonNull Task<Location> task) {
                        // A failed task leaves the camera where it is, adds no user marker and
                        // saves nothing.
                        if (task.isSuccessful()) {
                            mLastKnownLocation = task.getResult();
                            if (mLastKnownLocation != null) {
                                userPoint = new LatLng(mLastKnownLocation.getLatitude(), mLastKnownLocation.getLongitude());
                            } else {
                                userPoint = new LatLng(39.4561165, -0.3545661);
                            }
                            // The chosen point, whether real or the fallback, is saved to user
                            // settings.
                            UserSettingsHelper.saveGPSPosition(requireContext(), userPoint);
                            // Both paths use zoom level 11.
                            gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                    userPoint, 11));
                            // This marker has no title, so getInfoWindow treats it as the user's
                            // location marker and sets the type to -1.
                            MarkerOptions user = new MarkerOptions().position(userPoint);
                            gMap.addMarker(user);
                        }
                    }
                });
            } else {
                // Without permission, no user marker is added and nothing is saved. The camera
                // goes to the initial userPoint.
                gMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        userPoint, 11));

            }
        } catch (SecurityException e) {
            // Log.wtf takes its first argument as the tag, so the exception message is logged
            // under that literal text.
            Log.wtf("Exception: %s", e.getMessage());
        }
    }

    @Override
    public void showError(int error) {
        // Skips the dialog when the fragment is detached, since building the dialog needs a
        // context.
        if(getContext() == null){
            return;
        }
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       // A transparent window background means only the dialog layout's own drawing shows.
       Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        // The dialog cannot be cancelled, so back and outside taps do not close it. Only the
        // accept button dismisses it.
        dialog.setCancelable(false);
        TextView dialogText = dialog.findViewById(R.id.dialogTxt);
        Button aceptar = dialog.findViewById(R.id.aceptar);
        // error is a string resource id, not the message text.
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

    @Override
    public void fillEcoparqueList(ArrayList<Ecoparque> ecoparqueList, boolean isOffline) {
        // Set right away, before the delayed marker work, so the QR button sees the new value at
        // once.
        serverOffline = isOffline;
        ecoparques = ecoparqueList;
        // Markers are added after a one second delay, again each second until the map is ready,
        // and not at all once the view is gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                if (gMap == null) {
                    // Here this refers to the anonymous Runnable, not the fragment, so the same
                    // task is queued again on a new Handler.
                    new Handler().postDelayed(this, 1000);
                    return;
                }
                // Reads the field rather than the parameter, so it uses whichever list is current
                // when the task finally runs.
                if (ecoparques != null) {
                    for (int i = 0; i < ecoparques.size(); i++) {
                        coordenadas = null;
                        if (ecoparques.get(i).getCoordenadas() != null && !Strings.isEmptyOrWhitespace(ecoparques.get(i).getCoordenadas())) {
                            // Coordinates are stored as lat,lng text. For example, 39.5,-0.4
                            // splits into 39.5 and -0.4. Text without a comma, or with a part that
                            // is not a number, makes the parse throw.
                            String[] coordenadasEcoparque = ecoparques.get(i).getCoordenadas().split(",");
                            coordenadas = new LatLng(Double.valueOf(coordenadasEcoparque[0]), Double.valueOf(coordenadasEcoparque[1]));
                        }
                        // Parks of any type other than 0, 1 and 4 get no marker.
                        switch (ecoparques.get(i).getTipo()) {
                            case 1:
                                if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                    // For a mobile park with an incidence, a coordenadas value in
                                    // the first incidence replaces the park's own position. A pair
                                    // with a literal null part is skipped, and the park's position
                                    // is kept.
                                    List<IncidenciaValores> incidenciaValores = ecoparques.get(i).getIncidencias().get(0).getValoresList();
                                    if (incidenciaValores != null && incidenciaValores.size() > 0) {
                                        Optional<IncidenciaValores> filterValores = incidenciaValores
                                                .stream()
                                                .filter(s -> s.getClave().equals("coordenadas"))
                                                .findFirst();
                                        if (filterValores.isPresent() && !Strings.isEmptyOrWhitespace(filterValores.get().getValor())) {
                                            String[] coordenadasEcoparque = filterValores.get().getValor().split(",");
                                            if (!coordenadasEcoparque[0].equals("null") && !coordenadasEcoparque[1].equals("null")) {
                                                coordenadas = new LatLng(Double.valueOf(coordenadasEcoparque[0]), Double.valueOf(coordenadasEcoparque[1]));
                                            }
                                        }
                                    }

                                    //Movil con incidencia
                                    if (coordenadas != null) {
                                        // The park id set as the title is what getInfoWindow
                                        // matches against.
                                        gMap.addMarker(new MarkerOptions()
                                                .position(coordenadas)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_incidencia))
                                                .title(ecoparques.get(i).getId()));
                                    }
                                } else if (coordenadas != null) {
                                    //Movil
                                    gMap.addMarker(new MarkerOptions()
                                            .position(coordenadas)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil))
                                            .title(ecoparques.get(i).getId()));
                                }
                                break;
                            // Municipal and fixed parks always use the park's own coordinates.
                            // Only the icon depends on whether they have incidences.
                            case 4:
                                //Movil Municipal
                                if (coordenadas != null) {
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        gMap.addMarker(new MarkerOptions()
                                                .position(coordenadas)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_movil_municipal_incidencia))
                                                .title(ecoparques.get(i).getId()));
                                    } else {
                                        gMap.addMarker(new MarkerOptions()
                                                .position(coordenadas)
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_municipal))
                                                .title(ecoparques.get(i).getId()));
                                    }
                                }
                                break;
                            case 0:
                                //Fijo
                                if (coordenadas != null) {
                                    if (ecoparques.get(i).getIncidencias() != null && ecoparques.get(i).getIncidencias().size() > 0) {
                                        gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo_incidencia))
                                                .title(ecoparques.get(i).getId()));
                                    } else {
                                        gMap.addMarker(new MarkerOptions().position(coordenadas).icon(BitmapDescriptorFactory.fromResource(R.drawable.ecoparque_fijo))
                                                .title(ecoparques.get(i).getId()));
                                    }

                                }
                                break;
                        }

                    }
                }

            }
        }, 1000);
    }

    /**
     * Advertises an iBeacon-style frame whose first id is the account id of the main contract and
     * returns whether it did; nothing is sent when no such account is stored.
     */
    private boolean transmitirIbeacon(){

        // The subscriber's id becomes the first identifier, which the layout below places in bytes
        // 4 to 19.
        UserDao user = new UserDao();
        Abonado abonado = user.buscarAbonadoPorContratoPrincipal(requireContext());

        if(abonado != null) {

            // Tx power goes into byte 24, as the layout's p:24-24 term says. The single data field
            // is 0.
            beacon = new Beacon.Builder()
                    .setId1(abonado.getId())
                    .setId2("")
                    .setId3("")
                    .setManufacturer(0x0118) // Change this for other beacon layouts
                    .setTxPower(-59)
                    .setDataFields(Arrays.asList(new Long[]{0l})) // Remove this for beacon layouts without d: fields
                    .build();
// Change the layout below for other beacon types
            beaconParser = new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
            // Kept by the activity, so this screen or the QR screen can stop it later.
            MenuActivity menu = (MenuActivity) requireActivity();
            menu.beaconTransmitter = new BeaconTransmitter(requireContext(), beaconParser);
            menu.beaconTransmitter.startAdvertising(beacon);
            // True means advertising was requested. This method does not wait for any result from
            // the library.
            return true;
        }
        return false;
    }

    @Override
    public void goLogin() {
        // The menu activity is finished and MainActivity is started, so back cannot return to this
        // screen.
        Intent nextPage = new Intent(getActivity(), MainActivity.class);
        requireActivity().finish();
        startActivity(nextPage);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.chatBtn:
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // Opens the same navigator fragment used for park pages, but with the bot title
                // and no park id or planning URL.
                transaction.replace(R.id.main_fragment, NavigatorFragment.newInstance(3, R.string.bot_title, "", 0, ""));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.qrBtn:
                transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // serverOffline stays false until fillEcoparqueList has run at least once.
                transaction.replace(R.id.main_fragment, QrIdentifierFragment.newInstance(null, this.serverOffline));
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.ibeaonBtn:
                // The banner's visibility serves as the on/off state of advertising. GONE means
                // off, so a tap tries to start it.
                if (layoutIbeacon.getVisibility() == View.GONE) {

                    BluetoothManager mBluetoothManager = (BluetoothManager) requireActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                    // requireNonNull throws if the system returns no Bluetooth service.
                    BluetoothAdapter mBluetoothAdapter = Objects.requireNonNull(mBluetoothManager).getAdapter();
                    if (!mBluetoothAdapter.isEnabled()) {
                        showError(R.string.bluetoothOff);
                    } else if (mBluetoothAdapter.getBluetoothLeAdvertiser() == null) {
                        showError(R.string.noCompatible);
                    } else if (transmitirIbeacon()) {
                        // The banner shows only when advertising started.
                        layoutIbeacon.setVisibility(View.VISIBLE);
                        beaconBtn.setBackground(getResources().getDrawable(R.drawable.button_beacon_on));
                    }
                } else {
                    // Turning off hides the banner and resets the button first, then stops the
                    // transmitter only if one is stored.
                    layoutIbeacon.setVisibility(View.GONE);
                    beaconBtn.setBackground(getResources().getDrawable(R.drawable.button_beacon));
                    // The activity keeps the transmitter started from this screen or the QR screen.
                    BeaconTransmitter beaconTransmitter = ((MenuActivity) requireActivity()).beaconTransmitter;
                    if (beaconTransmitter != null)
                        beaconTransmitter.stopAdvertising();
                }
                break;
            case R.id.mapTypeBtn:
                // Toggles only between satellite and normal; any other type switches to satellite.
                // A tap before the map is ready does nothing.
                if (gMap == null)
                    break;
                // Reading the type needs gMap, which is why the null check above comes first.
                if (gMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE)
                    gMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                else
                    gMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated also calls this once. Later resumes of the fragment reach the MapView only
        // through this override.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        // The MapView is paused before super, the reverse of the order used in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view is destroyed each time navigation goes to a back-stacked screen, so the MapView
        // is torn down here rather than in onDestroy. onViewCreated builds a new one on return.
        mapView.onDestroy();
        super.onDestroyView();
    }
}
