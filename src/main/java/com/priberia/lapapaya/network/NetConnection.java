/*
 * Builds and sends the app's backend requests and checks network connectivity. Each request method
 * fills a HashMap of form fields whose "cmd" entry names the server operation. It wraps the map in
 * RequestParams and posts it asynchronously to WS_URL through one shared client. Parsing and error
 * handling are left to the caller's AsyncHttpResponseHandler. List queries send an "inicio" value,
 * and most also attach the current user from PapayaApp. Uploads add a file part to the same form.
 */
package com.priberia.lapapaya.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priberia.lapapaya.PapayaApp;
import com.priberia.lapapaya.R;
import com.priberia.lapapaya.dto.Chiste;
import com.priberia.lapapaya.dto.Entrevista;
import com.priberia.lapapaya.dto.Meme;
import com.priberia.lapapaya.dto.TemaMeme;
import com.priberia.lapapaya.enums.Orden;
import com.priberia.lapapaya.utilities.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class NetConnection {

    /**
     * Sent as "dispositivo" only by the three visita* calls; the like*, list and add calls leave
     * it out.
     */
    private static final String TIPO_DISPOSITIVO = "2";

    // The system property "lapapaya.ws_url" points the app at another backend.
    public static final String WS_URL =
            System.getProperty("lapapaya.ws_url", "https://service.example/ws");

    /**
     * The one client shared by every request here; its post calls return at once and report
     * results to the handler later, so no method in this class blocks or returns server data.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Maps a sort order to the server's field value, for example Orden.Visitas gives "visita"; an
     * Orden constant with no case here leaves the empty string, and a null orden throws
     * NullPointerException at the switch.
     */
    private static String stringForOrden(Orden orden) {
        String ord = "";
        switch (orden) {
            case Fecha: ord = "fecha"; break;
            case Visitas: ord = "visita"; break;
            case Likes: ord = "like"; break;
        }
        return ord;
    }

    /*  ========== CHECK ONLINE ========== */
    public static boolean isOnline(Activity parent, boolean displayMessage) {
        ConnectivityManager cm = (ConnectivityManager) parent.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, so it counts as offline just like a
        // network that is not connected.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo != null) && netInfo.isConnected()) {
            return true;
        }
        // With displayMessage false the caller only gets the false return and no UI is shown.
        if (displayMessage) {
            // Cancelable dialog with the R.string.noInternet text; its Ok button has a null
            // listener, so pressing it only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setMessage(parent.getString(R.string.noInternet)).setCancelable(true)
                    .setPositiveButton("Ok", null);
            AlertDialog alert = builder.create();
            alert.show();

            // Reports through Utils.showErrorMessage as well, so the user sees both this message
            // and the dialog.
            Utils.showErrorMessage("Verifica tu conexión a internet.", "Error de red");
        }
        return false;
    }
    /**
     * Runs the same test as isOnline but uses the application context, so it needs no Activity; it
     * returns nothing, and the caller goes on whatever the result.
     */
    public static void checkOnline() {
        ConnectivityManager cm = (ConnectivityManager) PapayaApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if ((netInfo == null) || !netInfo.isConnected()) {
            Utils.showErrorMessage("Verifica tu conexión a internet.", "Error de red");
        }
    }

    /*  ========== LOGIN ========== */
    public static void login(String usuario, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "login");
        // The user value is sent under the field name "token", not "usuario".
        pvalues.put("token", usuario);
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }

    /*  ========== BANNER ========== */
    public static void getBanner(AsyncHttpResponseHandler responseHandler) {
        // Only the command is sent; this request has no other fields.
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "get_banner");
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }

    /*  ========== CHISTES ========== */
    public static void getChistes(Integer inicio, String searchText, String autor, Orden orden, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "getChistes");
        // inicio is sent as its decimal string; a null inicio throws NullPointerException here,
        // before any request is made.
        pvalues.put("inicio", inicio.toString());
        pvalues.put("searchText", searchText);
        pvalues.put("autor", autor);
        pvalues.put("orden", stringForOrden(orden));
        // The current user is read from PapayaApp when the call is made, so a later user change
        // does not affect requests already sent.
        pvalues.put("user", PapayaApp.getUsuario());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void addChiste(String autor, String titulo, String tags, ByteArrayInputStream audio, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "addChiste");
        pvalues.put("autor", autor);
        pvalues.put("titulo", titulo);
        pvalues.put("tags", tags);

        // The text fields and the audio stream go in one form, with the stream as a file part
        // named "audio.m4a"; no user field is sent with it.
        RequestParams params = new RequestParams(pvalues);
        params.put("audio", audio, "audio.m4a");
        client.post(WS_URL, params, responseHandler);
    }
    public static void visitaChiste(String usuario, Chiste chiste, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "visitaChiste");
        pvalues.put("dispositivo", TIPO_DISPOSITIVO);
        pvalues.put("usuario", usuario);
        // A Chiste whose getPk() returns null throws NullPointerException here, and nothing is
        // posted.
        pvalues.put("chiste", chiste.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    /**
     * Differs from visitaChiste only in its command and in leaving out "dispositivo".
     */
    public static void likeChiste(String usuario, Chiste chiste, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "likeChiste");
        pvalues.put("usuario", usuario);
        pvalues.put("chiste", chiste.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }

    /*  ========== ENTREVISTAS ========== */
    public static void getEntrevistas(Integer inicio, String searchText, Orden orden, AsyncHttpResponseHandler responseHandler) {
        // Same field layout as getChistes except that there is no "autor" field.
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "getEntrevistas");
        pvalues.put("inicio", inicio.toString());
        pvalues.put("searchText", searchText);
        pvalues.put("orden", stringForOrden(orden));
        pvalues.put("user", PapayaApp.getUsuario());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void getComentariosEntrevista(Integer inicio, Entrevista entrevista, AsyncHttpResponseHandler responseHandler) {
        // Keyed only by the entrevista's pk and inicio; no user field is sent.
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "getComentariosEntrevista");
        pvalues.put("inicio", inicio.toString());
        pvalues.put("entrevista", entrevista.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void addComentarioEntrevista(String autor, Entrevista entrevista, String comentario, AsyncHttpResponseHandler responseHandler) {
        // autor is passed in by the caller rather than read from PapayaApp.
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "addComentarioEntrevista");
        pvalues.put("autor", autor);
        pvalues.put("entrevista", entrevista.getPk().toString());
        pvalues.put("comentario", comentario);
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void visitaEntrevista(String usuario, Entrevista entrevista, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "visitaEntrevista");
        pvalues.put("dispositivo", TIPO_DISPOSITIVO);
        pvalues.put("usuario", usuario);
        pvalues.put("entrevista", entrevista.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void likeEntrevista(String usuario, Entrevista entrevista, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "likeEntrevista");
        pvalues.put("usuario", usuario);
        pvalues.put("entrevista", entrevista.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }

    /*  ========== MEMES ========== */
    public static void loadMemesInfoInicial(Integer inicio, AsyncHttpResponseHandler responseHandler) {
        // Any message appears before the request is built, but the post is still sent when
        // offline, and the handler then receives the failure.
        checkOnline();
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "getMemesInfoInicial");
        pvalues.put("inicio", inicio.toString());
        pvalues.put("user", PapayaApp.getUsuario());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void getMemes(Integer inicio, TemaMeme tema, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "getMemes");
        pvalues.put("inicio", inicio.toString());
        pvalues.put("user", PapayaApp.getUsuario());
        // When tema is null the "tema" field is left out entirely, not sent empty.
        if (tema != null) pvalues.put("tema", tema.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void getTemasMemes(Integer inicio, AsyncHttpResponseHandler responseHandler) {
        // Only the command and inicio are sent; no user field.
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "getTemasMemes");
        pvalues.put("inicio", inicio.toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void addMeme(String autor, String titulo, String tags, TemaMeme temaMeme, Bitmap image, AsyncHttpResponseHandler responseHandler) {
        // A null temaMeme is replaced by new TemaMeme(1), so the "tema" field is always present in
        // the upload.
        TemaMeme tema = (temaMeme == null) ? new TemaMeme(1) : temaMeme;
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "addMeme");
        pvalues.put("autor", autor);
        pvalues.put("tema", tema.getPk().toString());
        pvalues.put("titulo", titulo);
        pvalues.put("tags", tags);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Encodes the bitmap as JPEG at quality 80 into memory, so the whole encoded image is held
        // as a byte array before the upload starts; a null image throws NullPointerException here.
        image.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        byte[] byteArray = bos.toByteArray();
        ByteArrayInputStream imagen = new ByteArrayInputStream(byteArray);
        RequestParams params = new RequestParams(pvalues);
        // The encoded bytes go as a file part named "meme.jpg" next to the text fields in the same
        // form.
        params.put("imagen", imagen, "meme.jpg");
        client.post(WS_URL, params, responseHandler);
    }
    public static void visitaMeme(String usuario, Meme meme, AsyncHttpResponseHandler responseHandler) {
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "visitaMeme");
        // As with the other visit calls, "dispositivo" carries TIPO_DISPOSITIVO, and a null pk
        // from meme.getPk() throws before posting.
        pvalues.put("dispositivo", TIPO_DISPOSITIVO);
        pvalues.put("usuario", usuario);
        pvalues.put("meme", meme.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
    public static void likeMeme(String usuario, Meme meme, AsyncHttpResponseHandler responseHandler) {
        // Like the other like* calls, this sends only the command, the user and the meme's pk.
        HashMap<String, String> pvalues = new HashMap<String, String>();
        pvalues.put("cmd", "likeMeme");
        pvalues.put("usuario", usuario);
        pvalues.put("meme", meme.getPk().toString());
        client.post(WS_URL, new RequestParams(pvalues), responseHandler);
    }
}
