package com.zenlenor.lip.managers;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Singleton helper over two database files in the app's databases folder: the main one (DB_NAME)
 * and a temporary one (DB_TEMP). Each operation has a plain and a Temp form passing a temporal
 * flag. False selects myDataBase and true selects myDataBaseTEMP.
 */
public class DBAdapter extends SQLiteOpenHelper {

	// Clase de conexxion con la base de datos interna
	 
	private static DBAdapter mDBConnection;
	public static String DB_PATH ="";
	public static String DB_PATH_TEMP =""; 
	public static String DB_NAME ="";
	private static String DB_TEMP = "";
	private SQLiteDatabase myDataBase; 
	private SQLiteDatabase myDataBaseTEMP;
	private final Context myContext;
	
	/**
	 * Reemplaza la base de datos principal por la base de datos temporal.
	 */
	public static void swapsDB(){
		Log.i("DBAdapter","-- Swaping DBs --");
		// This is the same lock held by the static synchronized getDBAdapterInstance methods. Both
		// paths are set by the constructor, so an instance must exist before swapping. Failures
		// are only logged: if the delete fails the rename is still tried.
		synchronized(DBAdapter.class){
			File nuevaDBTemp = new File(DBAdapter.DB_PATH_TEMP+DBAdapter.DB_TEMP);
			File DBRespaldo = new File(DBAdapter.DB_PATH+DBAdapter.DB_NAME);
			if(!DBRespaldo.delete()) Log.e("DBAdapter", "ERROR deleting DB");
			if(!nuevaDBTemp.renameTo(DBRespaldo)) Log.e("DBAdapter", "ERROR renaming DBTemp");
			return;
		}
	}

	public static synchronized DBAdapter getDBAdapterInstance(Context context, String dbName){	
		// DB_NAME is overwritten on every call, even when the instance already exists. The helper
		// keeps the name it was built with, while methods that build paths from DB_NAME use the
		// latest name passed.
		DBAdapter.DB_NAME = dbName;
		if(mDBConnection == null){
			synchronized(DBAdapter.class){
				if(mDBConnection == null){
					mDBConnection = new DBAdapter(context);
				}
			}
		}
		return mDBConnection;
	}
	public static synchronized DBAdapter getDBAdapterInstance(Context context, String dbName, String dbTemp){	
		DBAdapter.DB_NAME = dbName;
		// The two-argument form never sets DB_TEMP, which stays as the last value given here,
		// initially "".
		DBAdapter.DB_TEMP = dbTemp;
		if(mDBConnection == null){
			synchronized(DBAdapter.class){
				if(mDBConnection == null){
					mDBConnection = new DBAdapter(context);
				}
			}
		}
		return mDBConnection;
	}

	/**
	 * Constructor
	 * Toma y guarda la referencia del contexto de la Actividad para poder acceder a los Assets y Recursos de la aplicación.
	 * @param aContext
	 */

	@SuppressLint("SdCardPath")
	private DBAdapter(Context aContext){
		// TODO Esta version en un valor de actualizacion para nuestra base de datos
		// que no necesitaremos.
		super(aContext, DBAdapter.DB_NAME, null, 1);
		// Version 1 with empty onCreate and onUpgrade means the helper never builds a schema. The
		// contents always come from the copied asset.
		this.myContext = aContext;
		DB_PATH = myContext.getApplicationInfo().dataDir + "/databases/";
		// Same folder as DB_PATH, so the main and temporary files differ only by file name.
		DB_PATH_TEMP = myContext.getApplicationInfo().dataDir + "/databases/";
		System.out.println("--------->DB_PATH" + DB_PATH);
	}
	/**
	 * Crea una base de datos vacia en el system y la reescribe con nuestro propio archivo de base de datos.
	 * */
	public void createDataBase() throws IOException{
		this.createDataBase(false);
	}
	public void createDataBaseTemp() throws IOException{
		this.createDataBase(true);
	}

	public void createDataBase(boolean temporal) throws IOException{

		boolean dbExist = (!temporal) ? myContext.getDatabasePath(DB_NAME).exists() : myContext.getDatabasePath(DB_TEMP).exists();
		if(!dbExist){
			//Esto crea una base de datos vacia para sobre escribir
			this.getReadableDatabase();
			try {
				if(!temporal)
					copyDataBase();
				else
					copyDataBaseTemp();

			} 
			catch (IOException e) {
				// The IOException is turned into an unchecked Error, so the IOException catch in
				// createIfNeccesary never sees a copy failure.
				throw new Error("Error COPIANDO LA BASE DE DATOS");
			}
		}
	}

	/**
	 * Revisa si la base de datos ya ha sido creada previamente
	 * @return true si existe, false de otra manera.
	 */
	public boolean checkDataBase(){
		return this.checkDataBase(false);
	}
	public boolean checkDataBaseTemp(){
		return this.checkDataBase(true);
	}

	//TODO CHECAR LA SEGURIDAD AQUI...
	public boolean checkDataBase(boolean temporal){
		SQLiteDatabase checkDB = null;
		try{
			String myPath = (!temporal) ? DB_PATH + DB_NAME : DB_PATH_TEMP + DB_TEMP;
			// Any SQLiteException counts as "does not exist", including a file that is present but
			// not a readable database.
			checkDB = SQLiteDatabase.openDatabase(myPath,null,SQLiteDatabase.OPEN_READONLY);
		}
		catch(SQLiteException e){
			//la base de datos aun no existe :(
		}
		if(checkDB != null){
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copia la base de datos desde el directorio de Activos local en la carpeta de base de datos del sistema,
	 * desde donde se puede acceder y manejar la base de datos
	 * */
	private void copyDataBase() throws IOException{
		this.copyDataBase(false);
	}
	private void copyDataBaseTemp() throws IOException{
		this.copyDataBase(true);
	}

	private void copyDataBase(boolean temporal) throws IOException{
		//Ruta del archivo de la base de datos creado
		String outFileName = (!temporal) ? DB_PATH + DB_NAME : DB_PATH_TEMP + DB_TEMP;
		//Abre el archivo como un flujo de entrada y el archivo vacio de base de datos como un flujo de salida;
		//ambos se cierran aunque la copia falle
		try (InputStream myInput = myContext.getAssets().open(DB_NAME);
				OutputStream myOutput = new FileOutputStream(outFileName)) {
			//transfiere bytes del flujo de entrada al flujo de salida
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		}
	}

	/**
	 * Abre la Base de datos en modo lectura/escritura.
	 * @throws SQLException dispara la excepcion si falla la apertura.
	 */

	public void openDataBase() throws SQLException{
		this.openDataBase(false);
	}
	public void openDataBaseTemp() throws SQLException{
		this.openDataBase(true);
	}

	public void openDataBase(boolean temporal) throws SQLException{
		//Abre la base de datos
		if(!temporal){
			String myPath = DB_PATH + DB_NAME;
			// Throws if the file is missing, so call createIfNeccesary first.
			myDataBase = SQLiteDatabase.openDatabase(myPath,null,SQLiteDatabase.OPEN_READWRITE);	
		}
		else{
			String myPath = DB_PATH_TEMP + DB_TEMP;
			myDataBaseTEMP = SQLiteDatabase.openDatabase(myPath,null,SQLiteDatabase.OPEN_READWRITE);
		}
	}

	@Override
	public synchronized void close(){
		this.close(false);
	}
	public synchronized void closeTemp(){
		this.close(true);
	}

	/**
	 * Closes only the selected handle, but super.close() also closes the helper's own database on
	 * every call.
	 */
	public synchronized void close(boolean temporal){
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		if(db != null)
			db.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/////// METODOS PROPIOS DE MANIPULACION /////////

	public Cursor selectRecordsFromDB(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		return selectRecordsFromDB(table, columns, selection, selectionArgs, groupBy, having, orderBy, false);
	}
	public Cursor selectRecordsFromDBTemp(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		return selectRecordsFromDB(table, columns, selection, selectionArgs, groupBy, having, orderBy, true);
	}
	public Cursor selectRecordsFromDB(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, boolean temporal){
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		return  db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		return selectRecordsFromDBList(table, columns, selection, selectionArgs, groupBy, having, orderBy, false);
	}
	public ArrayList<ArrayList<String>> selectRecordsFromDBListTemp(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy){
		return selectRecordsFromDBList(table, columns, selection, selectionArgs, groupBy, having, orderBy, true);
	}
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, boolean temporal){
		ArrayList<ArrayList<String>> datos = new ArrayList<ArrayList<String>>();
		ArrayList<String> dato = new ArrayList<String>();
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		Cursor cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		
		// One inner list per row, with one string per column in cursor order. A NULL column gives
		// a null entry, and no rows gives an empty list.
		if (cur.moveToFirst()) {
			do {
				dato = new ArrayList<String>();
				for(int i=0; i<cur.getColumnCount(); i++){
					dato.add(cur.getString(i));
				}
				datos.add(dato);
			} while (cur.moveToNext());
		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		return datos;
	}
	public long insertRecordsInDB(String table, String nullColumnHack, ContentValues initialValues){
		return this.insertRecordsInDB(table, nullColumnHack, initialValues, false);
	}
	public long insertRecordsInDBTemp(String table, String nullColumnHack, ContentValues initialValues){
		return this.insertRecordsInDB(table, nullColumnHack, initialValues, true);
	}
	public long insertRecordsInDB(String table, String nullColumnHack, ArrayList<ContentValues> massiveValues){
		return this.insertRecordsInDB(table, nullColumnHack, massiveValues, false);
	}
	public long insertRecordsInDBTemp(String table, String nullColumnHack, ArrayList<ContentValues> massiveValues){
		return this.insertRecordsInDB(table, nullColumnHack, massiveValues, true);
	}
	private long insertRecordsInDB(String table, String nullColumnHack, ContentValues initialValues, boolean temporal){
		long res;
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		res = db.insert(table, nullColumnHack, initialValues);
		// The handle is closed after each write here and in update and delete. openDataBase must
		// be called again before the next operation on the same database.
		db.close();
		return res;
	}
	private long insertRecordsInDB(String table, String nullColumnHack, ArrayList<ContentValues> massivesValues, boolean temporal){
		long res = 0;
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		// All rows go in one transaction. insert returns -1 on a failed row instead of throwing,
		// so one bad row does not roll back the others; the rows inserted are counted.
		db.beginTransaction();
		for(ContentValues initialValues : massivesValues)
			if(db.insert(table, nullColumnHack, initialValues) != -1) res++;
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return res;
	}	
	/**
	 * Función para insertar o actualizar la información en una tabla de la base de datos mediante una instrucción SQL como parametro.
	 * @param sql
	 */
	public void insert_or_update(String sql){
		this.insert_or_update(sql, false);
	}
	public void insert_or_updateTemp(String sql){
		this.insert_or_update(sql, true);
	}
	
	public void insert_or_update(String sql, boolean temporal){
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		// This locks the handle object, a different lock from the class lock used by swapsDB.
		synchronized(db){
			db.execSQL(sql);
		}
	}
	public int updateRecordsInDB(String table, ContentValues values, String whereClause, String[] whereArgs){
		return updateRecordsInDB(table, values, whereClause, whereArgs, false);
	}
	public int updateRecordsInDBTemp(String table, ContentValues values, String whereClause, String[] whereArgs){
		return updateRecordsInDB(table, values, whereClause, whereArgs, true);
	}
	private int updateRecordsInDB(String table, ContentValues values, String whereClause, String[] whereArgs, boolean temporal){
		int res = 0;
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		// Returns the number of rows changed, 0 if the where clause matched none.
		res = db.update(table, values, whereClause, whereArgs);
		db.close();
		return res;
	}
	public int deleteRecordInDB(String table, String whereClause, String whereArgs[]){
		return this.deleteRecordInDB(table, whereClause, whereArgs, false);
	}
	public int deleteRecordInDBTemp(String table, String whereClause, String whereArgs[]){
		return this.deleteRecordInDB(table, whereClause, whereArgs, true);
	}
	private int deleteRecordInDB(String table, String whereClause, String whereArgs[], boolean temporal){
		int res = 0;
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		synchronized(db){
			res = db.delete(table, whereClause, whereArgs);
		}
		db.close();
		return res; //>0 DATOS AFECTADOS 0 NO SE ENCONTRO REGISTRO
	}
	public Cursor selectRecordsFromDB(String sql, String[] args){
		return this.selectRecordsFromDB(sql, args, false);
	}
	public Cursor selectRecordsFromDBTemp(String sql, String[] args){
		return this.selectRecordsFromDB(sql, args, true);
	}
	/**
	 * Returns the cursor open, with its database: the caller reads it, then closes both.
	 */
	public Cursor selectRecordsFromDB(String sql, String[] args, boolean temporal){
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		Cursor cursorR;
		db.beginTransaction();
		cursorR = db.rawQuery(sql, args);
		db.setTransactionSuccessful();
		db.endTransaction();
		return cursorR;
	}
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String sql, String[] args){
		return this.selectRecordsFromDBList(sql, args, false);
	}
	public ArrayList<ArrayList<String>> selectRecordsFromDBListTemp(String sql, String[] args){
		return this.selectRecordsFromDBList(sql, args, true);
	}
	public ArrayList<ArrayList<String>> selectRecordsFromDBList(String sql, String[] args, boolean temporal){
		ArrayList<ArrayList<String>> datos = new ArrayList<ArrayList<String>>();
		ArrayList<String> dato = new ArrayList<String>();
		SQLiteDatabase db = (!temporal) ? myDataBase : myDataBaseTEMP;
		// Unlike the other methods, this one reopens the handle when it is null or closed, so it
		// still works after a write has closed it. It closes the handle again before returning.
		if(!temporal){
			if(myDataBase == null || !myDataBase.isOpen()){
				this.openDataBase(temporal);
				db = myDataBase;
			}
		}
		else{
			if(myDataBaseTEMP == null || !myDataBaseTEMP.isOpen()){
				this.openDataBase(temporal);
				db = myDataBaseTEMP;
			}
		}
		Cursor cur = db.rawQuery(sql, args);
		if (cur.moveToFirst()) {
			do {
				dato = new ArrayList<String>();
				for(int i=0; i<cur.getColumnCount(); i++){
					dato.add(cur.getString(i));
				}
				datos.add(dato);
			} while (cur.moveToNext());
		}
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}
		db.close();
		return datos;
	}
	
	//Funciones que revisan primero si existe la bd y si no, la crean
	public void createIfNeccesary() {
		this.createIfNeccesary(false);
	}
	public void createIfNeccesaryTemp() {
		this.createIfNeccesary(true);
	}
	
	public void createIfNeccesary(boolean temporal) {
		boolean dbExist = (!temporal) ? checkDataBase() : checkDataBaseTemp();
		if(!dbExist) {
			try {
				if(!temporal){
					// mDBConnection is the only instance, so this is the same monitor as the
					// synchronized close methods.
					synchronized(mDBConnection){
						this.createDataBase();
					}
				} else{ 
					synchronized(mDBConnection){
						this.createDataBaseTemp();
					}
				}
			} catch (IOException e) {
				// Copy failures that reach here are only printed. The caller gets no signal and
				// openDataBase will then fail.
				e.printStackTrace();
			}			
		}	
	}
	
}
