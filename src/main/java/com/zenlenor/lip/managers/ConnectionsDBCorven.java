/*
 * Keeps a local SQLite copy of the catalog through a single DBAdapter shared by one lazily created
 * instance. Write methods turn entity lists into ContentValues rows and hand each table's batch to
 * insertValuesInDB, which opens the adapter, inserts and closes it. Read methods open the adapter
 * inside a lock on it, run a query that returns each row as a list of strings, then close it and
 * map columns to entity fields by position. removeAll empties the seven tables, and copydatabase
 * writes a copy of the database file to the public Downloads folder.
 */
package com.zenlenor.lip.managers;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zenlenor.lip.entities.Application;
import com.zenlenor.lip.entities.Brand;
import com.zenlenor.lip.entities.Detail;
import com.zenlenor.lip.entities.Line;
import com.zenlenor.lip.entities.Model;
import com.zenlenor.lip.entities.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ConnectionsDBCorven {

    private final String TAG = ConnectionsDBCorven.class.getSimpleName();
    private final String DB_NAME = "DBCorven.sqlite";
    private final String TABLE_BRAND = "Brand";
    private final String TABLE_DETAIL = "Detail";
    private final String TABLE_LINE = "Line";
    private final String TABLE_MODEL = "Model";
    private final String TABLE_PRODUCT = "Product";
    private final String TABLE_APPLICATION = "Application";
    private final String TABLE_APPLICATION_MODEL = "ApplicationModel";
    private DBAdapter dataBase;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstace sees a fully built
     * instance, not one whose adapter field is still unset.
     */
    private static volatile ConnectionsDBCorven INSTANCE = null;

    /**
     * Runs once, on the first getInstace call; it binds the adapter to DB_NAME and lets
     * createIfNeccesary set up the database before any query runs.
     */
    private ConnectionsDBCorven(Context context) {
        dataBase = DBAdapter.getDBAdapterInstance(context, DB_NAME);
        dataBase.createIfNeccesary();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two racing first callers from each building one. Only the context from the
     * very first call is used; contexts passed later are ignored.
     */
    public static ConnectionsDBCorven getInstace(Context context) {
        if(INSTANCE == null) {
            synchronized(ConnectionsDBCorven.class) {
                if(INSTANCE == null)
                    INSTANCE = new ConnectionsDBCorven(context);
            }
        }
        return INSTANCE;
    }

    /**
     * Any exception is printed and swallowed, so the caller cannot tell whether the copy in
     * Downloads was written.
     */
    public void copydatabase(Context context){
        try {
            File file = new File(DBAdapter.DB_PATH + DBAdapter.DB_NAME);
            File newFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "DBLip.sqlite");
            // Both streams are closed, also when the copy fails.
            try (FileInputStream fis = new FileInputStream(file);
                 FileOutputStream fos = new FileOutputStream(newFile)) {
                FileChannel src = fis.getChannel();
                FileChannel dst = fos.getChannel();
                // Copies src.size() bytes starting at position 0 of the new file, so the copy has
                // the source file's size at the moment of the call.
                dst.transferFrom(src, 0, src.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Clear the data in all of the database tables.
    public void removeAll(){
        // Each table delete is preceded by its own openDataBase call, and the adapter is closed
        // only once, after the seventh table.
        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_BRAND, null, null);

        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_DETAIL, null, null);

        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_LINE, null, null);

        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_MODEL, null, null);

        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_PRODUCT, null, null);

        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_APPLICATION, null, null);

        dataBase.openDataBase();
        dataBase.deleteRecordInDB(TABLE_APPLICATION_MODEL, null, null);

        dataBase.close();
    }

    /**
     * LIMIT 1 makes this an existence test, so at most one row is read; a null or empty result
     * gives false.
     */
    public boolean checkIfHaveProducts(){
        ArrayList<ArrayList<String>> records;
        String query;
        synchronized (dataBase) {
            dataBase.openDataBase();
            query = "SELECT P.id FROM Product P LIMIT 1";
            records = dataBase.selectRecordsFromDBList(query, null);
            dataBase.close();
        }
        return (records != null && !records.isEmpty());
    }

    public List<Brand> getBrands(){
        ArrayList<ArrayList<String>> records;
        String query;
        synchronized (dataBase) {
            dataBase.openDataBase();
            // SELECT * makes the mapping below rely on the table's column order: column 0 is
            // parsed as the id and column 1 is the description.
            query = "SELECT * FROM Brand ORDER BY description";
            records = dataBase.selectRecordsFromDBList(query, null);
        }

        dataBase.close();

        List<Brand> brands = new ArrayList<Brand>();

        if (records != null && !records.isEmpty()) {
            for (ArrayList<String> item : records) {
                Brand brand = new Brand();
                // Long.parseLong throws NumberFormatException for a null or non-numeric id, which
                // aborts the whole list.
                brand.id = Long.parseLong(item.get(0));
                brand.description = item.get(1);
                brands.add(brand);
            }
        }

        return brands;
    }

    public List<Model> getModels(Long id_brand){
        ArrayList<ArrayList<String>> records;
        // The id is concatenated into the SQL text, so a null id_brand yields "id_brand = null",
        // which in SQL matches no row and returns an empty list.
        String query = "SELECT * FROM Model WHERE id_brand = " + id_brand + " ORDER BY description";
        synchronized (dataBase) {
            dataBase.openDataBase();
            records = dataBase.selectRecordsFromDBList(query, null);
        }

        dataBase.close();

        List<Model> models = new ArrayList<Model>();

        if (records != null && !records.isEmpty()) {
            for (ArrayList<String> item : records) {
                Model model = new Model();
                model.id = Long.parseLong(item.get(0));
                model.description = item.get(1);
                models.add(model);
            }
        }

        return models;
    }

    public List<Line> getLines(Long id_model){
        ArrayList<ArrayList<String>> records;
        // Returns one row per product, as line id, line description, product id, product
        // description and code. It keeps only products with an Application row linked to the given
        // model through ApplicationModel. Ordering by description and then id keeps all rows of
        // one line next to each other, which the grouping loop relies on.
        String query = "SELECT L.id, L.description, P.id, P.description,P.code FROM Line L JOIN Product P ON L.id = P.line_id WHERE P.id IN(SELECT A.id_product FROM ApplicationModel AM, Application A WHERE AM.id_application = A.id AND AM.id_model = " + id_model  + " ) ORDER BY L.description, L.id";
        synchronized (dataBase) {
            dataBase.openDataBase();
            records = dataBase.selectRecordsFromDBList(query, null);
        }

        dataBase.close();

        List<Line> lines = new ArrayList<Line>();

        int size = 0;
        if (records != null && !records.isEmpty()) {
            size = records.size();
            // The index i is also advanced inside the do-while, so each pass of the for loop
            // starts at the first row of a new line group.
            for (int i = 0; i < size; i++) {
                ArrayList<String> item = records.get(i);
                Line line = new Line();
                line.id = Long.parseLong(item.get(0));
                line.description = item.get(1);

                List<Product> products = new ArrayList<>();
                boolean insert;
                do{
                    //insert
                    if(line.id == Long.parseLong(records.get(i).get(0))){

                        Product product = new Product();
                        product.id = Long.parseLong(records.get(i).get(2));
                        product.description = records.get(i).get(3);
                        product.code = records.get(i).get(4);

                        products.add(product);
                    }

                    // keep grouping while the next row belongs to the same line
                    insert = (size > (i + 1) && (line.id == Long.parseLong(records.get(i+1).get(0))));
                    if(insert){
                        i++;
                    }else{
                        line.products = products;
                        lines.add(line);
                    }

                }while(insert);
            }
        }

        return lines;
    }

    public List<Detail> getProductDetails(String code){
        ArrayList<ArrayList<String>> records;
        String query = "SELECT detail, value FROM Detail WHERE cod_prod = ?";
        synchronized (dataBase) {
            dataBase.openDataBase();
            // String.valueOf turns a null code into the text "null", so the query then looks for
            // that literal product code.
            records = dataBase.selectRecordsFromDBList(query, new String[]{String.valueOf(code)});
        }

        dataBase.close();

        List<Detail> details = new ArrayList<Detail>();

        if (records != null && !records.isEmpty()) {
            for (ArrayList<String> item : records) {
                Detail detail = new Detail();
                detail.detail = item.get(0);
                detail.value = item.get(1);
                details.add(detail);
            }
        }

        return details;
    }

    /**
     * Pages hold 20 rows ordered by code, and the offset is page*20: page 0 reads rows 0–19, and
     * page 2 gives LIMIT 40,20. The search text is wrapped in % for a substring match, which
     * SQLite's LIKE treats case-insensitively for ASCII letters. The inner join drops products
     * whose line_id has no Line row.
     */
    public List<Product> getProducts(String searchText, int page){
        ArrayList<ArrayList<String>> records;
        String query = "SELECT P.id, P.description, P.code, L.description FROM Line L JOIN Product P ON L.id = P.line_id"
                        + " WHERE P.code LIKE ?"
                        + " ORDER BY P.code LIMIT " + (page * 20) + ",20";
        synchronized (dataBase) {
            dataBase.openDataBase();
            records = dataBase.selectRecordsFromDBList(query, new String[]{"%" + searchText + "%"});
        }

        dataBase.close();

        List<Product> products = new ArrayList<Product>();

        if (records != null && !records.isEmpty()) {
            for (ArrayList<String> item : records) {
                Product product = new Product();
                product.id = Long.parseLong(item.get(0));
                product.description = item.get(1);
                product.code = item.get(2);
                product.line = item.get(3);
                products.add(product);
            }
        }

        return products;
    }

    /**
     * Column keys must match the Brand table's column names; all brands go in as one batch.
     */
    public void insertBrandsInDB(List<Brand> brands){
        ArrayList<ContentValues> brandValues = new ArrayList<>();
        for (Brand brand : brands){
            ContentValues values = new ContentValues();
            values.put("id", brand.id);
            values.put("description", brand.description);
            brandValues.add(values);
        }
        insertValuesInDB(brandValues, TABLE_BRAND);
    }

    public void insertModelsInDB(List<Model> models){
        ArrayList<ContentValues> modelValues = new ArrayList<>();
        for (Model model : models){
            ContentValues values = new ContentValues();
            values.put("id", model.id);
            values.put("description", model.description);
            // Reads model.brand.id, so a model without a brand throws NullPointerException before
            // anything is inserted.
            values.put("id_brand", model.brand.id);
            modelValues.add(values);

        }
        insertValuesInDB(modelValues, TABLE_MODEL);
    }

    public void insertLinesInDB(List<Line> lines){
        ArrayList<ContentValues> lineValues = new ArrayList<>();
        for (Line line : lines){
            ContentValues values = new ContentValues();
            values.put("id", line.id);
            values.put("description", line.description);
            lineValues.add(values);
        }
        insertValuesInDB(lineValues, TABLE_LINE);
    }

    /**
     * Flattens each product graph into four row lists. Details are keyed by product code rather
     * than id, applications carry the product id, and ApplicationModel gets one pairing row per
     * model of each application. Null detail, application or model lists are skipped, and nothing
     * is written until every product has been processed.
     */
    public void insertProductsInDB(List<Product> products){
        ArrayList<ContentValues> productValues = new ArrayList<>();
        ArrayList<ContentValues> detailValues = new ArrayList<>();
        ArrayList<ContentValues> applicationValues = new ArrayList<>();
        ArrayList<ContentValues> applicationModelValues = new ArrayList<>();
        for (Product product : products){
            ContentValues values = new ContentValues();
            values.put("id", product.id);
            values.put("description", product.description);
            values.put("line_id", product.idLine);
            values.put("code", product.code);
            productValues.add(values);

            if(product.details != null) {
                for (Detail detail : product.details) {
                    values = new ContentValues();
                    values.put("cod_prod", product.code);
                    values.put("detail", detail.detail);
                    values.put("value", detail.value);
                    detailValues.add(values);
                }
            }

            if(product.aplications != null) {
                for (Application application : product.aplications) {
                    values = new ContentValues();
                    values.put("id", application.id);
                    values.put("description", application.description);
                    values.put("id_product", product.id);
                    applicationValues.add(values);

                    if(application.models != null) {
                        for (Model model : application.models) {
                            values = new ContentValues();
                            values.put("id_application", application.id);
                            values.put("id_model", model.id);
                            applicationModelValues.add(values);
                        }
                    }
                }
            }
        }
        // Each table is written by its own call, so the adapter is opened and closed four times,
        // once per table.
        insertValuesInDB(detailValues, TABLE_DETAIL);
        insertValuesInDB(productValues, TABLE_PRODUCT);
        insertValuesInDB(applicationValues, TABLE_APPLICATION);
        insertValuesInDB(applicationModelValues, TABLE_APPLICATION_MODEL);
    }

    private void insertValuesInDB(ArrayList<ContentValues> values, String table){
        dataBase.openDataBase();
        dataBase.insertRecordsInDB(table, null, values);
        dataBase.close();
        // The success message is logged whenever insertRecordsInDB returns without throwing.
        Log.i(TAG, table + " added successfully");
    }
}
