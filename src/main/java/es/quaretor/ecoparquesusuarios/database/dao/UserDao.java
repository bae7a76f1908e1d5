/*
 * Stores, updates and queries the user's subscriber records in the abonados table. Each record
 * carries a principal flag, 1 for the main contract and 0 otherwise, which insertar sets and the
 * *ContratoPrincipal methods read, clear or delete. Each method opens a fresh helper and writable
 * database and closes it before returning. The fields admin and registro are replaced on every
 * call and hold no state between calls. The getters map cursor columns by position, so they depend
 * on the column order in SirecoSQLiteOpenHelper.
 */
package es.quaretor.ecoparquesusuarios.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.quaretor.ecoparquesusuarios.database.SirecoSQLiteOpenHelper;
import es.quaretor.ecoparquesusuarios.models.Abonado;

import java.util.ArrayList;

public class UserDao {
    SirecoSQLiteOpenHelper admin;
    ContentValues registro;

    /**
     * principal is written as given. A row with the same contrato, dni and
     * idCompaniaSuministradora violates the primary key, so insert returns -1 and nothing is
     * added.
     */
    public void insertar (Context context, Abonado abonado,int principal){
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        registro = new ContentValues();
        registro.put("id",abonado.getId());
        registro.put("contrato",abonado.getContrato());
        registro.put("corrientePago",abonado.getCorrientePago());
        registro.put("idCompaniaSuministradora",abonado.getIdCompaniaSuministradora());
        registro.put("dni",abonado.getDni());
        registro.put("cp",abonado.getCp());
        registro.put("direccionSuministro",abonado.getDireccionSuministro());
        registro.put("localidadSuministro",abonado.getLocalidadSuministro());
        registro.put("fechaAlta",abonado.getFechaAlta());
        registro.put("fechaBaja",abonado.getFechaBaja());
        registro.put("fechaComunicacion",abonado.getFechaComunicacion());
        registro.put("tipoAbonado",abonado.getTipoAbonado());
        registro.put("alias",abonado.getAlias());
        registro.put("ibeacon",abonado.getIbeacon());
        registro.put("qr",abonado.getQr());
        registro.put("codigoCompaniaSuministradora",abonado.getCodigoCompaniaSuministradora());
        registro.put("nombreCompaniaSuministradora",abonado.getNombreCompaniaSuministradora());
        registro.put("tiposComunicacion",abonado.getTiposComunicacion());
        registro.put("principal",principal);

        baseDatos.insert("abonados",null,registro);
        baseDatos.close();
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has that id.
     */
    public int updateAlias(Context context, String idAbonado, String alias){
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        registro = new ContentValues();
        registro.put("alias", alias);
        int cont = baseDatos.update("abonados", registro , "id=?", new String[]{String.valueOf(idAbonado)});
        baseDatos.close();
        return cont;
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table and
     * the result is then 0.
     */
    public int findAllUsers(Context context) {
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        Cursor fila = baseDatos.rawQuery(
                "select count(*) from abonados", null);
        fila.moveToFirst();
        int numero = fila.getInt(0);
        fila.close();
        baseDatos.close();
        return numero;
    }

    /**
     * If several rows match, the loop keeps the id of the last one. With no match it returns the
     * empty string, not null.
     */
    public String findAbonadoId(Context context, String contrato, String dni) {
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        String id = "";
        Cursor fila = baseDatos.rawQuery(
                "select id from abonados where dni=? and contrato=?",
                new String[]{String.valueOf(dni), String.valueOf(contrato)});
        if (fila.moveToFirst()) {
            do {
                id = fila.getString(0);
            } while (fila.moveToNext());
        }
        fila.close();
        baseDatos.close();
        return id;
    }


    /**
     * Checks all three primary-key columns, so a true result means insertar would conflict for the
     * same values.
     */
    public boolean findAbonado(Context context, String contrato, String dni, String idCompañiaSuministradora) {
        boolean existe=false;
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        Cursor fila = baseDatos.rawQuery(
                "select * from abonados where dni=? and contrato=? and idCompaniaSuministradora=?",
                new String[]{String.valueOf(dni), String.valueOf(contrato), String.valueOf(idCompañiaSuministradora)});
        if (fila.moveToFirst()) {
            existe= true;
        }
        fila.close();
        baseDatos.close();
        return existe;
    }

    public void truncateTable(Context context){
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        baseDatos.execSQL("DELETE FROM abonados");
        baseDatos.close();
    }

    /**
     * Deletes every row with this contract, whatever its DNI or company.
     */
    public void borrarContrato(Context context, String contrato){
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        baseDatos.execSQL("Delete from abonados where contrato=?", new Object[]{String.valueOf(contrato)});
        baseDatos.close();
    }

    /**
     * principal has integer affinity, so SQLite converts the text '1' to 1 before comparing and
     * the flagged rows match.
     */
    public void borrarContratoPrincipal(Context context){
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        baseDatos.execSQL("Delete from abonados where principal ="+"'1'");
        baseDatos.close();
    }

    /**
     * Reads columns 0 to 17 only, so the principal flag in column 18 is not copied into the
     * Abonado objects.
     */
    public ArrayList<Abonado> AllAbonados(Context context) {
        ArrayList<Abonado> misabonados = new ArrayList<>();
        admin = new SirecoSQLiteOpenHelper(context, "SIRECO", null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        Cursor fila = baseDatos.rawQuery(
                "select * from abonados", null);

        if (fila.moveToFirst()) {
            do {
                Abonado abonado = new Abonado();
                abonado.setId(fila.getString(0));
                abonado.setContrato(fila.getString(1));
                abonado.setCorrientePago(fila.getString(2));
                abonado.setIdCompaniaSuministradora(fila.getString(3));
                abonado.setDni(fila.getString(4));
                abonado.setCp(fila.getString(5));
                abonado.setDireccionSuministro(fila.getString(6));
                abonado.setLocalidadSuministro(fila.getString(7));
                abonado.setFechaAlta(fila.getString(8));
                abonado.setFechaBaja(fila.getString(9));
                abonado.setFechaComunicacion(fila.getString(10));
                abonado.setTipoAbonado(fila.getString(11));
                abonado.setAlias(fila.getString(12));
                abonado.setIbeacon(fila.getString(13));
                abonado.setQr(fila.getString(14));
                abonado.setCodigoCompaniaSuministradora(fila.getString(15));
                abonado.setNombreCompaniaSuministradora(fila.getString(16));
                abonado.setTiposComunicacion(fila.getString(17));
                misabonados.add(abonado);
            } while (fila.moveToNext());

        }
        fila.close();
        baseDatos.close();
        return misabonados;
    }


    /**
     * Returns null when no row is flagged. If several are flagged, the loop leaves the last one
     * read.
     */
    public Abonado buscarAbonadoPorContratoPrincipal(Context context){
        admin = new SirecoSQLiteOpenHelper (context,"SIRECO",null, SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        Abonado abonado = null;
        Cursor fila = baseDatos.rawQuery("select * from abonados where principal ="+"'"+1+"'", null);

        if (fila.moveToFirst()) {
            do {
                abonado = new Abonado();
                abonado.setId(fila.getString(0));
                abonado.setContrato(fila.getString(1));
                abonado.setCorrientePago(fila.getString(2));
                abonado.setIdCompaniaSuministradora(fila.getString(3));
                abonado.setDni(fila.getString(4));
                abonado.setCp(fila.getString(5));
                abonado.setDireccionSuministro(fila.getString(6));
                abonado.setLocalidadSuministro(fila.getString(7));
                abonado.setFechaAlta(fila.getString(8));
                abonado.setFechaBaja(fila.getString(9));
                abonado.setFechaComunicacion(fila.getString(10));
                abonado.setTipoAbonado(fila.getString(11));
                abonado.setAlias(fila.getString(12));
                abonado.setIbeacon(fila.getString(13));
                abonado.setQr(fila.getString(14));
                abonado.setCodigoCompaniaSuministradora(fila.getString(15));
                abonado.setNombreCompaniaSuministradora(fila.getString(16));
                abonado.setTiposComunicacion(fila.getString(17));

            }while(fila.moveToNext());
        }
        fila.close();
        baseDatos.close();
        return abonado;
    }

    /**
     * Sets principal to 0 on every flagged row and returns how many changed. Calling it before
     * actualizarContrato leaves only the rows of the new contract flagged.
     */
    public int actualizarContratoPrincipal(Context context){
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        registro = new ContentValues();
        registro.put("principal",0);
        int cont = baseDatos.update("abonados", registro , "principal="+"'1'", null);
        baseDatos.close();
        return cont;
    }

    /**
     * Flags every row of the contract as principal, for example two rows when the contract has two
     * companies, and returns that count.
     */
    public int actualizarContrato(Context context,String contrato){
        admin = new SirecoSQLiteOpenHelper(context,"SIRECO",null,SirecoSQLiteOpenHelper.v_db);
        SQLiteDatabase baseDatos = admin.getWritableDatabase();
        registro = new ContentValues();
        registro.put("principal",1);
        int cont = baseDatos.update("abonados", registro , "contrato=?", new String[]{String.valueOf(contrato)});
        baseDatos.close();
        return cont;
    }

}
