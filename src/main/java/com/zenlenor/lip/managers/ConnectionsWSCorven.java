/*
 * Builds authenticated requests to the catalog web service and sends them through the shared
 * ConnectionClient instance; responses reach the caller's callback asynchronously. Every URL is
 * built from SERVER, which is read once when the class loads. checkForUpdates addresses a path
 * directly under SERVER, while the other names are appended to DOMAIN. The GET methods set only an
 * Authorization header, and getProducts sets a header map with the JSON content type for its POST
 * body.
 */
package com.zenlenor.lip.managers;

import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

public class ConnectionsWSCorven {

    /**
     * The server's address, a setting: the Java system property catalog.url.
     */
    public static final String SERVER = System.getProperty("catalog.url", "https://shop.example/");
    /**
     * SERVER is concatenated with no separator, so it must end with a slash for DOMAIN +
     * GET_BRANDS to form a valid path.
     */
    public static final String DOMAIN = SERVER + "CatalogApi/";

    //GET
    public static final String CHECK_FOR_UPDATES = SERVER + "AdminCatalog/audit/ultimaModificacion";
    public static final String GET_BRANDS = "marca";
    public static final String GET_LINES = "linea";
    public static final String GET_MODELS = "modelo";

    //POST
    public static final String GET_PRODUCTS_AND_DETAILS = "articulo/download";

    /**
     * Server-side page length for product downloads; it is unrelated to the 20-row pages that the
     * local getProducts query reads.
     */
    public static final int PRODUCTS_PAGE_SIZE = 200;

    /**
     * Unlike the other requests, this URL is built from SERVER rather than DOMAIN.
     */
    public static void checkForUpdates(ConnectionClient.ConnectionHandlerResponse callback){
        ConnectionClient client = ConnectionClient.getInstance();
        //Authorization
        byte[] credentialsBytes = ("API_USER:API_PASSWORD").getBytes();
        // NO_WRAP keeps the encoded credentials on one line, because a line break would split the
        // Authorization header value.
        String credentialsBase64 = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
        client.setHeader("Authorization", "Basic " + credentialsBase64);
        client.getAsyn(CHECK_FOR_UPDATES, callback);
    }



    public static void getBrands(ConnectionClient.ConnectionHandlerResponse callback) {
        ConnectionClient client = ConnectionClient.getInstance();
        //Authorization
        byte[] credentialsBytes = ("API_USER:API_PASSWORD").getBytes();
        String credentialsBase64 = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
        client.setHeader("Authorization", "Basic " + credentialsBase64);
        client.getAsyn(DOMAIN + GET_BRANDS, callback);
    }

    public static void getModels(ConnectionClient.ConnectionHandlerResponse callback) {
        ConnectionClient client = ConnectionClient.getInstance();
        //Authorization
        byte[] credentialsBytes = ("API_USER:API_PASSWORD").getBytes();
        String credentialsBase64 = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
        client.setHeader("Authorization", "Basic " + credentialsBase64);

        client.getAsyn(DOMAIN + GET_MODELS, callback);
    }

    public static void getLines(ConnectionClient.ConnectionHandlerResponse callback) {
        ConnectionClient client = ConnectionClient.getInstance();
        //Authorization
        byte[] credentialsBytes = ("API_USER:API_PASSWORD").getBytes();
        String credentialsBase64 = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
        client.setHeader("Authorization", "Basic " + credentialsBase64);
        client.getAsyn(DOMAIN + GET_LINES, callback);
    }

    /**
     * The body asks for product rows sorted by id ascending, starting at page*PRODUCTS_PAGE_SIZE.
     * For example, page 3 gives start 600 and length 200.
     */
    public static void getProducts(int page, ConnectionClient.ConnectionHandlerResponse callback) {
        ConnectionClient client = ConnectionClient.getInstance();
        String json = "{\"value\": \"\", \"pagination\": { \"start\" : "+ (page * ConnectionsWSCorven.PRODUCTS_PAGE_SIZE) +", \"length\" :" + ConnectionsWSCorven.PRODUCTS_PAGE_SIZE + "}, \"order\" : {\"column\" : \"id\",\t\"dir\" : \"asc\"\t}}";

        //Authorization
        byte[] credentialsBytes = ("API_USER:API_PASSWORD").getBytes();
        String credentialsBase64 = Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);

        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Basic " + credentialsBase64);
        headers.put("Content-Type", "application/json");

        // Both headers are handed to the client in one map, unlike the GET methods, which set only
        // the Authorization header.
        client.setHeaders(headers);
        client.postAsyn(DOMAIN + GET_PRODUCTS_AND_DETAILS, json, callback);
    }
}
