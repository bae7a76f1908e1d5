/*
 * Shows a subscriber's delivery entries in a list and lets the user narrow them to a date range.
 * On view creation the fragment builds a DeliveryHistoryPresenter with the stored user id, and the
 * presenter answers through fillListEntrys, showError or goLogin. fillListEntrys keeps the list,
 * sorts it and binds it through the inner DeliveryAdapter, whose rows open DeliveryDetailFragment.
 * The two date fields open DatePickerDialogTheme1, which writes into whichever field the static
 * clickButton names. The search button filters the kept list into a fresh adapter; if
 * fillListEntrys has not run yet, filtering reports no entries.
 */
package es.quaretor.ecoparquesusuarios.ui.menu.history;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.helpers.CommonHelper;
import es.quaretor.ecoparquesusuarios.helpers.UserSettingsHelper;
import es.quaretor.ecoparquesusuarios.models.AbonadoEntrada;
import es.quaretor.ecoparquesusuarios.repositories.api.EntradasAbonadoApi;
import es.quaretor.ecoparquesusuarios.ui.main.MainActivity;
import es.quaretor.ecoparquesusuarios.ui.menu.history.deliverydetail.DeliveryDetailFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

public class DeliveryHistoryFragment extends Fragment implements View.OnClickListener, DeliveryHistoryContract.View {
    /**
     * Static so that the static date dialog class can tell which field it is filling; it holds
     * "from" or "to" and defaults to the "to" branch for any other value, null included.
     */
    public static String clickButton;
    private RecyclerView deliveryRecyclerView;
    private Button buscarFecha;
    private TextView fromDateTxt;
    private TextView toDateTxt;
    /**
     * Used by the filter both for the picked bounds and for each entry's getFecha. When parsing,
     * SimpleDateFormat does not require two digits for dd and MM, so the picker's unpadded text
     * still parses.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Used by each row click in the adapter, which begins a new transaction every time before
     * committing it.
     */
    private FragmentTransaction transaction;

    /**
     * User settings read in onViewCreated; only USER_IDABONADO is used here.
     */
    private Map<String, String> data;
    private DeliveryHistoryPresenter presenter;

    /**
     * The list last passed to fillListEntrys, sorted in place. It stays null until the presenter
     * delivers a non-empty result, and the filter reads it.
     */
    private ArrayList<AbonadoEntrada> entradasAbonado;

    public static DeliveryHistoryFragment newInstance() {
        return new DeliveryHistoryFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delivery_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Settings must be loaded before the presenter call below reads the subscriber id from
        // them.
        data = UserSettingsHelper.getUserSettings(requireContext());
        deliveryRecyclerView = view.findViewById(R.id.search_recicler_view);

        buscarFecha = view.findViewById(R.id.search_btn);
        buscarFecha.setOnClickListener(this);
        // The date fields are filled only by the picker dialog, so tapping them opens it instead
        // of allowing typing.
        fromDateTxt = view.findViewById(R.id.search_from_txt);
        fromDateTxt.setOnClickListener(this);
        //Se desabilita el teclado en este campo
        fromDateTxt.setInputType(InputType.TYPE_NULL);
        toDateTxt = view.findViewById(R.id.search_to_txt);
        toDateTxt.setOnClickListener(this);
        //Se desabilita el teclado en este campo
        toDateTxt.setInputType(InputType.TYPE_NULL);

        // The presenter calls back into this fragment, so the views above must be bound before the
        // request starts.
        presenter = new DeliveryHistoryPresenter(new EntradasAbonadoApi(), this, requireContext());
        // Starts the request at once; the result comes back later through fillListEntrys,
        // showError or goLogin.
        presenter.getEntradasAbonados(data.get("USER_IDABONADO"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar belongs to the hosting activity, not to this fragment's layout, so it is
        // looked up only when an activity is attached.
        if (getActivity() != null) {
            Toolbar toolbarText = getActivity().findViewById(R.id.main_toolbar);
            toolbarText.setTitle(R.string.historialEntregas);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_from_txt:
                //Generamos el DatePickerDialog y lo Mostramos
                new DatePickerDialogTheme1().show(requireActivity().getSupportFragmentManager(), "from");
                // Set after show(), which only schedules the dialog. The field is read later, when
                // the user picks or cancels, so it already holds the right value by then.
                clickButton = "from";
                break;
            case R.id.search_to_txt:
                //Generamos el DatePickerDialog y lo Mostramos
                new DatePickerDialogTheme1().show(requireActivity().getSupportFragmentManager(), "to");
                clickButton = "to";
                break;

            case R.id.search_btn:
                try {
                    // Parse errors are only printed, so a date that fails to parse leaves the
                    // current list on screen with no message.
                    filterDateEntrys();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Filtra las entradas de abonado segun la fecha que se escoja
     *
     * @throws ParseException
     */
    private void filterDateEntrys() throws ParseException {
        // Both fields must hold text; otherwise the camposFecha message is shown and the list is
        // left as it is.
        ArrayList<AbonadoEntrada> filterList = new ArrayList<>();
        if (!fromDateTxt.getText().toString().isEmpty() && !toDateTxt.getText().toString().isEmpty()) {
            Date from = sdf.parse(fromDateTxt.getText().toString());
            Date to = sdf.parse(toDateTxt.getText().toString());

            fromDateTxt.setTextColor(getResources().getColor(R.color.black));
            toDateTxt.setTextColor(getResources().getColor(R.color.black));

            // Null means the presenter never delivered a non-empty list, so there is nothing to
            // filter.
            if (entradasAbonado == null) {
                showError(R.string.notEntrys, false);
                return;
            }
            for (int i = 0; i < entradasAbonado.size(); i++) {
                // Each entry's getFecha must match the dd/MM/yyyy pattern. One that doesn't
                // throws, which aborts the whole filter before any adapter is set.
                Date dateRecord = sdf.parse(entradasAbonado.get(i).getFecha());
                // Both bounds are inclusive. Dates parse to midnight, so with from and to set to
                // the same day, entries dated that day match. A from later than to matches
                // nothing.
                if ((Objects.requireNonNull(dateRecord).after(from) || dateRecord.equals(from))
                    && (dateRecord.before(to) || dateRecord.equals(to))) {
                    filterList.add(entradasAbonado.get(i));
                }
            }

            // A new adapter over the filtered copy. entradasAbonado itself is untouched, so a
            // wider range chosen later still sees every entry.
            DeliveryAdapter deliveryAdapter = new DeliveryAdapter(filterList);
            deliveryRecyclerView.setAdapter(deliveryAdapter);

            // The empty list is bound first, so the screen is cleared before the message appears.
            if (filterList.size() == 0) {
                showError(R.string.notEntrys, false);
            }

        } else {
            showError(R.string.camposFecha, false);
        }
    }

    @Override
    public void showError(int error, boolean isServerError) {
        // Without an attached context no dialog can be built, so the message is dropped.
        Context context = getContext();
        if (context == null) return;

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Se elimina el fondo del dialog para poder que pueda adaptar su tamaño
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_error);
        //Se deshabilita que se puede salir del dialog con el boton de volver
        dialog.setCancelable(false);
        TextView textError = dialog.findViewById(R.id.dialogTxt);
        Button aceptarBtn = dialog.findViewById(R.id.aceptar);

        // error is a string resource id, not text.
        textError.setText(error);

        aceptarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Server errors close the dialog and then hand over to CommonHelper.serverOffline;
                // other errors only close it. Since the dialog is not cancelable, this button is
                // the only way out.
                if (isServerError) {
                    dialog.dismiss();
                    // getFragmentManager returns null when the fragment is detached; in that case
                    // only the dismissal happens.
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
    public void fillListEntrys(ArrayList<AbonadoEntrada> list) {
        // Keeps the caller's list itself, so the sorts below reorder the presenter's list in
        // place.
        entradasAbonado = list;
        //Ordenamos el array resultado por hora.
        Collections.sort(entradasAbonado, new Comparator<AbonadoEntrada>() {
            @Override
            public int compare(AbonadoEntrada t0, AbonadoEntrada t1) {
                // The arguments are swapped, so the larger getHora values, compared as strings,
                // come first.
                return t1.getHora().compareTo(t0.getHora());
            }
        });

        //Ordenamos el array resultado del más reciente al más antiguo.
        Collections.sort(entradasAbonado, Collections.reverseOrder());

        // The second sort reverses AbonadoEntrada's own ordering. Because Collections.sort is
        // stable, the hour order from the first sort survives only among entries that this
        // ordering treats as equal.
        deliveryRecyclerView.setHasFixedSize(true);
        //Usar un administrador para LinearLayout
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        deliveryRecyclerView.setLayoutManager(layoutManager);
        //Crear un nuevo adapter
        DeliveryAdapter deliveryAdapter = new DeliveryAdapter(entradasAbonado);
        // Binds the full list. A later filter replaces this adapter, and another fillListEntrys
        // call restores it.
        deliveryRecyclerView.setAdapter(deliveryAdapter);

    }

    /**
     * Being static, it holds no reference to the fragment. It reaches the date fields only through
     * the host activity's views and the static clickButton.
     */
    public static class DatePickerDialogTheme1 extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the date picker
            final Calendar c = Calendar.getInstance();
            // Opens on today's date each time, not on the date already in the field.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(requireContext(), R.style.MyDatePickerDialogStyle, this, year, month, day);
        }

        //Cuando es Seleccionada la fecha Asignamos la fecha al EditText Correspondiente
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Looks the fields up in the activity, so the history layout must still be showing
            // there.
            TextView fromTxt = requireActivity().findViewById(R.id.search_from_txt);
            TextView toTxt = getActivity().findViewById(R.id.search_to_txt);
            if ("from".equals(clickButton)) {
                // month is zero-based, hence the +1: picking March (index 2) writes 3. Day and
                // month are not zero-padded.
                fromTxt.setText(day + "/" + (month + 1) + "/" + year);
            } else {
                toTxt.setText(day + "/" + (month + 1) + "/" + year);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the picker clears the field it was opened for, so that field no longer
            // holds a bound.
            TextView fromTxt = requireActivity().findViewById(R.id.search_from_txt);
            TextView toTxt = getActivity().findViewById(R.id.search_to_txt);
            if ("from".equals(clickButton)) {
                fromTxt.setText("");
            } else {
                toTxt.setText("");
            }
        }
    }

    /**
     * An inner class: row clicks use the enclosing fragment's resources, its activity and its
     * transaction field.
     */
    public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.DeliveryViewHolder> {
        /**
         * Holds the list it was given, not a copy. The fragment swaps whole adapters rather than
         * changing this list.
         */
        private ArrayList<AbonadoEntrada> mDataset;

        //Se proporciona una referencia al Layout de la vista para cada elemento de datos
        class DeliveryViewHolder extends RecyclerView.ViewHolder {
            LinearLayout deliveryLayout;
            TextView dateDeliveryTxt;

            DeliveryViewHolder(View v) {
                super(v);
                deliveryLayout = v.findViewById(R.id.delivery_layout);
                dateDeliveryTxt = v.findViewById(R.id.delivery_date);
            }
        }

        //Proporcionar un constructor adecuado: del conjunto de datos
        public DeliveryAdapter(ArrayList<AbonadoEntrada> entradasAbonado) {
            mDataset = entradasAbonado;
        }

        //Crew new view, invoked by the layout manager
        @NonNull
        @Override
        public DeliveryAdapter.DeliveryViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                     int viewType) {
            //Crear un nuevo View
            View deliveryView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_delivery, parent, false);

            return new DeliveryViewHolder(deliveryView);
        }

        //Reemplaza los contenidos de una vista(llamado por layout manager)
        @Override
        public void onBindViewHolder(final DeliveryAdapter.DeliveryViewHolder holder, int position) {
            //Obtener el elemento del dataset en esta posicion
            //Reemplazar el contenido de la vista con este elemento
            AbonadoEntrada entrada = getItem(position);
            // Row text is the date and time on one line and the ecoparque name on the next, joined
            // with the platform line separator.
            holder.dateDeliveryTxt.setText(
                    entrada.getFecha()
                            + " " + entrada.getHora()
                            + System.getProperty("line.separator")
                            + entrada.getNombreEcoparque());
            holder.deliveryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Highlights the tapped row before navigating away.
                    holder.deliveryLayout.setBackground(getResources().getDrawable(R.drawable.item_delivery));
                    holder.dateDeliveryTxt.setTextColor(getResources().getColor(R.color.white));
                    transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    // Replaces the main_fragment container with this entry's detail screen;
                    // addToBackStack lets Back return to the list.
                    transaction.replace(R.id.main_fragment,
                            DeliveryDetailFragment.newInstance(entrada));
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }

        private AbonadoEntrada getItem(int position) {
            return mDataset.get(position);
        }

        //Devuelve el tamaño del dataset
        @Override
        public int getItemCount() {
            // Size of whichever list this adapter was built with, full or filtered.
            return mDataset.size();
        }
    }

    @Override
    public void goLogin() {
        // Finishes the current activity and starts MainActivity in its place; the presenter calls
        // this on a 401.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        requireActivity().finish();
        startActivity(intent);
    }

}
