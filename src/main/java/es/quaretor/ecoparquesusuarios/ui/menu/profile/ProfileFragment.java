/*
 * Shows the user's stored contracts as a list and lets the user add a contract through a dialog,
 * either by typing the contract number and identity document or by photographing them for
 * on-device text recognition. onViewCreated loads the main Abonado and all stored entries from
 * UserDao and builds a ContractAdapter, which marks the main contract and offers deletion for the
 * rest. The list is rebuilt after a success message is accepted or a row is deleted. New contracts
 * go to ProfilePresenter.userLogin, and showError, showConfirm, showConfirmCompany and goLogin
 * implement ProfileContract.View. Scanning runs from the permission check through initCamera,
 * onActivityResult, inspect and inspectFromBitmap; the imageUri field carries the photo location
 * between these steps, and the recognized values end up in the dialog's text fields.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.models.SimpleDividerItemDecoration;
import es.quaretor.ecoparquesusuarios.repositories.api.AuthApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for the add button and as the ProfileContract.View handed to
 * ProfilePresenter, so the dialog methods below are reachable from the presenter.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener, ProfileContract.View {

    private RecyclerView contractReciclerView;
    private ProfilePresenter presenter;
    private UserDao userDao;
    /**
     * Main Abonado looked up by its contract. onBindViewHolder compares every row with it, so it
     * must be loaded before the list is filled.
     */
    private Abonado abonado;
    /**
     * Written by initCamera and read in onActivityResult, which gets only a result code for the
     * capture. It stays null when the media store insert gives no row, and both readers then skip
     * the image.
     */
    private Uri imageUri;
    private static final String TAG = "TAG";
    /**
     * Serves both as the permission request code and as the camera activity request code.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * One letter followed by eight digits, for example B12345678.
     */
    private static final Pattern cifPattern = Pattern.compile("^[a-zA-Z]{1}[0-9]{8}$");
    /**
     * One letter or digit, seven digits, then one letter or digit, nine characters in all, for
     * example X1234567L. The pattern has no anchors, but it is used with matches(), so the whole
     * line must fit.
     */
    private static final Pattern nifPattern = Pattern.compile("([a-z]|[A-Z]|[0-9])[0-9]{7}([a-z]|[A-Z]|[0-9])");
    /**
     * Eight digits, a slash and three digits, for example 12345678/123.
     */
    private static final Pattern contractPattern = Pattern.compile("([0-9]{8}[/][0-9]{3})");
    /**
     * Point at the fields of the most recently opened new-contract dialog, so a scan can fill them
     * after the camera returns.
     */
    private EditText nuevoContratoTxt, nuevoDNITxt;
    /**
     * Spinner entries: a prompt at index 0, then one company name per Abonado in list order.
     */
    private ArrayList<String> nombresCompanias;
    /**
     * Argument key for the offline flag. newInstance writes it and onViewCreated reads it.
     */
    private static String ARG_PARAM1 = "serverOffline";
    private Bundle bundle;
    /**
     * True when the fragment was created for an offline server. It is also passed on to
     * QrIdentifierFragment when a row is tapped.
     */
    private boolean serverOffline;

    public ProfileFragment() {
    }

    /**
     * Stores the offline flag in the fragment arguments, which the framework keeps when it
     * recreates the fragment.
     */
    public static ProfileFragment newInstance(boolean offline) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, offline);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    /**
     * The main Abonado is loaded before fillRecicler because the adapter compares every row with
     * it. The add button is hidden when there is no connection or when the fragment was created
     * offline.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userDao = new UserDao();
        contractReciclerView = view.findViewById(R.id.contracts_recicler_view);
        Button newContractBtn = view.findViewById(R.id.profile_add_contract_btn);
        newContractBtn.setOnClickListener(this);
        presenter = new ProfilePresenter(this, requireContext(), new AuthApi());
        abonado = userDao.buscarAbonadoPorContratoPrincipal(requireContext());
        fillRecicler(userDao.AllAbonados(requireContext()));
        bundle = getArguments();
        if (bundle != null) {
            serverOffline = bundle.getBoolean(ARG_PARAM1);
        }
        if (!CommonHelper.validateConnection(requireContext()) || serverOffline) {
            newContractBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the activity toolbar title. It is skipped while the fragment has no activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            Toolbar mainToolbar = getActivity().findViewById(R.id.main_toolbar);
            mainToolbar.setTitle(R.string.side_bar_contracts);
        }
    }

    /**
     * Opens the new-contract dialog with an empty list, so the company spinner is not set up and
     * both fields start blank.
     */
    @Override
    public void onClick(View widget) {
        switch (widget.getId()) {
            case R.id.profile_add_contract_btn:
                createDialogNuevocontrato(Collections.<Abonado>emptyList());
                break;
        }
    }

    /**
     * Builds a new adapter over the given list on every call: at start, after showConfirm is
     * accepted and after a deletion. Earlier adapters are simply replaced.
     */
    private void fillRecicler(ArrayList<Abonado> listContract) {
        // Fixed size
        contractReciclerView.setHasFixedSize(true);
        // Layout Manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        contractReciclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new ProfileFragment.ContractAdapter(listContract);
        // The divider is added once; each refresh after adding or deleting keeps it.
        if (contractReciclerView.getItemDecorationCount() == 0) {
            contractReciclerView.addItemDecoration(new SimpleDividerItemDecoration(requireContext()));
        }
        contractReciclerView.setAdapter(adapter);
    }

    @Override
    public void createDialogNuevocontrato(final List<Abonado> listaAbonados) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_new_contract);

        Button confirmBtn;
        final Spinner compSpinner;
        ImageView spinnerImg;
        ImageView scanBtn;

        confirmBtn = dialog.findViewById(R.id.add_contract_btn);
        scanBtn = dialog.findViewById(R.id.scanBtn);

        compSpinner = dialog.findViewById(R.id.spinner_comp);
        spinnerImg = dialog.findViewById(R.id.imageView7);
        nuevoContratoTxt = dialog.findViewById(R.id.add_contract_txt);
        nuevoDNITxt = dialog.findViewById(R.id.add_dni_txt);

        // Example: three entries give four spinner items, the prompt plus three company names, and
        // selection 0 leaves the prompt showing.
        if (!listaAbonados.isEmpty() &&  listaAbonados.size() > 1){
            nombresCompanias = new ArrayList<>();
            nombresCompanias.add(getString(R.string.seleccioneCompania));
            for (Abonado entry: listaAbonados) {
                nombresCompanias.add(entry.getNombreCompaniaSuministradora());
            }
            final ArrayAdapter<String> adapterCompanias = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, nombresCompanias);
            compSpinner.setAdapter(adapterCompanias);
            compSpinner.setSelection(0);
            compSpinner.setVisibility(View.VISIBLE);
            spinnerImg.setVisibility(View.VISIBLE);
            nuevoContratoTxt.setText(listaAbonados.get(0).getContrato());
            nuevoDNITxt.setText(listaAbonados.get(0).getDni());
        }

        // The camera permission is checked on every version, and storage only below Android Q. If
        // either required permission is missing, an explanation dialog leads to
        // requestCameraPermission instead of opening the camera.
        scanBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                //apartado para comprobar permisos
                // si el permiso de Almacenamiento de datos o el de la camara no esta concebido , se lo pedimos al usuario
                // Storage is asked for, and checked, only below Android Q, where MediaStore needs it.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat
                        .checkSelfPermission(requireContext(), Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || ActivityCompat
                        .checkSelfPermission(requireContext(), Manifest.permission
                                .CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder pregunta = new AlertDialog.Builder(requireContext());
                    TextView mensaje = new TextView(requireContext());
                    mensaje.setText(Html.fromHtml(getString(R.string.textPermissionCamera)));
                    mensaje.setPadding(20, 20, 20, 20);
                    mensaje.setTextSize(15);
                    mensaje.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    pregunta.setCancelable(false);
                    pregunta.setTitle(R.string.labelPermissionCamera);
                    pregunta.setView(mensaje);
                    pregunta.setIcon(R.drawable.scanicon);
                    //Añadimos el boton de continuar
                    pregunta.setPositiveButton(R.string.continuar, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestCameraPermission();
                        }

                    });
                    // si pulsa en cancelar se cierra el aviso
                    pregunta.setNegativeButton(R.string.cancelar, new DialogInterface
                            .OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog answer = pregunta.create();
                    answer.show();
                    // An AlertDialog's buttons exist only after show(), so the colour is set after
                    // the dialog is displayed.
                    Button button_positivo = answer.getButton(DialogInterface.BUTTON_POSITIVE);
                    button_positivo.setTextColor(getResources().getColor(R.color.color_base));
                } else {
                    initCamera();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is sent, and the add dialog stays open behind the
                // error.
                if (CommonHelper.validateConnection(requireContext())) {
                    // Both fields are needed: an error is shown when either is empty.
                    if (nuevoContratoTxt.getText().toString().isEmpty() || nuevoDNITxt.getText().toString().isEmpty()) {
                        showError(R.string.contractDniEmpty, false);
                    } else {
                        // Stays empty unless the spinner is visible and its selected text equals a
                        // company name. When the prompt is still selected and no company has that
                        // text, an empty id is sent.
                        String companySelected = "";
                        if (compSpinner.getVisibility() == View.VISIBLE){
                            // Every entry whose name equals the selection overwrites the id. If
                            // two entries share a name, the later one wins: with names A, B, A and
                            // A selected, the third entry's id is used.
                            for (int i = 0; i < listaAbonados.size(); i++){
                                String nameAbb = listaAbonados.get(i).getNombreCompaniaSuministradora();
                                CharSequence companyChoice = compSpinner.getSelectedItem().toString();
                                if (nameAbb.equals(companyChoice)){
                                    companySelected = listaAbonados.get(i).getIdCompaniaSuministradora();
                                }
                            }
                        }
                        // The dialog closes right after the values are handed to the presenter.
                        presenter.userLogin(nuevoContratoTxt.getText().toString(), nuevoDNITxt.getText().toString(), companySelected);
                        dialog.dismiss();
                    }
                } else {
                    showError(R.string.conectionOut, false);
                }
            }
        });

        dialog.create();
        dialog.show();
    }

    @Override
    public void showError(int err, final  boolean offline) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);
        TextView text;
        text = dialog.findViewById(R.id.dialogTxt);
        Button btn = dialog.findViewById(R.id.aceptar);
        text.setText(err);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offline) {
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
    public void showConfirm(int err) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(false);
        TextView text;
        text = dialog.findViewById(R.id.dialogTxt);
        Button btn = dialog.findViewById(R.id.aceptar);

        text.setText(err);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                fillRecicler(userDao.AllAbonados(requireContext()));
            }
        });

        dialog.create();
        dialog.show();
    }

    @Override
    public void showConfirmCompany(final List<Abonado> listaAbonados, int err, final boolean offline) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);
        TextView text;
        text = dialog.findViewById(R.id.dialogTxt);
        Button btn = dialog.findViewById(R.id.aceptar);

        text.setText(err);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offline) {
                    dialog.dismiss();
                    if (getFragmentManager() != null) {
                    CommonHelper.serverOffline(getFragmentManager(), requireContext());
                    }
                } else {
                    dialog.dismiss();
                    createDialogNuevocontrato(listaAbonados);
                }

            }
        });

        dialog.create();
        dialog.show();
    }

    @Override
    public void goLogin() {
        // The intent is built from getActivity() before finish() is called on that activity, and
        // then MainActivity is started.
        Intent login = new Intent(getActivity(), MainActivity.class);
        requireActivity().finish();
        startActivity(login);
    }

    /**
     * Asks for the camera permission, plus storage below Android Q, under REQUEST_CAMERA. The
     * answer comes back through onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");
        requestPermissions(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    /**
     * Opens the camera only when every entry in grantResults is granted. Denied entries are
     * negative, so [0, -1] keeps the camera closed, while [0, 0] opens it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as from a cancelled request, grants nothing.
        boolean permiss = grantResults.length > 0;
        for (int permiso : grantResults) {
            if(permiso < 0)
                permiss = false;
        }
        if (permiss) {
            initCamera();
        }
    }

    /*
    * Se ocupaa de abrir la camara reservando primero un espacio en memoria
    * */
    private void initCamera() {
        // Inserting a media store row first gives the camera a location to write the full image
        // into. The row's Uri is kept in imageUri so onActivityResult can read it or delete it.
        String nameImagen = System.currentTimeMillis()+".jpg";
        ContentValues values=new ContentValues();
        values.put(MediaStore.Images.Media.TITLE,
                nameImagen);
        values.put(MediaStore.Images.Media.MIME_TYPE,"image/jpeg");
        imageUri = requireContext().getContentResolver().insert(MediaStore
                .Images.Media.EXTERNAL_CONTENT_URI,values);
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        // The capture result comes back to onActivityResult under REQUEST_CAMERA.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CAMERA is handled here; any other code goes to the superclass.
        switch (requestCode){
            case REQUEST_CAMERA:
                // On success the image is read and scanned, and inspect then deletes the row as
                // well, so no capture stays in the media store whatever the outcome.
                if(resultCode==Activity.RESULT_OK) {
                    if (imageUri != null) {
                        inspect(imageUri);
                    }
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

    /* se obtienen los datos de imagen tomada */
    private void inspect(Uri uri) {
        // Decodes the photo and scans it. The finally block then recycles the bitmap, closes the
        // stream and deletes the image row, whether or not decoding worked.
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = requireContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes at half the width and half the height: a 4000x3000 photo becomes a 2000x1500
            // bitmap, a quarter of the pixels.
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            inspectFromBitmap(bitmap);
        } catch (FileNotFoundException e) {
            // Only a missing file is caught here. The finally block still deletes the row.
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
            requireContext().getContentResolver().delete(uri, null, null);
        }
    }

    /*
    * Ocupado de escaninar los datos de la imagen y devolver los datos del abonado por medio de
    * expresiones regulares.
    * */
    private void inspectFromBitmap(Bitmap bitmap) {
        //Creando el detector de texto
        TextRecognizer textRecognizer =
                new TextRecognizer.Builder(requireContext()).build();
        // The recognizer is released in finally, and this covers the early return when it is not
        // operational as well.
        try {
            if (!textRecognizer.isOperational()) {
                new AlertDialog.Builder(requireContext())
                        .setMessage("Text recognizer could not be set up on your device")
                        .show();
                return;
            }

            // Landscape bitmaps are rotated by 90 degrees, so a 2000x1500 bitmap becomes
            // 1500x2000, taller than it is wide.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);
            List<TextBlock> list = new ArrayList<>();
            // Copies the detected blocks out of the SparseArray so they can be sorted.
            for (int i = 0; i < textBlocks.size(); i++) {
                TextBlock textBlock = textBlocks.valueAt(i);
                list.add(textBlock);
            }
            // Sorts by top edge, then by left edge, which puts blocks in reading order. A block
            // with top 10 comes before one with top 40, and two blocks with top 10 go left before
            // right.
            Collections.sort(list, new Comparator<TextBlock>() {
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

            List<String> words =  new ArrayList<>();
            for (TextBlock textBlock : list) {
                if (textBlock != null && textBlock.getValue() != null) {
                    // Splits each block into lines and keeps a line only if one of the three
                    // patterns matches it in full. A line reading 12345678/123 is kept, while
                    // Contract 12345678/123 is dropped.
                    String[] datos = textBlock.getValue().split("\\n");
                    for (String linea: datos) {
                        Matcher cifMatcher = cifPattern.matcher(linea);
                        Matcher nifMatcher = nifPattern.matcher(linea);
                        Matcher contractMatcher = contractPattern.matcher(linea);
                        if (cifMatcher.matches()) {
                            words.add(linea);
                        } else if (nifMatcher.matches()) {
                            words.add(linea);
                        } else if (contractMatcher.matches()) {
                            words.add(linea);
                        }
                    }
                }
            }
            // Exactly two matched lines are needed, and reading order decides their roles: the
            // first goes to the contract field and the second to the DNI field. Zero, one, or
            // three or more matches show the scan error instead.
            if (words.size() == 2) {
                nuevoContratoTxt.setText(words.get(0));
                nuevoDNITxt.setText(words.get(1));
            } else  {
                showError(R.string.scanError, false);
            }

        } finally {
            textRecognizer.release();
        }
    }

    /**
     * An inner class, so it reads the fragment's abonado, serverOffline and userDao directly. It
     * holds the list it is given.
     */
    public class ContractAdapter extends RecyclerView.Adapter<ProfileFragment.ContractAdapter.ContractViewHolder> {
        private ArrayList<Abonado> mDataset;

        // Provide a reference to the views for each data item
        class ContractViewHolder extends RecyclerView.ViewHolder  {
            TextView contractNumberTxt;
            TextView aliasTxt;
            LinearLayout contractLayout;
            ImageView imageCheck;
            ImageView imageDelete;
            /**
             * The Abonado bound to this row. It is reset on each bind, so the row-click listener
             * opens the row's current entry.
             */
            Abonado abonado;

            ContractViewHolder(View v) {
                super(v);
                contractNumberTxt = v.findViewById(R.id.item_contract_number);
                aliasTxt = v.findViewById(R.id.item_alias);
                contractLayout = v.findViewById(R.id.contract_layout);
                imageCheck = v.findViewById(R.id.imageCheck);
                imageDelete = v.findViewById(R.id.imageDelete);
            }
        }

        ContractAdapter(ArrayList<Abonado> myDataset) {
            this.mDataset = myDataset;
        }

        @Override
        @NonNull
        public ContractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_contract, parent, false);
            return new ContractViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ContractViewHolder holder, final int position) {
            holder.abonado = mDataset.get(position);
            // The row whose contract equals the main subscriber's contract gets the check mark,
            // and every other row gets the delete icon, so the main contract can never be deleted
            // from this list.
            // Recycled holders get both icons set, so a row never keeps the other one's icon.
            if (holder.abonado.getContrato().equals(abonado.getContrato())) {
                holder.imageCheck.setVisibility(View.VISIBLE);
                holder.imageDelete.setVisibility(View.GONE);
            } else {
                holder.imageDelete.setVisibility(View.VISIBLE);
                holder.imageCheck.setVisibility(View.GONE);
            }
            holder.contractNumberTxt.setText(mDataset.get(position).getContrato());
            holder.aliasTxt.setText(mDataset.get(position).getAlias());
            // Tapping a row replaces main_fragment with QrIdentifierFragment for that Abonado and
            // adds the change to the back stack, so going back returns to this list.
            holder.contractLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_fragment, QrIdentifierFragment.newInstance(holder.abonado, serverOffline));
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });

            // Asks for confirmation before deleting. Accepting removes the entry by its contract
            // number and rebuilds the list from storage with a new adapter.
            holder.imageDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialogDelete = new Dialog(requireContext());
                    dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    Objects.requireNonNull(dialogDelete.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogDelete.setContentView(R.layout.dialog_exit_app);

                    TextView text;
                    Button aceptBtn, cancelBtn;

                    text = dialogDelete.findViewById(R.id.dialogTxt);
                    aceptBtn = dialogDelete.findViewById(R.id.aceptar);
                    cancelBtn = dialogDelete.findViewById(R.id.cancel);

                    text.setText(R.string.deleteContract);
                    aceptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The entry is taken from the position this row was bound with when
                            // the listener was set.
                            userDao.borrarContrato(requireContext(), mDataset.get(position).getContrato());
                            dialogDelete.dismiss();
                            fillRecicler(userDao.AllAbonados(requireContext()));
                        }
                    });

                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogDelete.dismiss();
                        }
                    });

                    dialogDelete.create();
                    dialogDelete.show();

                }
            });

        }

        @Override
        public int getItemCount() {
            // The row count follows the list given to the constructor.
            return mDataset.size();
        }

    }
}
