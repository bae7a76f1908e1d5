/*
 * Caches eco-park records in the ecoparques table and rebuilds Ecoparque objects from it. Each
 * park's list of incidents cannot be stored as columns, so insert turns it into JSON with Gson,
 * and getEcoparques parses it back with a TypeToken for List<Incidencia>. Each call opens its own
 * helper and database. truncateTable empties the table, and insert then adds the new rows.
 */
package es.quaretor.ecoparquesusuarios.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import es.quaretor.ecoparquesusuarios.R;
import es.quaretor.ecoparquesusuarios.database.SirecoSQLiteOpenHelper;
import es.quaretor.ecoparquesusuarios.models.Ecoparque;
import es.quaretor.ecoparquesusuarios.models.Incidencia;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class EcoparquesDao{

    private SirecoSQLiteOpenHelper admin;
    private ContentValues registro;
    /**
     * Setting the exclusion list replaces Gson's default, so only static fields are skipped and
     * transient fields of the incidents are serialized too.
     */
    private Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();

    /**
     * A failure while opening or inserting shows a short error toast instead of throwing. No
     * transaction wraps the loop, so rows written before the failure remain.
     */
    public void insert(Context context, ArrayList<Ecoparque> ecoparques) {
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null, SirecoSQLiteOpenHelper.v_db);
        try{
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        for (int i=0; i<ecoparques.size(); i++) {
            // A null incident list becomes the JSON text "null", which getEcoparques parses back
            // to null.
            String incidencias = gson.toJson(ecoparques.get(i).getIncidencias());
            registro = new ContentValues();
            registro.put("id", ecoparques.get(i).getId());
            registro.put("nombre", ecoparques.get(i).getNombre());
            registro.put("direccion", ecoparques.get(i).getDireccion());
            registro.put("cp", ecoparques.get(i).getCp());
            registro.put("poblacion", ecoparques.get(i).getPoblacion());
            registro.put("telefono", ecoparques.get(i).getTelefono());
            registro.put("provincia", ecoparques.get(i).getProvincia());
            registro.put("fax", ecoparques.get(i).getFax());
            registro.put("email", ecoparques.get(i).getEmail());
            registro.put("plano", ecoparques.get(i).getPlano());
            registro.put("coordenadas", ecoparques.get(i).getCoordenadas());
            registro.put("ecoparqueMovil", ecoparques.get(i).getEcoparqueMovil());
            registro.put("bascula", ecoparques.get(i).getBascula());
            registro.put("activo", ecoparques.get(i).getActivo());
            registro.put("idZona", ecoparques.get(i).getIdZona());
            registro.put("horario", ecoparques.get(i).getHorario());
            registro.put("nombreZona", ecoparques.get(i).getNombreZona());
            registro.put("urlPlanificacion", ecoparques.get(i).getUrlPlanificacion());
            registro.put("tipo", ecoparques.get(i).getTipo());
            registro.put("incidencias", incidencias);
            // SQLiteDatabase.insert returns -1 rather than throwing on a constraint conflict, so a
            // repeated id is skipped and the loop goes on.
            baseDatos.insert("ecoparques", null, registro);
        }
        baseDatos.close();
        }catch (Exception e){
            Toast.makeText(context, R.string.errorInsertEcoparque, Toast.LENGTH_SHORT).show();
        }
    }

    public ArrayList<Ecoparque> getEcoparques(Context context) {
        ArrayList<Ecoparque> ecoparques = new ArrayList<>();
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        // Returns only rows whose activo compares equal to the text 'true'. An empty table or no
        // match yields an empty list, never null.
        Cursor fila = baseDatos.rawQuery("select * from ecoparques where activo ='true'", null);


        if (fila.moveToFirst()) {
            do {
                String id = fila.getString(0);
                String nombre = fila.getString(1);
                String direccion = fila.getString(2);
                String cp = fila.getString(3);
                String poblacion = fila.getString(4);
                String telefono = fila.getString(5);
                String provincia = fila.getString(6);
                String fax = fila.getString(7);
                String email = fila.getString(8);
                String plano = fila.getString(9);
                String coordenadas = fila.getString(10);
                String ecoparqueMovil = fila.getString(11);
                String bascula = fila.getString(12);
                String activo = fila.getString(13);
                String idZona = fila.getString(14);
                String horario = fila.getString(15);
                String nombreZona = fila.getString(16);
                String urlPlanificacion = fila.getString(17);
                // tipo is the only column read as an int, and every other scalar comes back as a
                // String.
                int tipo = fila.getInt(18);
                // The TypeToken keeps the generic element type, so the JSON array is rebuilt as
                // Incidencia objects rather than untyped maps.
                List<Incidencia> incidencia = gson.fromJson(fila.getString(19), new TypeToken<List<Incidencia>>() {
                }.getType());
                ecoparques.add(new Ecoparque(id, nombre, direccion, cp, poblacion, telefono, provincia, fax, email, plano, coordenadas,
                        ecoparqueMovil, bascula, activo, idZona, horario, nombreZona, urlPlanificacion, tipo, incidencia));
            } while (fila.moveToNext());
        }
        fila.close();
        baseDatos.close();
        return ecoparques;
    }
    /**
     * Clears all cached parks while keeping the table.
     */
    public void truncateTable(Context context){
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        baseDatos.execSQL("DELETE FROM ecoparques");
        baseDatos.close();
    }

}
