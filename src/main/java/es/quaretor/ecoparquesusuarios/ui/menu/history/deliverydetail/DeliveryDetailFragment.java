/*
 * Shows one AbonadoEntrada taken from the fragment arguments: its header fields, a list of its
 * Residuo items fetched through the presenter, and a button that fetches a PDF for the same entry
 * and opens it in an external viewer. The fragment builds the presenter in onViewCreated and
 * passes itself as the view, so every result comes back through fillListDetailEntry, showError,
 * goLogin or showPdf. It must be created with newInstance, because onViewCreated requires the
 * stored entry. Both requests send the "USER_LANGUAGE" value from the user settings map.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.history.deliverydetail;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.models.Residuo;
import es.quaretor.ecoparquesusuarios.models.SimpleDividerItemDecoration;
import es.quaretor.ecoparquesusuarios.repositories.api.PdfApi;
import es.quaretor.ecoparquesusuarios.repositories.api.ResiduosEntradaApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class DeliveryDetailFragment extends Fragment implements View.OnClickListener, DeliveryDetailContract.View {
    /**
     * Bundle key under which newInstance stores the entry and onViewCreated reads it back.
     */
    private static final String ARG_PARAM1 = "idEntrada";
    private Button generarAlbaran;
    private TextView dniTxt, ecoparqueTxt, fechaTxt, contratoTxt;
    /**
     * User settings loaded in onViewCreated; only the "USER_LANGUAGE" entry is read here.
     */
    private Map<String, String> data;
    private RecyclerView residueRecyclerView;
    private DeliveryDetailPresenter presenter;
    private AbonadoEntrada abonadoEntrada;
    private Bundle bundle;


    /**
     * Stores the entry as a Serializable in the arguments, so it is restored together with the
     * fragment.
     */
    public static DeliveryDetailFragment newInstance(AbonadoEntrada abonadoEntrada) {
        DeliveryDetailFragment fragment = new DeliveryDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, abonadoEntrada);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_delivery_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contratoTxt = view.findViewById(R.id.direccion);
        ecoparqueTxt = view.findViewById(R.id.ecoparque);
        fechaTxt = view.findViewById(R.id.fecha);
        dniTxt = view.findViewById(R.id.dni);
        residueRecyclerView = view.findViewById(R.id.residue_recicler_view);
        // retrieve the global user settings
        data = UserSettingsHelper.getUserSettings(requireContext());
        presenter = new DeliveryDetailPresenter(new ResiduosEntradaApi(), new PdfApi(), this, requireContext());
        bundle = this.getArguments();
        if (bundle != null) {
            abonadoEntrada = (AbonadoEntrada) bundle.getSerializable(ARG_PARAM1);
        }

        // requireNonNull throws a NullPointerException here if there were no arguments or no entry
        // under ARG_PARAM1.
        contratoTxt.setText(Objects.requireNonNull(abonadoEntrada).getContrato());
        dniTxt.setText(abonadoEntrada.getDni());
        ecoparqueTxt.setText(abonadoEntrada.getNombreEcoparque());
        fechaTxt.setText(abonadoEntrada.getFecha());
        generarAlbaran = view.findViewById(R.id.generarAlbaran);
        generarAlbaran.setOnClickListener(this);
        // The result arrives asynchronously through fillListDetailEntry, showError or goLogin.
        presenter.getDetailEntry(abonadoEntrada.getId(), data.get("USER_LANGUAGE"));


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
            toolbar.setTitle(R.string.detailEntry);
        }
    }

    @Override
    public void showError(int resourceError, boolean isServerError) {
        final Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        dialog.setCancelable(false);
        TextView txtError = dialog.findViewById(R.id.dialogTxt);
        Button btnDialog = dialog.findViewById(R.id.aceptar);
        txtError.setText(resourceError);
        btnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isServerError) {
                    dialog.dismiss();
                    // getFragmentManager returns null once the fragment is detached, which can
                    // happen before the user presses the button.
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
    public void fillListDetailEntry(ArrayList<Residuo> listDetailEntry) {
        residueRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        residueRecyclerView.setLayoutManager(layoutManager);
        ResidueAdapter residueAdapter = new ResidueAdapter(listDetailEntry);
        residueRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));
        residueRecyclerView.setAdapter(residueAdapter);

    }

    @Override
    public void goLogin() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        requireActivity().finish();
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.generarAlbaran) {

            getPDF();
        }
    }

    /**
     * Requests the PDF with the same entry id and language as the detail request; the presenter
     * answers through showPdf or showError.
     */
    public void getPDF() {
        presenter.getPDF(abonadoEntrada.getId(), data.get("USER_LANGUAGE"));
    }

    @Override
    public void showPdf(String pdf) throws IOException {
        File file = File.createTempFile("emtre_alb_", ".pdf", requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
        try (FileOutputStream os = new FileOutputStream(file)) {
            // Input that is not valid Base64 throws IllegalArgumentException, which the catch
            // below swallows, so the user sees nothing.
            byte[] pdfAsBytes = Base64.decode(pdf, Base64.DEFAULT);
            os.write(pdfAsBytes);
            Uri path;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                path = Uri.fromFile(file);

            } else {
                path = FileProvider.getUriForFile(requireContext(), "es.quaretor.ecoparquesusuarios.fileprovider", file);
            }
            Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pdfOpenIntent.setDataAndType(path, "application/pdf");
                pdfOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                pdfOpenIntent.setDataAndType(path, "application/pdf");
            }

            // Any exception from the decoding, the write or this call, such as
            // ActivityNotFoundException when no app handles PDFs, lands in the catch and is only
            // printed.
            startActivity(pdfOpenIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders one row per Residuo from the list it was given, and holds that list by reference.
     */
    public class ResidueAdapter extends RecyclerView.Adapter<ResidueAdapter.ResidueViewHolder> {

        private ArrayList<Residuo> list;

        public ResidueAdapter(ArrayList<Residuo> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ResidueViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_residue, parent, false);
            return new ResidueViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ResidueViewHolder holder, int position) {

            // A reusable item gets the " (REU)" suffix and a bold typeface, for example "Madera"
            // becomes "Madera (REU)".
            Residuo residuo = list.get(position);
            String nombre = residuo.getNombreResiduo();
            if (residuo.isReutilizable()) {
                nombre = String.format("%s (REU)", nombre);
                holder.residueType.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            } else {
                // Holders are recycled, so a row that was bold is set back to the plain typeface.
                holder.residueType.setTypeface(Typeface.DEFAULT);
            }
            holder.residueType.setText(nombre);
            // The quantity is shown when it is non-zero; otherwise the weight is shown, even when
            // that is zero as well. For example, cantidad 3 shows "3", while cantidad 0 shows
            // String.valueOf of getPeso().
            if (residuo.getCantidad() != 0) {
                holder.residueCuantity.setText(String.valueOf(residuo.getCantidad()));
            } else {
                holder.residueCuantity.setText(String.valueOf(residuo.getPeso()));
            }
            // The unit text is shown as returned, whichever of the two numbers was displayed.
            holder.residueUnit.setText(residuo.getMedida());

        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        /**
         * Looks up the three row TextViews once per inflated row, so binding only sets their
         * values.
         */
        class ResidueViewHolder extends RecyclerView.ViewHolder {
            TextView residueType;
            TextView residueCuantity;
            TextView residueUnit;

            public ResidueViewHolder(@NonNull View itemView) {
                super(itemView);
                this.residueType = itemView.findViewById(R.id.residue_type);
                this.residueCuantity = itemView.findViewById(R.id.residue_cuantity);
                this.residueUnit = itemView.findViewById(R.id.residue_unit);
            }
        }

    }
}
