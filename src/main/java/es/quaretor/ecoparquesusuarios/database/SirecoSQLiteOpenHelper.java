/*
 * Defines and owns the SQLite schema of the local cache: subscriber records (abonados), app
 * version records (appcontrol) and eco-park records (ecoparques). The DAO classes build a new
 * helper with the name "SIRECO" and version v_db on every call, and SQLiteOpenHelper decides on
 * open whether to run onCreate or onUpgrade. Nothing is migrated: any version bump wipes and
 * recreates all three tables, so the local copy must be refilled afterwards.
 */
package es.quaretor.ecoparquesusuarios.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SirecoSQLiteOpenHelper extends SQLiteOpenHelper {
    private final Context context;
    /**
     * The schema version passed by every DAO. Raising it makes the next open run onUpgrade, which
     * clears all cached rows.
     */
    public static int v_db = 4;
    public static String DB_PATH = "/data/data/es.quaretor.ecoparquesusuarios/databases/";
    public static String DB_NAME = "SIRECO";

    /**
     * The composite primary key makes a second insert of the same contract, DNI and company fail
     * instead of adding a duplicate row. The getters in UserDao read columns by position, so their
     * order here must stay as it is.
     */
    String sqlCreateAbonados = "create table abonados" +
            "(" +
            "id text," +
            "contrato text," +
            "corrientePago text," +
            "idCompaniaSuministradora text, " +
            "dni text," +
            "cp text," +
            "direccionSuministro text," +
            "localidadSuministro text," +
            "fechaAlta text," +
            "fechaBaja text," +
            "fechaComunicacion text," +
            "tipoAbonado text," +
            "alias text," +
            "ibeacon text," +
            "qr text," +
            "codigoCompaniaSuministradora text," +
            "nombreCompaniaSuministradora text," +
            "tiposComunicacion text," +
            "principal integer, " +
            "PRIMARY KEY(contrato,dni,idCompaniaSuministradora))";

    String dropAbonados = "drop table if exists abonados";

    /**
     * This table has no key, so the same application, system and version can be stored more than
     * once.
     */
    String sqlCreateAppVersion = "create table appcontrol" +
            "(" +
            "application text, " +
            "operatingSystem text ," +
            "url text ," +
            "valid boolean ," +
            "version text, " +
            "id text" +
            ")";

    String dropAppControl = "drop table if exists appcontrol";

    /**
     * EcoparquesDao reads these columns by index 0 to 19. incidencias holds a JSON array, and
     * ecoparques are unique by id.
     */
    String sqlEcoparques = "Create table ecoparques(id text primary key," +
            "nombre text," +
            "direccion text," +
            "cp text," +
            "poblacion text," +
            "telefono text," +
            "provincia text," +
            "fax text," +
            "email text," +
            "plano text," +
            "coordenadas text," +
            "ecoparqueMovil int," +
            "bascula int," +
            "activo int," +
            "idZona text, " +
            "horario text," +
            "nombreZona text, " +
            "urlPLanificacion text, " +
            "tipo int, " +
            "incidencias text)";

    String dropEcoparques = "drop table if exists ecoparques";



    public SirecoSQLiteOpenHelper(Context context,
                                  String name,
                                  SQLiteDatabase.CursorFactory factory,
                                  int version) {
        super(context, name, factory, version);
        this.context=context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
       db.execSQL(sqlCreateAbonados);
       db.execSQL(sqlCreateAppVersion);
       db.execSQL(sqlEcoparques);
    }

    /**
     * Drops and recreates every table whatever oldVersion was, so no user data survives an
     * upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL(dropAbonados);
        db.execSQL(dropAppControl);
        db.execSQL(dropEcoparques);

        db.execSQL(sqlCreateAbonados);
        db.execSQL(sqlCreateAppVersion);
        db.execSQL(sqlEcoparques);
    }


}
