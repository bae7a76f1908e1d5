/*
 * Shows the residues deposited in one entry: either the entry and ecoparque passed as arguments
 * or, without them, the subscriber's newest entry of today. Loading is a chain of presenter
 * callbacks. With an ecoparque id it fetches that ecoparque, then the entry's residues. Otherwise
 * it fetches the subscriber's entries, picks the newest, fetches its ecoparque, then its residues.
 * Errors open a blocking dialog, a 401 restarts at MainActivity, and the QR button opens the QR or
 * profile screen depending on how many subscribers are stored.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.currentdelivery;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.dao.UserDao;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.PhotosHelper;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.Residuo;
import es.quaretor.ecoparquesusuarios.repositories.api.EcoparqueEntradaApi;
import es.quaretor.ecoparquesusuarios.repositories.api.EntradasAbonadoApi;
import es.quaretor.ecoparquesusuarios.repositories.api.ResiduosEntradaApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.profile.ProfileFragment;
import es.quaretor.ecoparquesusuarios.ui.menu.qridentifier.QrIdentifierFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * CurrentDeliveryFragment
 *
 * Esta clase se encarga de mostrar los residuos depositados en la última entrada del usuario o de
 * la entrada que llegue por parámetros.
 */

public class CurrentDeliveryFragment extends Fragment implements CurrentDeliveryContract.View, View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onViewCreated; renaming one without the other loses
     * the argument.
     */
    private static String ARG_PARAM1 = "idEntrada";
    private static String ARG_PARAM2 = "idEcoparque";

    private CurrentDeliveryPresenter presenter;

    private RecyclerView containerRecyclerView;
    private List<Residuo> listaResiduos;
    private Button qrBtn;
    /**
     * User settings read on each view creation; USER_IDABONADO and USER_LANGUAGE are looked up
     * from this map.
     */
    private Map<String, String> data;
    private String idEntrada;
    private String idEcoparque;
    /**
     * Set in fillEcoparque and read by ContainerAdapter for every row; it stays 0 until an
     * ecoparque arrives.
     */
    private int tipoEcoparque;
    /**
     * Id of the newest entry picked in fillListEntrys, used only when no idEntrada argument was
     * given.
     */
    private String idUltimaEntrada;

    private Bundle bundle;


    public CurrentDeliveryFragment() {
    }

    /**
     * Either id may be null. If only idEntrada is given, the ecoparque comes from the newest
     * entry, but residues are still requested for idEntrada.
     */
    public static CurrentDeliveryFragment newInstance(String idEntrada, String idEcoparque) {
        CurrentDeliveryFragment fragment = new CurrentDeliveryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, idEntrada);
        args.putString(ARG_PARAM2, idEcoparque);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_current_delivery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        containerRecyclerView = view.findViewById(R.id.containers_recycler_view);
        // Built here because it needs requireContext, with fresh API instances on each view
        // creation.
        presenter = new CurrentDeliveryPresenter(this, requireContext(), new ResiduosEntradaApi(), new EcoparqueEntradaApi(), new EntradasAbonadoApi());
        qrBtn = view.findViewById(R.id.qrBtn);
        qrBtn.setOnClickListener(this);

        data = UserSettingsHelper.getUserSettings(requireContext());
        bundle = getArguments();
        if (bundle != null) {
            idEntrada = bundle.getString(ARG_PARAM1);
            idEcoparque = bundle.getString(ARG_PARAM2);
        }
        // This branch picks the load chain. With an ecoparque id, the residues follow from
        // fillEcoparque. Without one, the entry list is fetched first and fillListEntrys picks the
        // ecoparque.
        if (idEcoparque != null) {
            presenter.getEcoparque(idEcoparque);
        } else {
            presenter.getEntradasAbonado(data.get("USER_IDABONADO"));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips setting the title when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        Toolbar toolbar = getActivity().findViewById(R.id.main_toolbar);
        toolbar.setTitle(R.string.deposito);
    }

    /**
     * Método para mostrar un error al usuario mediante un layout cargado dentro de un diálogo en un fragment
     *
     * @param mensajeError         Mensaje de error
     * @param isHttpConnectionError Booleano que indica el tipo de error
     */
    @Override
    public void showError(int mensajeError, final boolean isHttpConnectionError) {
        Context context = getContext();
        // A callback can arrive after the fragment is detached; with no context, no dialog is
        // shown and the error is dropped.
        if (context == null) {
            return;
        }
        final Dialog dialog;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        // Not cancelable, so back or an outside tap cannot close it; only the accept button
        // dismisses it.
        dialog.setCancelable(false);
        TextView errorMessage = dialog.findViewById(R.id.dialogTxt);
        Button aceptar = dialog.findViewById(R.id.aceptar);
        errorMessage.setText(mensajeError);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For connection errors, CommonHelper.serverOffline runs after the dismiss; it is
                // skipped if the fragment no longer has a fragment manager.
                if (isHttpConnectionError) {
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

    /**
     * Se llama desde el presenter cuando la llamada no da fallos y rellena la lista de residuos con el array que recibe por parámetros.
     * Se declara el ContainerAdapter y el LayoutManager para mostrar la lista de residuos que se depositaron
     * en la entrada.
     *
     * @param listaResiduos: Array que contiene los residuos depositados en una entrada.
     */

    @Override
    public void fillListResiduos(ArrayList<Residuo> listaResiduos) {
        this.listaResiduos = listaResiduos;
        // An empty list sets no adapter, so no rows appear; the presenter only calls this with a
        // non-null list.
        if (this.listaResiduos.size() > 0) {
            containerRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            containerRecyclerView.setLayoutManager(layoutManager);
            RecyclerView.Adapter adapter = new ContainerAdapter(this.listaResiduos);
            containerRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void fillEcoparque(Ecoparque ecoparque) {
        // The type must be stored before residues are requested, because every row bound later
        // reads it to choose between plate and N/A.
        tipoEcoparque = ecoparque.getTipo();
        // An explicit entry id wins. Otherwise the id saved in fillListEntrys is used, which with
        // no arguments is the newest of today's entries.
        if (idEntrada != null) {
            presenter.getResiduosEntrada(idEntrada, data.get("USER_LANGUAGE"));
        } else {
            presenter.getResiduosEntrada(idUltimaEntrada, data.get("USER_LANGUAGE"));
        }
    }

    @Override
    public void fillListEntrys(ArrayList<AbonadoEntrada> list) {

        // Sorts in place by getHora with the arguments swapped, so the order is descending and
        // index 0 is the most recent entry.
        Collections.sort(list, new Comparator<AbonadoEntrada>() {
            @Override
            public int compare(AbonadoEntrada entrada1, AbonadoEntrada entrada2) {
                return entrada2.getHora().compareTo(entrada1.getHora());
            }
        });

        // The presenter already keeps only today's entries, so an empty list means no entry today.
        // It shows notEntry instead of continuing the chain.
        if (list.size() != 0) {
            presenter.getEcoparque(list.get(0).getIdEcoparque());
            idUltimaEntrada = list.get(0).getId();
        } else {
            showError(R.string.notEntry, false);
        }
    }

    @Override
    public void goLogin() {
        if (getActivity() == null) {
            return;
        }
        // Finishing this activity before starting MainActivity removes it from the task, so back
        // does not return here.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        requireActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.qrBtn) {
            UserDao userDao = new UserDao();

            // Exactly one stored subscriber goes straight to its QR; zero or several open the
            // profile screen. Both replace main_fragment and are added to the back stack, so back
            // returns to this screen.
            int numAbonados = userDao.AllAbonados(requireContext()).size();
            if (numAbonados == 1) {
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = QrIdentifierFragment.newInstance(null, false);
                fragmentTransaction.replace(R.id.main_fragment, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            } else {
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                Fragment fragment = ProfileFragment.newInstance(false);
                fragmentTransaction.replace(R.id.main_fragment, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        }
    }

    public class ContainerAdapter extends RecyclerView.Adapter<ContainerAdapter.ContainerViewHolder> {
        private List<Residuo> list;


        public ContainerAdapter(List<Residuo> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public ContainerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_container, parent, false);
            return new ContainerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ContainerViewHolder holder, int position) {
            // The logo arrives as a Base64 string, which is decoded to bytes and then to a bitmap
            // for the row image.
            Residuo residuo = list.get(position);
            if (residuo.getLogoResiduo() != null) {
                byte[] decodedString = PhotosHelper.convertBase64ToBytes(residuo.getLogoResiduo());
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), decodedByte);
                holder.residueImage.setImageDrawable(bitmapDrawable);
            } else {
                // Holders are recycled, so a residue without a logo clears the previous one.
                holder.residueImage.setImageDrawable(null);
            }
            // The circular background is set on every bind, whether or not a logo exists.
            Drawable drawable = getResources().getDrawable(R.drawable.button_circle);

            holder.residueImage.setBackground(drawable);

            // Types 1, 3 and 4 show N/A in the container column. Every other type shows the
            // container plate, including the default 0 before fillEcoparque runs.
            if (tipoEcoparque != 1 && tipoEcoparque != 3 && tipoEcoparque != 4) {
                holder.residueContainer.setText(residuo.getMatriculaContenedor());
            } else {
                holder.residueContainer.setText("N/A");
            }
            String nombreResiduo = residuo.getNombreResiduo();
            // Reusable residues get a " (REU)" suffix and bold type, so a residue named Vidrio is
            // shown as "Vidrio (REU)".
            if (residuo.isReutilizable()) {
                nombreResiduo = String.format("%s (REU)", nombreResiduo);
                holder.residueName.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
            } else {
                // A recycled holder that was bold is set back to the plain typeface.
                holder.residueName.setTypeface(Typeface.DEFAULT);
            }

            holder.residueName.setText(nombreResiduo);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clase para instanciar los atributos visuales de la fila de containers en el RecyclerView de la lista de containers-
         */
        class ContainerViewHolder extends RecyclerView.ViewHolder {

            LinearLayout containerLayout;
            ImageView residueImage;
            TextView residueContainer;
            TextView residueName;

            /**
             * Looks up the four row views once per holder, so binding only sets their contents.
             */
            public ContainerViewHolder(@NonNull View itemView) {
                super(itemView);
                containerLayout = itemView.findViewById(R.id.container_layout);
                residueImage = itemView.findViewById(R.id.container_residue_image);
                residueContainer = itemView.findViewById(R.id.container_txt);
                residueName = itemView.findViewById(R.id.container_name);
            }
        }
    }
}
