/*
 * Login screen that takes a contract number and an identity document, typed or read from a camera
 * photo by text recognition, and hands them to LoginPresenter. The presenter answers through the
 * LoginContract.View callbacks here. showError reports failures. showConfirmCompany fills a
 * company spinner that the next login attempt reads. dialogTerminos, once the terms are accepted,
 * saves the user's settings and opens MenuActivity. The scan path runs from the scan button
 * through a permission check or request to initCamera, then onActivityResult, inspect and
 * inspectFromBitmap, with imageUri carrying the MediaStore row between the camera launch and its
 * result.
 */
package es.quaretor.ecoparquesusuarios.ui.main.login;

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
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.tabs.TabLayout;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.CustomPagerAdapter;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;
import es.quaretor.ecoparquesusuarios.repositories.api.AuthApi;
import es.quaretor.ecoparquesusuarios.ui.menu.MenuActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public class LoginFragment extends Fragment implements View.OnClickListener, LoginContract.View {

    private LoginPresenter presenter;

    private EditText contratoTxt;
    private EditText dniTxt;
    private Button loginBtn;
    private ProgressBar prog;
    private ImageView scan;
    private ImageView infoBtn;
    private Spinner suministradorasSpinner;
    private Spinner idiomaSpinner;
    private ImageView imageViewSpinnerCompanias;
    private TextView textViewSpinnerCompanias;
    /**
     * Saved user settings read in onViewCreated; the keys USER_CONTRACT, USER_DNI, USER_LANGUAGE
     * and VERSION_APP are read from it.
     */
    private Map<String, String> data;
    /**
     * Abonados returned when the contract belongs to several companies; set by showConfirmCompany
     * and matched by company name against the spinner selection in onClick.
     */
    private List<Abonado> listAbonados;

    /**
     * MediaStore row the camera writes its photo into; set by initCamera and read or deleted in
     * onActivityResult.
     */
    private Uri imageUri;

    /**
     * Request code passed both to requestPermissions and to startActivityForResult;
     * onActivityResult dispatches on it.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final String TAG = "TAG";

    //args for cif y nif contratos
    private static final Pattern cifPattern =
            Pattern.compile("^[a-zA-Z]{1}[0-9]{8}$");
    /**
     * Nine characters: a letter or digit, seven digits, then a letter or digit, so "12345678Z"
     * matches. Because inspectFromBitmap uses matches(), the whole line must fit, so this
     * unanchored pattern behaves as if anchored.
     */
    private static final Pattern nifPattern =
            Pattern.compile("([a-z]|[A-Z]|[0-9])[0-9]{7}([a-z]|[A-Z]|[0-9])");

    /**
     * Eight digits, a slash and three digits, e.g. "12345678/001"; LoginPresenter strips the slash
     * before sending.
     */
    private static final Pattern contractPattern =
            Pattern.compile("([0-9]{8}[/][0-9]{3})");
    public static LoginFragment newInstance() {
        return new LoginFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull  View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter keeps this fragment as its view and calls back into it once the AuthApi
        // request answers.
        presenter = new LoginPresenter(new AuthApi(), this, requireContext());
        data = UserSettingsHelper.getUserSettings(requireContext());
        idiomaSpinner = view.findViewById(R.id.spinner);
        suministradorasSpinner = view.findViewById(R.id.spinner_comp);
        loginBtn = view.findViewById(R.id.logIn);
        loginBtn.setOnClickListener(this);
        contratoTxt = view.findViewById(R.id.direccion);
        dniTxt = view.findViewById(R.id.dni);
        prog = view.findViewById(R.id.prog);
        scan = view.findViewById(R.id.scanBtn);
        scan.setOnClickListener(this);
        infoBtn = view.findViewById(R.id.infoBtn);
        infoBtn.setOnClickListener(this);
        imageViewSpinnerCompanias = view.findViewById(R.id.imageView5);
        textViewSpinnerCompanias = view.findViewById(R.id.textView18);

        // The fields are prefilled only when both saved values are non-empty; requireNonNull
        // throws if either key is absent from the settings map.
        if (!(Objects.requireNonNull(data.get("USER_CONTRACT")).isEmpty()) && !(Objects.requireNonNull(data.get("USER_DNI")).isEmpty())){
            contratoTxt.setText(data.get("USER_CONTRACT"));
            dniTxt.setText(data.get("USER_DNI"));
        }

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item,  getResources().getStringArray(R.array.languages));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        idiomaSpinner.setAdapter(adapter);
        idiomaSpinner.setSelection(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Hides the activity toolbar and locks the drawer closed on this screen; the drawer call
        // runs only when a toolbar was found and expects drawer_layout to exist then too.
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.logIn:
                // Stays empty unless a company is matched below, so a first attempt sends an empty
                // company id.
                String idCompaniaSpinner = "";

                loginBtn.setClickable(false);//bloquea el boton para evitar doble click;

                // The list is consulted only after showConfirmCompany has made the spinner visible
                // with more than one abonado. Index 0 is a placeholder prompt whose text matches
                // no company name, so leaving it selected keeps the id empty. Otherwise the first
                // abonado whose company name equals the selected text supplies the id.
                if (suministradorasSpinner.getVisibility() == View.VISIBLE && listAbonados != null && listAbonados.size() > 1){
                    for (int i = 0; i < listAbonados.size(); i++) {
                        if(listAbonados.get(i).getNombreCompaniaSuministradora().equals(suministradorasSpinner.getSelectedItem().toString())){
                            idCompaniaSpinner = listAbonados.get(i).getIdCompaniaSuministradora();
                            break;
                        }
                    }
                }
                // With no connection the request is skipped and showError re-enables the button;
                // otherwise one of the presenter's view callbacks does.
                if(CommonHelper.validateConnection(requireContext())){
                    showProgress();
                    presenter.userLogin(
                            contratoTxt.getText().toString(),
                            dniTxt.getText().toString(),
                            idCompaniaSpinner);
                }else{
                    showError(R.string.conectionOut);
                }

                break;
            case R.id.infoBtn:
                dialogViewPager(); // ver carrousel con informacion
                break;

            case R.id.scanBtn:
                // scanear contrato y dni
                // Checks what requestCameraPermission asks for: storage only below API 29.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    initCamera();
                } else {
                    // Without the permissions an explanatory dialog comes first; only its positive
                    // button leads to requestCameraPermission, and onRequestPermissionsResult then
                    // starts the camera.
                    AlertDialog.Builder mensaje = new AlertDialog.Builder(requireContext());
                    TextView txtTitle = new TextView(requireContext());
                    txtTitle.setText(Html.fromHtml(getString(R.string.textPermissionCamera)));
                    txtTitle.setPadding(20, 20, 20, 20);
                    txtTitle.setTextSize(15);
                    txtTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    mensaje.setCancelable(false);
                    mensaje.setTitle(R.string.labelPermissionCamera);
                    mensaje.setView(txtTitle);
                    mensaje.setIcon(R.drawable.scanicon);
                    mensaje.setPositiveButton(R.string.continuar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            requestCameraPermission();
                        }
                    });
                    mensaje.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = mensaje.create();
                    alert.show();
                    // getButton returns the button only once the dialog has been shown, which is
                    // why the colour is set after show().
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.color_base));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog informativo sobre el uso de la app
     */
    private void dialogViewPager(){
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_view_pager);
        // Not cancelable, so the close button is the way out of the carousel.
        dialog.setCancelable(false);

        ViewPager viewPager = dialog.findViewById(R.id.viewpager);
        TabLayout tabLayout = dialog.findViewById(R.id.tabs);
        ImageView closeBtn = dialog.findViewById(R.id.closeInfo);

        CustomPagerAdapter adapter = new CustomPagerAdapter(requireContext());
        viewPager.setAdapter(adapter);

        // Passing true lets the tab layout rebuild its tabs whenever the adapter's data changes.
        tabLayout.setupWithViewPager(viewPager, true);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.cancelLongPress();
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }

    @Override
    public void showError(int res) {
        // Ends a failed attempt, so it also stops the progress bar and re-enables the login button
        // disabled in onClick.
        hideProgress();
        loginBtn.setClickable(true);
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        TextView txt = dialog.findViewById(R.id.dialogTxt);
        Button accept = dialog.findViewById(R.id.aceptar);
        // res is a string resource id, shown through the setText(int) overload.
        txt.setText(res);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    private void navigateToMap(Abonado abonado){
        // Persists the abonado's alias, DNI, contract, id and supply locality together with the
        // language already saved, before leaving the screen.
        UserSettingsHelper.saveUserSettings(requireContext(),
                abonado.getAlias(),
                abonado.getDni(),
                abonado.getContrato(),
                data.get("USER_LANGUAGE"),
                abonado.getId(),
                abonado.getLocalidadSuministro());
        Intent intent;
        intent = new Intent(requireContext(), MenuActivity.class);
        // Finishing the host activity means back navigation from MenuActivity does not return to
        // this login screen.
        requireActivity().finish();
        startActivity(intent);
    }

    @Override
    public void dialogTerminos(final Abonado abonado) {
        // Called by the presenter on a successful login, after it has stored the session cookie
        // and the abonado.
        hideProgress();
        loginBtn.setClickable(true);
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_terminos);
        dialog.setCancelable(false);

        TextView termTxt = dialog.findViewById(R.id.terminosTxt);
        TextView versionTxt = dialog.findViewById(R.id.versionTxt);
        CheckBox aceptarCheck = dialog.findViewById(R.id.aceptarCheck);
        Button button = dialog.findViewById(R.id.aceptarBtn);

        // Builds e.g. "v3.0" from a saved VERSION_APP of "3".
        versionTxt.setText("v" + data.get("VERSION_APP")+".0");

        termTxt.setText(Html.fromHtml(getString(R.string.terminosTxt)));
        termTxt.setMovementMethod(new ScrollingMovementMethod());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until the check box is ticked, and the dialog can't be
                // cancelled, so accepting the terms is the only way forward.
                if(aceptarCheck.isChecked()){
                    dialog.cancel();
                    navigateToMap(abonado);
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    @Override
    public void showProgress() {
        prog.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        prog.setVisibility(View.GONE);
    }

    @Override
    public void showConfirmCompany(List<Abonado> abonados, int error) {
        hideProgress();
        loginBtn.setClickable(true);
        // Stored so the accept handler below and the next onClick read the same list.
        listAbonados = abonados;
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);

        TextView txt = dialog.findViewById(R.id.dialogTxt);
        Button accept = dialog.findViewById(R.id.aceptar);
        txt.setText(error);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Placeholder prompt at index 0, then one entry per abonado in list order, so
                // spinner item i+1 names the company of listAbonados.get(i).
                List<CharSequence> array = new ArrayList<>();
                array.add(getString(R.string.seleccioneCompania));

                for (Abonado row: listAbonados) {
                    array.add(row.getNombreCompaniaSuministradora());
                }
                final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_item, array);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                suministradorasSpinner.setAdapter(adapter);
                suministradorasSpinner.setSelection(0);
                // onClick reads the spinner only while it is visible, which it becomes here.
                suministradorasSpinner.setVisibility(View.VISIBLE);
                imageViewSpinnerCompanias.setVisibility(View.VISIBLE);
                textViewSpinnerCompanias.setVisibility(View.VISIBLE);

                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // imageUri can be null when the MediaStore insert in initCamera returned no
                    // row.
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
        }
    }

    /**
     * Decodes the photo at reduced size and passes it to text recognition; the finally block
     * deletes the MediaStore row, so the captured photo is removed after success, failure or a
     * missing file alike.
     */
    private void inspect(Uri uri) {
        InputStream is = null;
        Bitmap bmp = null;
        try {
            is = requireContext().getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes to 2000x1500, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            options.inScreenDensity = DisplayMetrics.DENSITY_LOW;
            bmp = BitmapFactory.decodeStream(is, null, options);
            // An image that can't be decoded is reported as a failed scan.
            if (bmp != null) {
                inspectFromBitmap(bmp);
            } else {
                showError(R.string.scanError);
            }
        } catch (FileNotFoundException e) {
            // A missing file is only logged; no error dialog is shown on this path.
            Log.w(TAG, "Failed to find the file: " + uri, e);
        } finally {
            if (bmp != null) {
                // Recycled only after inspectFromBitmap has returned, as recognition runs
                // synchronously inside it.
                bmp.recycle();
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

    /**
     * Runs on-device text recognition over the photo and fills both fields when exactly two lines
     * look like a contract, CIF or NIF.
     */
    private void inspectFromBitmap(Bitmap bitmap) {
        TextRecognizer textRecognizer = new TextRecognizer.Builder(requireContext()).build();
        try {
            // When the recognizer isn't operational the dialog replaces any scan result; release
            // still runs in the finally block.
            if (!textRecognizer.isOperational()) {
                new AlertDialog.Builder(requireContext()).setMessage("Text recognizer could not be set up on your device").show();
                return;
            }

            // Landscape bitmaps are rotated by 90 degrees into portrait, e.g. 2000x1500 becomes
            // 1500x2000; square or portrait bitmaps are used as they are.
            if (bitmap.getWidth() > bitmap.getHeight()){
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> origTextBlocks = textRecognizer.detect(frame);
            List<TextBlock> textBlocks = new ArrayList<>();
            // The SparseArray is keyed by block id, so its values are copied into a list that can
            // be sorted by position.
            for (int i = 0; i < origTextBlocks.size(); ++i) {
                TextBlock textBlock = origTextBlocks.valueAt(i);
                textBlocks.add(textBlock);
            }
            // Reading order: top edge first, then left edge. Two blocks with tops 100 and 100 and
            // lefts 50 and 20 give diffOfTops 0 and diffOfLefts 30, so the block at left 20 sorts
            // first.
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
            List<String> scanResult = new ArrayList<>();
            for (TextBlock textBlock : textBlocks) {
                if (textBlock != null && textBlock.getValue() != null) {
                    // A block can hold several lines, and each is tested on its own; matches()
                    // needs the whole line to fit a pattern, so a line carrying extra text such as
                    // a label is skipped.
                    String[] values = textBlock.getValue().split("\\n");
                    for ( String value : values){
                        if (cifPattern.matcher(value).matches() || nifPattern.matcher(value).matches() || contractPattern.matcher(value).matches()){
                            scanResult.add(value);
                        }
                    }
                }
            }
            // Exactly two matches are required: the first in reading order goes to the contract
            // field and the second to the DNI field. Zero, one, or three or more matches, a
            // repeated value included, end in the scan error.
            if (scanResult.size() == 2){
                contratoTxt.setText(scanResult.get(0));
                dniTxt.setText(scanResult.get(1));
            }else{
                showError(R.string.scanError);
            }
        } finally {
            // Frees the recognizer on every path, including the early return.
            textRecognizer.release();
        }
    }

    /**
     * Asks for the camera permission, plus storage below API 29; the answer arrives in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        // WRITE_EXTERNAL_STORAGE is requested only below API 29, as the scan button checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        requestPermissions(permissions.toArray(new String[0]), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, as from a cancelled request, grants nothing.
        boolean allAreGranted = grantResults.length > 0;
        for (int i : grantResults) {
            // Denied entries are PERMISSION_DENIED, which is -1, so any negative result blocks the
            // camera.
            if (i < 0) {
                allAreGranted = false;
            }
        }
        // The camera starts only when every requested permission was granted; otherwise nothing
        // happens and the user can press scan again.
        if (allAreGranted) {
            initCamera();
        }
    }

    /**
     * Creates an empty MediaStore image row titled with the current time in milliseconds plus
     * ".jpg" and asks the camera app to write into it; onActivityResult then reads or deletes that
     * row.
     */
    private void initCamera() {
        String fileName = System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = requireContext().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values
        );

        Intent intt = new Intent();
        intt.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera store the full image at imageUri rather than return a
        // thumbnail in the result intent, which is why onActivityResult ignores its data.
        intt.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intt, REQUEST_CAMERA);
    }
}
