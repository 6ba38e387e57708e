/*
 * Books an online lesson for the user stored in preferences, as an AsyncTask. onPreExecute shows a
 * blocking dialog, doInBackground POSTs the establishment and user ids to a lesson endpoint chosen
 * by typeLesson, and onPostExecute dismisses the dialog and reacts to the HTTP status. The status
 * reaches the UI step through the code field, while the parsed body arrives as the task result. A
 * 200 either opens the video player or confirms the booking, a 400 turns the server's error key
 * into a dialog, and a 401 sends the user back to login.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Functionality.DialogResponseTransaction;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Layouts.Activitys.PlayVideoActivity;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SetReservationLiveOnlineLesson extends AsyncTask<Void, Void, JSONObject> {
    private Activity activity;
    private Dialog dialogReload = null;
    private String idLesson;
    private String urlVideo;
    private int fitcoUpload;
    /**
     * A value of 2 selects the live-lesson reservation and 3 the video membership. Any other value
     * posts to the bare lesson path and does nothing on a 200.
     */
    private int typeLesson;
    /**
     * Stays 0 when no status arrives, so a lost connection is shown as a server error.
     */
    private int code = 0;

    public SetReservationLiveOnlineLesson(Activity activity, String idLesson, String urlVideo, int typeLesson, int fitcoUpload) {
        this.activity = activity;
        this.idLesson = idLesson;
        this.urlVideo = urlVideo;
        this.typeLesson = typeLesson;
        this.fitcoUpload = fitcoUpload;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be dismissed by the user, so it stays up until onPostExecute dismisses
        // it once the request has finished or failed.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject response = null;

        try {
            String endPoint = "lessons/"+idLesson;

            // For example, idLesson "15" with typeLesson 2 gives
            // "lessons/15/membership-live-lesson", which is appended to FitcoApp.preUrl.
            if (typeLesson == 3){
                endPoint = endPoint + "/membership-video";
            }else if (typeLesson == 2){
                endPoint = endPoint + "/membership-live-lesson";
            }

            URL url = new URL(FitcoApp.preUrl+endPoint);
            Log.d("url", String.valueOf(url));

            Context context = activity.getApplicationContext();
            PreferencesSession preferencesSession = new PreferencesSession(context);
            PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
            PreferencesUser preferencesUser = new PreferencesUser(context);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
            connection.setRequestProperty("Content-Type", "application/json");

            String idUser = preferencesUser.getId();
            // The establishment id is quoted as a JSON string but the user id is inserted bare.
            // The body is only valid JSON when getId returns numeric text, such as "7", which
            // yields "userId": 7.
            String json = "{   \"establishmentId\":\""+preferencesEstablishment.getId()+"\",\"userId\": "+idUser+"\r\n" + "}";

            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(json.getBytes());
            outputStream.flush();

            // The status is stored before the body is read, so onPostExecute can still branch on
            // it when reading or parsing the body throws afterwards.
            code = connection.getResponseCode();

            Log.d("JSON", json);

            InputStreamReader inputStream = null;

            // Only 200 and 400 bodies are read. For any other status the reader stays null, the
            // BufferedReader constructor throws, the catch below runs, and the result is null.
            if (code == HttpURLConnection.HTTP_OK) {

                inputStream = new InputStreamReader(connection.getInputStream());

            } else if (code == HttpURLConnection.HTTP_BAD_REQUEST){

                inputStream = new InputStreamReader(connection.getErrorStream());

            }

            BufferedReader bufferedReader = new BufferedReader(inputStream);

            // Only the first line is parsed, so the server's JSON must arrive on a single line.
            response = new JSONObject(bufferedReader.readLine());

        } catch (Exception e) {

            // Network, stream and JSON failures all end here. The task then returns null, and code
            // keeps the status if one had already been received.
            e.printStackTrace();

        }

        return response;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        dialogReload.dismiss();

        // The branch depends only on the status. A 200 whose body failed to parse still opens the
        // video or shows the confirmation.
        switch (code) {
            case 200:
                if (typeLesson == 3){
                    Intent intent = new Intent(activity, PlayVideoActivity.class);
                    intent.putExtra("URL_VIDEO", urlVideo);
                    // fitcoUpload is sent as text alongside the video URL.
                    intent.putExtra("", String.valueOf(fitcoUpload));

                    activity.startActivity(intent);
                }else if (typeLesson == 2){
                    // A live-lesson reservation needs no further screen. Success is confirmed in a
                    // dialog over the current activity.
                    showDialogHurra("¡HURRA!", "Tu reserva se realizó satisfactoriamente");
                }
                break;
            case 400:

                // Error key returned by the server; kept apart from the dialog title
                String status = "";
                String title = "¡Recuerda!";

                String message = "Ocurrió un problema durante la operación";
                int icon = R.mipmap.iconsad;

                try {
                    // The server puts its error key in the "title" field. If that field or the
                    // whole JSON body is missing, status stays "" and the generic message is shown
                    // under "¡Lo sentimos!".
                    status = jsonObject.getString("title");

                    switch (status) {
                        case "NO_AVAILABLE_MEMBERSHIP":
                            title = "¡Lo sentimos!";
                            message = "No cuentas con alguna membresía activa para esta disciplina";
                            break;
                        case "RESERVES.DONT_HAVE_DISCIPLINE":
                            title = "¡Lo sentimos!";
                            message = "Lo sentimos no se pudo realizar la reserva, no cuentas con la disciplina que deseas reservar";
                            break;
                        case "RESERVES.LIMIT_DISCIPLINE":
                            title = "¡Lo sentimos!";
                            message = "Lo sentimos no se pudo realizar la reserva, llegaste al límite de la disciplina que deseas reservar";
                            break;
                        case "RESERVES.ERROR_LOGIN_ONSITE_LIMIT_REACHED":
                            title = "¡Lo sentimos!";
                            message = "Se ha alcanzado el límite de reservas para su membresía adquirida bajo la modalidad de pago presencial";
                            break;
                        case "RESERVES.INFREEZE":
                            title = "¡Lo sentimos!";
                            message = "Su membresía se encuentra en congelamiento";
                            break;
                        case "BLOCK_RESERVE":
                            title = "¡Lo sentimos!";
                            // For example, blockTime "2" with blockType "1" produces "...límite de
                            // reserva de 2 horas antes de empezar la clase". An unknown blockType
                            // falls back to minutes. If either field is missing, the catch keeps
                            // the generic message under "¡Lo sentimos!".
                            String time = jsonObject.getString("blockTime");
                            String type = jsonObject.getString("blockType");

                            String typeValue = "minutos";

                            switch (type) {
                                case "0":
                                    typeValue = "días";

                                    break;
                                case "1":
                                    typeValue = "horas";

                                    break;
                                default:
                                    break;
                            }

                            message = String.format("No se pudo realizar tu reserva ya que cuentas con un límite de reserva de %1$s %2$s antes de empezar la clase", time, typeValue);
                            break;
                        case "WAITING.LIST.ADDED":
                            // Joining the waiting list counts as success even though it arrives as
                            // a 400. If "position" is missing, the exception is caught, and
                            // because status already holds this key, no dialog is shown.
                            showDialogHurra("¡Hurra!", "Has sido añadido a la lista de espera en la posición:\r\n\r\nN° " + jsonObject.get("position").toString());
                            break;
                        case "WAITING.LIST.ALREADY":
                            message = "Ya te encuentras registrado en lista de espera";
                            // The "already registered" cases keep the "¡Recuerda!" title and use
                            // the denied icon instead of the sad one.
                            icon = R.mipmap.icon_denied;
                            break;
                        case "WAITING.LIST.FULL":
                            title = "¡Lo sentimos!";
                            message = "La lista de espera se encuentra llena";
                            break;
                        case "LESSON.ALREADY_REGISTERED":
                            message = "Ya te encuentras registrado en la clase";
                            icon = R.mipmap.icon_denied;
                            break;
                        case "LESSONS.LIST.FULL":
                            title = "¡Lo sentimos!";
                            message = "La clase live ya está llena";
                            break;
                        default:
                            title = "¡Lo sentimos!";
                            break;
                    }
                } catch (JSONException | NullPointerException e) {
                    title = "¡Lo sentimos!";
                    e.printStackTrace();
                }

                // The waiting-list success already showed its own dialog above. Every other
                // outcome, including parse failures, shows the error dialog.
                if (!status.equals("WAITING.LIST.ADDED")){
                    showDialogBadRequest(title, message, icon);
                }

                break;
            case 401:
                // An expired session sends the user to login first, then shows the toast.
                Functions functions = new Functions(activity);
                functions.redirectToLogin();

                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            default:
                // This branch also covers code 0, when no response was received at all.
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showDialogHurra(String title, String info){
        // Each call builds a new DialogResponseTransaction bound to the same activity.
        new DialogResponseTransaction(activity).showDialogHurra(title, info);
    }

    private void showDialogBadRequest(String title, String info, int icon){
        new DialogResponseTransaction(activity).showDialogBadRequest(title, info, icon);
    }
}
