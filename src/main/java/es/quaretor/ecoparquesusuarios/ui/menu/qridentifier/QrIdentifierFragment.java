/*
 * Shows one subscriber contract as a profile screen with a QR code. From it the user can make the
 * contract the main one, change its alias or the app language, email the QR, add contracts, and
 * advertise the contract as a Bluetooth beacon. onViewCreated reads the arguments stored by
 * newInstance, fills the labels from the passed contract or the stored main one, builds the QR
 * bitmap and opens it in a dialog. Network actions go to QrIdentifierPresenter, which answers
 * through the view methods such as showError, showConfirm, showConfirmSuministradora and
 * fillAlias. When adding a contract, its fields can be filled by photographing a document: the
 * camera writes to a MediaStore entry, text is read from the photo, and the entry is then deleted.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.qridentifier;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.suke.widget.SwitchButton;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.LocaleManager;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.AbonadoQr;
import es.quaretor.ecoparquesusuarios.models.ActualizarAbonado;
import es.quaretor.ecoparquesusuarios.models.NotificacionQr;
import es.quaretor.ecoparquesusuarios.repositories.api.ActualizarAbonadoApi;
import es.quaretor.ecoparquesusuarios.repositories.api.AuthApi;
import es.quaretor.ecoparquesusuarios.repositories.api.EnviarEmailApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Serves as the presenter's view, as the click handler for the screen's QR image, buttons and
 * beacon icon, and as the listener of the main contract switch.
 */
public class QrIdentifierFragment extends Fragment implements View.OnClickListener, QrIdentifierContract.View, SwitchButton.OnCheckedChangeListener {

    private QrIdentifierPresenter presenter;
    private Bundle bundle;
    /**
     * Contract passed through newInstance. When it is null, the screen and the QR both use
     * abonadoPrincipal.
     */
    private Abonado abonado;
    /**
     * Main contract loaded from UserDao in onViewCreated. Only the branch with no passed contract
     * uses it for the QR.
     */
    private Abonado abonadoPrincipal;
    private Button contratoBtn;
    private Button emailBtn;
    private SwitchButton switchButton;
    private TextView contratoTxt;
    private TextView compania;
    private TextView contrato;
    private TextView dni;
    private TextView poblacion;
    private TextView selecContrato;
    private TextView alias;
    private TextView idioma;
    private TextView poblacionTxt;
    private TextView aliasTxt;
    private TextView companiaTxt;
    private TextView dniTxt;
    private EditText nuevoContratoTxt;
    private EditText nuevoDNITxt;
    /**
     * Kept as a field so that showConfirm can close the email dialog once the presenter confirms
     * the send.
     */
    private Dialog dialogEmail;
    private ArrayList<String> nombresCompanias;
    private ArrayAdapter<String> adapter;
    private Spinner spinnerIdioma;
    /**
     * User settings read at view creation. USER_LANGUAGE picks the spinner's start position, and
     * USER_IDABONADO is sent with the email request.
     */
    private Map<String, String> data;
    /**
     * QR bitmap written by generateQr and scaled by createDialogQR, so generateQr has to run
     * first.
     */
    private Bitmap bitmap;
    private ImageView ibeaconImage;
    /**
     * Banner that belongs to the activity, not to this layout. Its visibility is the on or off
     * state of the beacon toggle, so the state outlasts this fragment.
     */
    private LinearLayout layoutIbeacon;
    private Beacon beacon;
    private UserDao userDao;
    private BeaconParser beaconParser;
    /**
     * Screen size in pixels. Every size choice on this screen uses the same test, width > 720 and
     * height > 1208.
     */
    private int width;
    private int height;
    /**
     * Counts how many times the language spinner has fired. While it is 0, the first callback,
     * which comes from the spinner's start selection, is ignored.
     */
    private int contador = 0;
    private ImageView arrowImage;
    private ImageView qrImage;
    private static String ARG_PARAM1 = "abonado";
    private static String ARG_PARAM2 = "serverOffline";
    private boolean serverOffline;

    /**
     * Matches a whole line made of one letter followed by eight digits, for example "B12345678".
     */
    private static final Pattern cifPattern = Pattern.compile("^[a-zA-Z]{1}[0-9]{8}$");
    /**
     * matches() is used with this pattern, so it needs all nine characters: a letter or digit,
     * seven digits, then a letter or digit, as in "12345678Z". "B12345678" matches it too.
     */
    private static final Pattern nifPattern = Pattern.compile("([a-z]|[A-Z]|[0-9])[0-9]{7}([a-z]|[A-Z]|[0-9])");
    /**
     * Matches eight digits, a slash and three digits, for example "12345678/001".
     */
    private static final Pattern contractPattern = Pattern.compile("([0-9]{8}[/][0-9]{3})");
    /**
     * Used both as the permission request code and as the camera activity request code.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final String TAG = "TAG";
    /**
     * MediaStore entry the camera writes the photo to. initCamera sets it, and onActivityResult
     * reads or deletes it.
     */
    private Uri imageUri;

    /**
     * Stores the contract and the offline flag in the argument bundle. onViewCreated reads them
     * back under the same two keys.
     */
    public static QrIdentifierFragment newInstance(Abonado item, boolean serverOffline) {
        QrIdentifierFragment myFragment = new QrIdentifierFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, item);
        args.putBoolean(ARG_PARAM2, serverOffline);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_qr_identifier, container, false);
    }

    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        data = UserSettingsHelper.getUserSettings(requireContext());
        qrImage = view.findViewById(R.id.qr_image);
        qrImage.setOnClickListener(this);
        emailBtn = view.findViewById(R.id.email);
        emailBtn.setOnClickListener(this);
        switchButton = view.findViewById(R.id.switch_button);
        switchButton.setOnCheckedChangeListener(this);
        contratoBtn = view.findViewById(R.id.nuevoContrato);
        contratoBtn.setOnClickListener(this);
        ibeaconImage = view.findViewById(R.id.image_beacon);
        ibeaconImage.setOnClickListener(this);
        contratoTxt = view.findViewById(R.id.contratotxt);
        companiaTxt = view.findViewById(R.id.companiaTxt);
        compania = view.findViewById(R.id.compania);
        contrato = view.findViewById(R.id.contrato);
        dni = view.findViewById(R.id.dni);
        selecContrato = view.findViewById(R.id.selecContrato);
        poblacion = view.findViewById(R.id.poblacion);
        arrowImage = view.findViewById(R.id.arrowImage);
        alias = view.findViewById(R.id.alias);
        idioma = view.findViewById(R.id.idioma);
        dniTxt = view.findViewById(R.id.dnitxt);
        poblacionTxt = view.findViewById(R.id.poblaciontxt);
        aliasTxt = view.findViewById(R.id.aliastxt);
        aliasTxt.setOnClickListener(this);
        spinnerIdioma = view.findViewById(R.id.spinner_idioma);

        // The presenter gets this fragment as its view, plus the auth, email and subscriber update
        // APIs it calls.
        presenter = new QrIdentifierPresenter(this, new AuthApi(), requireContext(), new EnviarEmailApi(), new ActualizarAbonadoApi());
        userDao = new UserDao();

        // Without arguments, abonado stays null and the main contract is shown, and serverOffline
        // stays false.
        bundle = this.getArguments();
        if (bundle != null) {
            this.abonado = (Abonado) bundle.getSerializable(ARG_PARAM1);
            this.serverOffline = bundle.getBoolean(ARG_PARAM2);
        }

        // With no connection, or when the caller reports the server offline, the contract and
        // email buttons are dimmed to alpha 45 of 255 and stop taking clicks. The language spinner
        // and alias are disabled, and five side menu items are hidden.
        if (!CommonHelper.validateConnection(requireContext()) || serverOffline) {
            contratoBtn.setClickable(false);
            contratoBtn.getBackground().setAlpha(45);
            emailBtn.setClickable(false);
            emailBtn.getBackground().setAlpha(45);
            spinnerIdioma.setEnabled(false);
            aliasTxt.setEnabled(false);
            bloquearMenuLateral();
        }
        // This listener replaces the one set earlier on aliasTxt, so a tap opens the alias dialog
        // instead of reaching onClick. Because aliasTxt is disabled offline, taps do nothing then.
        aliasTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialogAlias();
            }
        });

        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        // Example: a 1080x1920 screen takes this branch and gets 18sp text and a 425x425 QR view.
        // A 720x1280 screen fails width > 720 and takes the else branch, which uses the smaller
        // spinner item and moves the arrow with margins.
        if (width > 720 && height > 1208) {
            adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item, getResources().getStringArray(R.array.languages));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            contratoTxt.setTextSize(18f);
            companiaTxt.setTextSize(18f);
            aliasTxt.setTextSize(18f);
            poblacionTxt.setTextSize(18f);
            dniTxt.setTextSize(18f);
            compania.setTextSize(18f);
            contrato.setTextSize(18f);
            alias.setTextSize(18f);
            poblacion.setTextSize(18f);
            dni.setTextSize(18f);
            idioma.setTextSize(18f);
            selecContrato.setTextSize(18f);
            qrImage.setLayoutParams(new ConstraintLayout.LayoutParams(425, 425));
        } else {
            adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item_2, getResources().getStringArray(R.array.languages));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) arrowImage.getLayoutParams();
            marginParams.setMargins(0, 20, 110, 0);
        }
        spinnerIdioma.setAdapter(adapter);
        // requireNonNull throws if USER_LANGUAGE was never saved. "ES" selects position 0, and any
        // other value, such as "VA", selects position 1.
        if (Objects.requireNonNull(data.get("USER_LANGUAGE")).equals("ES")) {
            spinnerIdioma.setSelection(0);
        } else {
            spinnerIdioma.setSelection(1);
        }

        // A passed contract whose contrato equals the main one is shown from the main record, with
        // the switch on and locked. Any other contract is shown from the passed object, with the
        // switch left free. With no argument at all, the main contract is shown and locked.
        if (this.abonado != null) {
            abonadoPrincipal = userDao.buscarAbonadoPorContratoPrincipal(requireContext());
            if (abonado.getContrato().equals(abonadoPrincipal.getContrato())) {
                contratoTxt.setText(abonadoPrincipal.getContrato());
                companiaTxt.setText(abonadoPrincipal.getNombreCompaniaSuministradora());
                dniTxt.setText(CommonHelper.isValidDNI(abonadoPrincipal.getDni()));
                poblacionTxt.setText(abonadoPrincipal.getLocalidadSuministro());
                aliasTxt.setText(abonadoPrincipal.getAlias());
                switchButton.setChecked(true);
                switchButton.setEnabled(false);
            } else {
                contratoTxt.setText(abonado.getContrato());
                companiaTxt.setText(abonado.getNombreCompaniaSuministradora());
                dniTxt.setText(CommonHelper.isValidDNI(abonado.getDni()));
                poblacionTxt.setText(abonado.getLocalidadSuministro());
                aliasTxt.setText(abonado.getAlias());
            }

        } else {
            this.abonadoPrincipal = userDao.buscarAbonadoPorContratoPrincipal(requireContext());
            contratoTxt.setText(abonadoPrincipal.getContrato());
            companiaTxt.setText(abonadoPrincipal.getNombreCompaniaSuministradora());
            poblacionTxt.setText(abonadoPrincipal.getLocalidadSuministro());
            dniTxt.setText(CommonHelper.isValidDNI(abonadoPrincipal.getDni()));
            aliasTxt.setText(abonadoPrincipal.getAlias());
            switchButton.setChecked(true);
            switchButton.setEnabled(false);
        }
        // generateQr fills bitmap before createDialogQR scales it. The QR dialog therefore opens
        // as soon as the screen appears.
        generateQr();
        createDialogQR();
        spinnerIdioma.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (contador != 0) {
                    String idiomaSeleccionado = parent.getItemAtPosition(position).toString();
                    Intent intent;
                    // Only the two item texts shown here act. Each saves the language code, sets
                    // the locale, and restarts MainActivity with NEW_TASK and CLEAR_TASK, which
                    // clears the back stack so the app reloads in the new language.
                    switch (idiomaSeleccionado) {
                        case "Castellano":
                            UserSettingsHelper.saveLanguage(requireContext(), "ES");
                            LocaleManager.setNewLocale(requireContext(), "es");
                            intent = new Intent(requireContext(), MainActivity.class);
                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            break;
                        case "Valenci\u00e0":
                            UserSettingsHelper.saveLanguage(requireContext(), "VA");
                            LocaleManager.setNewLocale(requireContext(), "ca");
                            intent = new Intent(requireContext(), MainActivity.class);
                            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            break;
                    }
                } else {
                    contador++;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // layoutIbeacon is assigned here, after onViewCreated, and onClick depends on it. If the
        // banner is already visible because advertising started earlier, the icon is shown in its
        // on state.
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            layoutIbeacon = getActivity().findViewById(R.id.layoutIbeacon);
            if (layoutIbeacon.getVisibility() == View.VISIBLE) {
                ibeaconImage.setImageResource(R.drawable.button_beacon_on);
            }
            toolbar.setTitle(getResources().getString(R.string.perfil));
        }
    }

    /**
     * Advertises the contract as an iBeacon and returns whether it did. This only happens when the
     * shown contract and DNI match a stored subscriber with a non-empty contract value.
     */
    private boolean transmitirIbeacon() {

        // The lookup uses the shown contract and DNI texts as they are. The alias dialog removes
        // asterisks from the DNI before its own lookup.
        String abonadoId = userDao.findAbonadoId(requireContext(), contratoTxt.getText().toString(), dniTxt.getText().toString());

        if (abonadoId != null && !abonadoId.isEmpty()) {
            beacon = new Beacon.Builder()
                    .setId1(abonadoId)
                    .setId2("")
                    .setId3("")
                    .setManufacturer(280)
                    .setTxPower(-59)
                    .setDataFields(Arrays.asList(0L)).build();

            // The parser layout tells BeaconTransmitter how to lay out the beacon's manufacturer
            // bytes, with the subscriber id as the first identifier.
            beaconParser = new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");

            // A new transmitter is created on every start. The activity keeps the latest one, and
            // that is the one stopped on toggle off, from this screen or the map.
            MenuActivity menu = (MenuActivity) requireActivity();
            menu.beaconTransmitter = new BeaconTransmitter(requireContext(), beaconParser);
            menu.beaconTransmitter.startAdvertising(beacon);
            return true;
        }
        return false;
    }

    /**
     * Hides the search list, current delivery, manage, chat and delete contracts items of the
     * activity's navigation drawer. It is called only in offline mode.
     */
    private void bloquearMenuLateral() {
        NavigationView navigationView = requireActivity().findViewById(R.id.nav_view);
        Menu nav_Menu = navigationView.getMenu();
        MenuItem nav_search_list = nav_Menu.findItem(R.id.nav_search_list);
        MenuItem nav_actual_delivery = nav_Menu.findItem(R.id.nav_actual_delivery);
        MenuItem nav_manage = nav_Menu.findItem(R.id.nav_manage);
        MenuItem nav_chat = nav_Menu.findItem(R.id.nav_chat);
        MenuItem nav_borrar_contratos = nav_Menu.findItem(R.id.nav_borrar_contratos);

        nav_search_list.setVisible(false);
        nav_actual_delivery.setVisible(false);
        nav_manage.setVisible(false);
        nav_chat.setVisible(false);
        nav_borrar_contratos.setVisible(false);
    }

    /**
     * Encodes a JSON AbonadoQr, made of id, DNI, contract and company id, as a 450x450 QR matrix.
     * It then turns the matrix into the bitmap shown in qrImage. If encoding throws
     * WriterException, the trace is printed and bitmap keeps its previous value.
     */
    private void generateQr() {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Gson gson = new Gson();
        try {
            BitMatrix bitMatrix;
            // The passed contract is encoded whenever it exists, even if it matches the main one.
            // abonadoPrincipal is used only when no contract was passed.
            if (abonado != null) {
                bitMatrix = multiFormatWriter.encode(
                        gson.toJson(new AbonadoQr(
                                abonado.getId(),
                                abonado.getDni(),
                                abonado.getContrato(),
                                abonado.getIdCompaniaSuministradora()
                        )), BarcodeFormat.QR_CODE, 450, 450);
            } else {
                bitMatrix = multiFormatWriter.encode(
                        gson.toJson(new AbonadoQr(
                                abonadoPrincipal.getId(),
                                abonadoPrincipal.getDni(),
                                abonadoPrincipal.getContrato(),
                                abonadoPrincipal.getIdCompaniaSuministradora()
                        )), BarcodeFormat.QR_CODE, 450, 450);
            }
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_beacon:
                // GONE means not advertising, so this tap tries to start. The order of checks is:
                // Bluetooth must be on, the adapter must offer an LE advertiser, and a subscriber
                // id must be found. Each failing check shows its own error, except a missing id,
                // which leaves the toggle off without a message.
                if (layoutIbeacon.getVisibility() == View.GONE) {
                    BluetoothAdapter adapter = Objects.requireNonNull(
                            ((BluetoothManager) requireActivity()
                                    .getSystemService(Context.BLUETOOTH_SERVICE)
                            )).getAdapter();
                    if (adapter.isEnabled()) {
                        if (adapter.getBluetoothLeAdvertiser() != null) {
                            // The banner shows only when advertising started.
                            if (transmitirIbeacon()) {
                                layoutIbeacon.setVisibility(View.VISIBLE);
                                ibeaconImage.setImageResource(R.drawable.button_beacon_on);
                            }
                        } else {
                            showError(R.string.noCompatible, false);
                        }
                    } else {
                        showError(R.string.bluetoothOff, false);
                    }
                } else {
                    // Turning off hides the banner at once. It then stops whatever transmitter the
                    // activity holds; there may be none.
                    layoutIbeacon.setVisibility(View.GONE);
                    ibeaconImage.setImageResource(R.drawable.button_beacon);
                    BeaconTransmitter beaconTransmitter = ((MenuActivity) requireActivity()).beaconTransmitter;
                    if (beaconTransmitter != null) {
                        beaconTransmitter.stopAdvertising();
                    }
                }

                break;
            case R.id.nuevoContrato:
                // An empty list opens the dialog with the company spinner hidden and the fields
                // blank.
                List<Abonado> listAbonados = Collections.emptyList();
                createDialogNuevocontrato(listAbonados);
                break;
            case R.id.email:
                createDialogEmail();
                break;
            case R.id.qr_image:
                createDialogQR();
                break;
        }
    }

    /**
     * Opens a full-screen dialog with the QR. On large screens it is scaled to width minus 100
     * (980x980 on a 1080-wide screen); otherwise it is 450x450. Scaling uses no filtering, so
     * modules keep sharp edges.
     */
    private void createDialogQR() {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_qr);
        Button cancelBtn = dialog.findViewById(R.id.cancelar);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView imageQr = dialog.findViewById(R.id.imageQr);
        if (width > 720 && height > 1208) {
            imageQr.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width - 100, width - 100, false));
        } else {
            imageQr.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 450, 450, false));
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.create();
        dialog.show();
    }

    /**
     * An empty or invalid address shows the error row, and tapping the field hides it again. A
     * valid address is sent with the USER_IDABONADO setting, not with the shown contract's id.
     */
    private void createDialogEmail() {
        dialogEmail = new Dialog(requireContext());
        dialogEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialogEmail.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEmail.setContentView(R.layout.dialog_email);
        Button emailBtn = dialogEmail.findViewById(R.id.enviarEmail);
        TextView emailTxt = dialogEmail.findViewById(R.id.emailTxt);
        LinearLayout layoutEmail = dialogEmail.findViewById(R.id.layoutEmail);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailTxt.getText().toString().isEmpty() || !CommonHelper.isValidEmail(emailTxt.getText().toString())) {
                    layoutEmail.setVisibility(View.VISIBLE);
                } else {
                    NotificacionQr notificacionQr = new NotificacionQr(emailTxt.getText().toString(), data.get("USER_IDABONADO"));
                    presenter.enviarEmail(notificacionQr);
                }
            }
        });

        emailTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEmail.setVisibility(View.GONE);
            }
        });
        dialogEmail.create();
        dialogEmail.show();
    }

    /**
     * The dialog can't be cancelled, so only its two buttons close it. On update, the subscriber
     * id is looked up from the shown contract and the DNI without asterisks, and the presenter
     * receives the new alias text.
     */
    private void createDialogAlias() {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_alias);
        Button actualizarAliasBtn = dialog.findViewById(R.id.actualizarAlias);
        Button cancelarAliasBtn = dialog.findViewById(R.id.cancelarAlias);
        EditText aliasTxt = dialog.findViewById(R.id.aliasTxt);
        actualizarAliasBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String abonadoId = userDao.findAbonadoId(
                        requireContext(),
                        contratoTxt.getText().toString(),
                        dniTxt.getText().toString().replace("*", "")
                );
                ActualizarAbonado actualizarAbonado = new ActualizarAbonado(abonadoId, aliasTxt.getText().toString());
                presenter.actualizarAbonado(actualizarAbonado);
            }
        });
        cancelarAliasBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.create();
        dialog.show();
    }


    @Override
    public void createDialogNuevocontrato(List<Abonado> listaAbonados) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new_contract);
        Button addContractBtn = dialog.findViewById(R.id.add_contract_btn);
        Spinner spinnerCompanias = dialog.findViewById(R.id.spinner_comp);
        ImageView icon_company = dialog.findViewById(R.id.imageView7);
        nuevoContratoTxt = dialog.findViewById(R.id.add_contract_txt);
        nuevoDNITxt = dialog.findViewById(R.id.add_dni_txt);
        ImageView scanBtn = dialog.findViewById(R.id.scanBtn);
        // The company spinner appears only when there are two or more records. Its first entry is
        // a prompt, followed by one company name per record, and the fields are pre-filled from
        // the first record.
        if (!listaAbonados.isEmpty() && listaAbonados.size() > 1) {
            nombresCompanias = new ArrayList<>();
            nombresCompanias.add(getString(R.string.seleccioneCompania));
            for (Abonado abonado : listaAbonados) {
                nombresCompanias.add(abonado.getNombreCompaniaSuministradora());
            }
            ArrayAdapter<String> adapterCompanias = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, nombresCompanias);
            spinnerCompanias.setAdapter(adapterCompanias);
            spinnerCompanias.setSelection(0);
            spinnerCompanias.setVisibility(View.VISIBLE);
            icon_company.setVisibility(View.VISIBLE);
            nuevoContratoTxt.setText(listaAbonados.get(0).getContrato());
            nuevoDNITxt.setText(listaAbonados.get(0).getDni());
        }
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // What requestCameraPermission asks for must already be granted to go straight to
                // the camera; otherwise an explanation is shown first.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(requireContext(),
                        WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(requireContext(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                    initCamera();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                    TextView messageDialog = new TextView(requireContext());
                    messageDialog.setText(Html.fromHtml(getString(R.string.textPermissionCamera)));
                    messageDialog.setPadding(20, 20, 20, 20);
                    messageDialog.setTextSize(15f);
                    messageDialog.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    builder.setCancelable(false);
                    builder.setTitle(R.string.labelPermissionCamera);
                    builder.setView(messageDialog);
                    builder.setIcon(R.drawable.scanicon);
                    builder.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestCameraPermission();
                        }
                    });

                    builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                    Button positiveButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    // The button color can be set only after show(), because the button exists
                    // only once the dialog is created.
                    positiveButton.setTextColor(getResources().getColor(R.color.color_base));
                }
            }
        });
        addContractBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order of checks is: connection, then both fields filled. Only then is the
                // login sent and the dialog closed. On an error the dialog stays open.
                if (!CommonHelper.validateConnection(requireContext())) {
                    showError(R.string.conectionOut, false);
                } else if (nuevoContratoTxt.getText().toString().isEmpty()
                        || nuevoDNITxt.getText().toString().isEmpty()) {
                    showError(R.string.contractDniEmpty, false);
                } else {
                    // An empty string means no company. This happens when the spinner is hidden or
                    // still on its prompt, because the prompt matches no record's name. If two
                    // records share a name, the last one wins.
                    String companyId = "";
                    if (spinnerCompanias.getVisibility() == View.VISIBLE) {
                        for (int i = 0; i < listaAbonados.size(); i++) {
                            if (listaAbonados.get(i).getNombreCompaniaSuministradora().equals(spinnerCompanias.getSelectedItem().toString())) {
                                companyId = listaAbonados.get(i).getIdCompaniaSuministradora();
                            }
                        }
                    }
                    presenter.userLogin(nuevoContratoTxt.getText().toString(), nuevoDNITxt.getText().toString(), companyId);
                    dialog.dismiss();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void showError(int message, boolean isServerOffline) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        TextView titleText = dialog.findViewById(R.id.dialogTxt);
        Button aceptarBtn = dialog.findViewById(R.id.aceptar);
        titleText.setText(message);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isServerOffline) {
                    dialog.dismiss();
                    if (getFragmentManager() != null) {
                        CommonHelper.serverOffline(getFragmentManager(), requireContext());
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void showConfirm(int message) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);
        TextView titleText = dialog.findViewById(R.id.dialogTxt);
        Button aceptarBtn = dialog.findViewById(R.id.aceptar);
        titleText.setText(message);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogEmail != null) {
                    dialogEmail.dismiss();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void showConfirmSuministradora(List<Abonado> listAbonados, int message, boolean isServerOffline) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        TextView titleText = dialog.findViewById(R.id.dialogTxt);
        Button aceptarBtn = dialog.findViewById(R.id.aceptar);
        titleText.setText(message);
        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isServerOffline) {
                    dialog.dismiss();
                    if (getFragmentManager() != null) {
                        CommonHelper.serverOffline(getFragmentManager(), requireContext());
                    }
                } else {
                    createDialogNuevocontrato(listAbonados);
                    dialog.dismiss();
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void fillAlias(String alias) {
        aliasTxt.setText(alias);
    }

    @Override
    public void goLogin() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // finish() only schedules the activity to close, so starting MainActivity through this
        // fragment still works afterwards.
        requireActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Only turning the switch on asks for confirmation. Turning it off runs no code here.
        if (view.getId() == R.id.switch_button) {
            if (switchButton.isChecked()) {
                Dialog dialog = new Dialog(requireContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_exit_app);
                TextView titleText = dialog.findViewById(R.id.dialogTxt);
                Button aceptarBtn = dialog.findViewById(R.id.aceptar);
                Button noBtn = dialog.findViewById(R.id.cancel);
                titleText.setText(R.string.contratoPrincipal);
                aceptarBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A result of 1 means the main flag update succeeded. The shown contract
                        // is then marked as main, and that record is saved to user settings with
                        // language "ES".
                        int i = userDao.actualizarContratoPrincipal(requireContext());
                        if (i == 1) {
                            userDao.actualizarContrato(requireContext(), contratoTxt.getText().toString());
                            Abonado abonado = userDao.buscarAbonadoPorContratoPrincipal(requireContext());
                            UserSettingsHelper.saveUserSettings(
                                    requireContext(),
                                    abonado.getAlias(),
                                    abonado.getDni(),
                                    abonado.getContrato(),
                                    "ES",
                                    abonado.getId(),
                                    abonado.getLocalidadSuministro()
                            );
                            // Locked once the contract is main.
                            switchButton.setEnabled(false);
                        } else {
                            showError(R.string.actualizarContratoError, false);
                            // The switch goes back off, so the user can try again.
                            switchButton.setChecked(false);
                        }
                        dialog.dismiss();
                    }
                });
                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        switchButton.setChecked(false);
                    }
                });
                dialog.create();
                dialog.show();
            }
        }
    }

    /**
     * The permissions asked for match the check in the scan button, so a grant of all of them lets
     * initCamera run.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, such as a cancelled request, grants nothing.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            // A result below 0 is PERMISSION_DENIED. If any permission is denied, the camera does
            // not start.
            if (result < 0) {
                allGranted = false;
            }
        }

        if (allGranted) {
            initCamera();

        }
    }

    /**
     * Inserts an empty JPEG entry named after the current time in milliseconds. The camera app is
     * then asked to write the photo to it, and onActivityResult receives the result under
     * REQUEST_CAMERA.
     */
    private void initCamera() {
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = requireContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                // If the insert in initCamera returned null, neither branch runs and nothing is
                // scanned.
                if (resultCode == Activity.RESULT_OK && imageUri != null) {
                    inspect(imageUri);
                } else if (imageUri != null) {
                    // A cancelled capture leaves the empty image row, which is removed here.
                    requireContext().getContentResolver().delete(imageUri, null, null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Decodes the photo and passes it to text recognition. The decoded bitmap is then recycled,
     * the stream closed and the MediaStore entry deleted, even when opening the stream fails.
     */
    private void inspect(Uri uri) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = requireContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // A sample size of 2 halves each side. For example, a 4000x3000 photo decodes as
            // 2000x1500, a quarter of the pixels.
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;

            bitmap = BitmapFactory.decodeStream(is, null, options);
            inspectFromBitmap(bitmap);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Failed to find the file: " + uri, e);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.w(TAG, "Failed to close InputStream", e);
                }
            }

            // Since the scanner does not need the image, we can delete its
            // reference from the media store.
            requireContext().getContentResolver().delete(uri, null, null);
        }
    }

    private void inspectFromBitmap(Bitmap bitmap) {

        TextRecognizer textRecognizer = new TextRecognizer.Builder(requireContext()).build();
        try {
            if (!textRecognizer.isOperational()) {
                new AlertDialog.Builder(requireContext())
                        .setMessage("Text recognizer could not be set up on your device").show();
                return;
            }
            // Landscape images are turned 90 degrees. For example, a 2000x1500 bitmap becomes
            // 1500x2000 before recognition.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> origTextBlocks = textRecognizer.detect(frame);

            List<TextBlock> textBlocks = new ArrayList<>();
            for (int i = 0; i < origTextBlocks.size(); i++) {
                TextBlock textBlock = origTextBlocks.valueAt(i);
                textBlocks.add(textBlock);
            }
            // Blocks are ordered from top to bottom, with the left edge breaking ties, so lines
            // are read in page order.
            Collections.sort(textBlocks, new Comparator<TextBlock>() {
                @Override
                public int compare(TextBlock o1, TextBlock o2) {
                    int diffOfTops = o1.getBoundingBox().top - o2.getBoundingBox().top;
                    int diffOfLefts = o1.getBoundingBox().left - o2.getBoundingBox().left;
                    if (diffOfTops != 0) {
                        return diffOfTops;
                    }
                    return diffOfLefts;
                }
            });

            List<String> lines = new ArrayList<>();
            for (TextBlock textBlock : textBlocks) {
                if (textBlock != null && textBlock.getValue() != null) {
                    for (String line : textBlock.getValue().split("\\n")) {
                        Matcher cifMatcher = cifPattern.matcher(line);
                        Matcher nifMatcher = nifPattern.matcher(line);
                        Matcher contractMatcher = contractPattern.matcher(line);
                        // Only whole lines matching the CIF, NIF or contract pattern are kept; any
                        // other text is dropped.
                        if (cifMatcher.matches() || nifMatcher.matches() || contractMatcher.matches()) {
                            lines.add(line);
                        }
                    }
                }
            }
            // Exactly two matches are needed. The upper one fills the contract field and the lower
            // one fills the DNI field of the latest new contract dialog. One match or three or
            // more gives the scan error.
            if (lines.size() == 2) {
                nuevoContratoTxt.setText(lines.get(0));
                nuevoDNITxt.setText(lines.get(1));
            } else {
                showError(R.string.scanError, false);
            }
        } finally {
            // Runs even after the early return, so the recognizer is released on every path.
            textRecognizer.release();
        }
    }
}
