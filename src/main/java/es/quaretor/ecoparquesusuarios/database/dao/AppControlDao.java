/*
 * Stores and looks up app version records in the appcontrol table. Each method opens its own
 * helper and database and closes the database before returning, so no connection is kept between
 * calls. consulta answers whether a given application, operating system and version triple has
 * been stored, insert adds a record and truncateTable clears them all.
 */
package es.quaretor.ecoparquesusuarios.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.quaretor.ecoparquesusuarios.database.SirecoSQLiteOpenHelper;
import es.quaretor.ecoparquesusuarios.models.AppValidationModel;

public class AppControlDao {

    SirecoSQLiteOpenHelper admin;
    ContentValues registro;

    public void insert(Context context, AppValidationModel app) {
       admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        registro = new ContentValues();
        registro.put("application", app.getApplication());
        registro.put("operatingSystem", app.getOperatingSystem());
        registro.put("url", app.getUrl());
        registro.put("valid", app.getValid());
        registro.put("version", app.getVersion());
        registro.put("id", app.getId());
        baseDatos.insert("appcontrol",null,registro);
        baseDatos.close();
    }

    /**
     * Returns true as soon as the cursor has at least one matching row. String.valueOf turns a
     * null argument into the text "null", so null matches only rows that store that literal.
     */
    public boolean consulta(Context context, String application, String operatingSystem, String version) {
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        boolean existe=false;
        Cursor fila = baseDatos.rawQuery(
                "select application,operatingSystem,version from appcontrol where application=? and operatingSystem=? and version=?",
                new String[]{String.valueOf(application), String.valueOf(operatingSystem), String.valueOf(version)});
        if (fila.moveToFirst()) {
             existe = true;
        }

        fila.close();
        baseDatos.close();
        return  existe;
    }

    /**
     * Removes every row but keeps the table, so a later insert needs no schema work.
     */
    public void truncateTable(Context context){
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        baseDatos.execSQL("DELETE FROM appcontrol");
        baseDatos.close();
    }
}
