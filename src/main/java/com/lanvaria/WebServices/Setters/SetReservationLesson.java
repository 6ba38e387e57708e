/*
 * Reserves a lesson for the stored user with up to two JSON POSTs run off the UI thread, and first
 * creates the lesson record when the lesson has no id yet. onPreExecute shows a blocking loading
 * dialog. doInBackground reads the token and user id from shared preferences, may post the record
 * to obtain an id, and then posts the membership reservation, adding seat data in one mode.
 * onPostExecute turns the final status code and the server's "title" field into a result dialog or
 * toast, then closes the loading dialog. The status code reaches onPostExecute through the
 * httpResponseCode field, and the parsed reply arrives as the task result.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.DialogResponseTransaction;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SetReservationLesson extends AsyncTask<Void, Void, JSONObject> {

    private Activity activity;
    /**
     * Starts at 400 and is overwritten in doInBackground; onPostExecute switches on this field,
     * not on the JSON result, to choose the outcome.
     */
    private int httpResponseCode = 400;
    /**
     * Created in onPreExecute and dismissed at the very end of onPostExecute.
     */
    private Dialog dialogReload = null;
    private ItemLessons objLesson;
    private FragmentManager fm;
    /**
     * Only the value 2 is checked: it adds the seat position from the cinema-room preferences to
     * the reservation body.
     */
    private int request;
    /**
     * Only stores references; nothing runs until the task is executed.
     */
    public SetReservationLesson(Activity activity, FragmentManager fm, ItemLessons objLesson, int request){
        this.activity = activity;
        this.objLesson = objLesson;
        this.fm = fm;
        this.request = request;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        // Made non-cancelable so the user cannot dismiss it while the requests run; it is shown on
        // the UI thread before doInBackground starts.
        dialogReload = new Dialog(this.activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        JSONObject jsonObject = null;

        //Obtener contexto de la aplicación
        Context mContext = this.activity.getApplicationContext();

        //Obtener Authorization Preferences
        PreferencesSession preferencesSession = new PreferencesSession(mContext);

        // Obtener datos del usuario desde Shared Preferences
        PreferencesUser preferencesUser = new PreferencesUser(mContext);
        // The stored id is a string; it is parsed once and sent as both userId and insUser in the
        // bodies.
        int userId = Integer.parseInt(preferencesUser.getId());

        String id = objLesson.getId();

        // An empty id means no lesson record exists yet, so one is created and the id it returns
        // is used for the reservation; with a non-empty id this whole block is skipped.
        if(id.isEmpty()){
            try {
                // Creación de objeto URL a partir de la URL fija.
                URL url = new URL(FitcoApp.preUrl + "lessons/lesson-record");
                Log.d("url", String.valueOf(url));

                // Apertura de conexión
                HttpURLConnection client = (HttpURLConnection) url.openConnection();

                // Seteo de las propiedades de la conexión
                client.setDoOutput(true);
                client.setRequestMethod("POST");
                // Seteo del header
                client.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
                client.setRequestProperty("Content-Type","application/json");

                // Joins one object per instructor, e.g. ids 3 and 7 give {"id":3},{"id":7}, after
                // the trailing comma is dropped; with no instructors the substring end is -1,
                // which throws and ends in the catch below as a 400.
                String str_instructors = "";
                for (int i = 0, size = objLesson.getInstructorIds().size(); i < size; i++) {
                    str_instructors += String.format("{\"id\":%1$s},", objLesson.getInstructorIds().get(i));
                }

                str_instructors = str_instructors.substring(0, str_instructors.length() - 1);

                // The same date fills startDate and untilDate, so the record covers one day;
                // insUser is sent as a quoted string here but as a number in the reservation body.
                String str_json = "{\"lessonId\": " + objLesson.getLessonId()
                        + ",\"startDate\": \"" + objLesson.getDate()
                        + "\",\"untilDate\": \"" + objLesson.getDate()
                        + "\",\"startTime\": \"" + objLesson.getHourStart()
                        + "\",\"endTime\": \"" + objLesson.getHourFinish()
                        + "\",\"occupancy\": " + objLesson.getOccupancy()
                        + ",\"romId\": " + objLesson.getIdRoom()
                        + ",\"insUser\": \"" + userId
                        + "\",\"instructors\": [" + str_instructors
                        + "]}";

                // The body is encoded with the platform default charset because getBytes is called
                // without one.
                OutputStream os = client.getOutputStream();

                // Escribir los bytes del JSON en el OutputStream
                os.write(str_json.getBytes());

                // Enviar Post
                os.flush();

                // Código de respuesta del HTTP (200, ...)
                httpResponseCode = client.getResponseCode();

                Log.d("JSON", str_json);
                Log.d("code", String.valueOf(httpResponseCode));

                InputStreamReader isr = null;
                // Only the first line of the reply is parsed, so the server is expected to answer
                // on one line. A 200 goes on to read the new id; a 400 returns early, so no
                // reservation is attempted and onPostExecute shows the error from the creation
                // reply.
                switch (httpResponseCode) {
                    case HttpURLConnection.HTTP_OK:
                        isr = new InputStreamReader(client.getInputStream());
                        jsonObject = new JSONObject(new BufferedReader(isr).readLine());
                        break;
                    case HttpURLConnection.HTTP_BAD_REQUEST:
                        isr = new InputStreamReader(client.getErrorStream());
                        httpResponseCode = 400;
                        jsonObject = new JSONObject(new BufferedReader(isr).readLine());
                        return jsonObject;
                    default:
                        // Any other creation code, such as 401 or 500, ends here and is shown as
                        // it is.
                        return jsonObject;
                }
            } catch (Exception e) {
                // Any failure here, such as no connection or an unparsable reply, is reported as
                // 400; the result is still null at this point, so onPostExecute shows the generic
                // sorry dialog.
                httpResponseCode = 400;
                return jsonObject;
            }

            // Solo una respuesta correcta trae el id del nuevo registro
            if (jsonObject != null) {
                try {
                    // Expects a reply shaped like {"data":{"id":...}}; the id is written back into
                    // the lesson item as well as used for the URL below.
                    id = jsonObject.getJSONObject("data").get("id").toString();

                    objLesson.setId(id);
                } catch (Exception e) {
                    // A 200 reply without data.id is treated like a 400, and the creation reply is
                    // handed to onPostExecute.
                    httpResponseCode = 400;
                    return jsonObject;
                }
            }
        }

        // A failure before the reservation's own reply is reported as a 400, not as the creation's
        // 200.
        httpResponseCode = 400;
        try{
            // Creación de objeto URL a partir de la URL fija.
            URL url = new URL(FitcoApp.preUrl + "lessons/" + id + "/membership-lesson");
            Log.d("url", String.valueOf(url));

            // Apertura de conexión
            HttpURLConnection client = (HttpURLConnection) url.openConnection();

            // Seteo de las propiedades de la conexión
            client.setDoOutput(true);
            client.setRequestMethod("POST");

            // Seteo del header
            client.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
            client.setRequestProperty("Content-Type","application/json");

            // Built with JSONObject rather than by concatenation; "now" is the device's local time
            // with milliseconds and no zone offset.
            JSONObject obj = new JSONObject();
            obj.put("status", 1);
            obj.put("userId", userId);
            obj.put("insUser", userId);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            Date date = new Date();
            obj.put("now", formatter.format(date));

            // The stored position is an "x,y" string, e.g. "4,2" sends x "4" and y "2" as strings;
            // roomLayoutId is the lesson's room id, while position is the stored room layout
            // number. A position without a comma throws and is caught below.
            if(request == 2) { //LUNETAS
                PreferencesRoomModeCine preferencesRoomModeCine = new PreferencesRoomModeCine(mContext);
                String str_position = preferencesRoomModeCine.getPosition();
                String[] position_x_y = str_position.split(",");
                String positionX = position_x_y[0];
                String positionY = position_x_y[1];
                int lounge = Integer.parseInt(preferencesRoomModeCine.getRoomLayout());

                JSONObject roomLayoutData = new JSONObject();
                roomLayoutData.put("roomLayoutId", Integer.parseInt(objLesson.getIdRoom()));
                roomLayoutData.put("x", positionX);
                roomLayoutData.put("y", positionY);
                roomLayoutData.put("type", "2");
                roomLayoutData.put("lessonRecordId", Integer.parseInt(id));
                roomLayoutData.put("position", lounge);
                roomLayoutData.put("userId", userId);
                obj.put("roomLayoutData", roomLayoutData);
            }

            OutputStream os = client.getOutputStream();

            // Escribir los bytes del JSON en el OutputStream
            os.write(obj.toString().getBytes());

            // Enviar Post
            os.flush();

            // Código de respuesta del HTTP (200, ...)
            httpResponseCode = client.getResponseCode();

            Log.d("JSON", obj.toString());
            Log.d("code", String.valueOf(httpResponseCode));

            InputStreamReader isr = null;
            // Both 200 and 400 read a body, and onPostExecute needs the 400 body for its title;
            // for other codes the reader is null, the next line throws, and the catch leaves the
            // code as received.
            switch (httpResponseCode) {
                case HttpURLConnection.HTTP_OK:
                    isr = new InputStreamReader(client.getInputStream());
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    isr = new InputStreamReader(client.getErrorStream());
                    break;
            }

            jsonObject = new JSONObject(new BufferedReader(isr).readLine());
        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject){
        super.onPostExecute(jsonObject);

        String title = "¡Recuerda!";
        String message = "Ocurrió un problema durante la operación";
        int icon_message = R.mipmap.iconsad;

        DialogResponseTransaction diag = new DialogResponseTransaction(this.activity);

        // A 200 shows success, a 401 sends the user to login, a 400 is explained using the reply,
        // and any other code gets only a short toast.
        switch (httpResponseCode) {
            case HttpURLConnection.HTTP_OK :
                message = "Tu reserva se realizó satisfactoriamente";
                diag.showDialogHurra("¡Hurra!", message);
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                Functions functions = new Functions(this.activity);
                functions.redirectToLogin();

                Toast.makeText(this.activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                // Sin respuesta del servidor (p. ej. error de red)
                if (jsonObject == null) {
                    title = "¡Lo sentimos!";
                    diag.showDialogBadRequest(title, message, icon_message);
                    break;
                }
                try {
                    // Titles are matched exactly, and any unknown title falls to the default with
                    // the generic message.
                    switch (jsonObject.getString("title")){
                        case "RESERVES.ALREADY.CALENDAR":
                        case "RESERVES.ERROR_USER_IN_LESSON":
                            message = "Ya te encuentras registrado en la clase";
                            icon_message = R.mipmap.icon_denied;
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;
                        case "RESERVES.ERROR_OCCUPANCY":
                            title = "¡Lo sentimos!";
                            message = "La clase se encuentra llena";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;

                        case "BLOCK_RESERVE":
                            // Both values are read as strings; blockType "0" means days, "1"
                            // hours, anything else minutes, so blockTime "2" with blockType "1"
                            // yields "2 horas".
                            String blockTime = jsonObject.getString("blockTime");
                            String blockType = jsonObject.getString("blockType");
                            String str_blockType = "minutos";

                            switch (blockType) {
                                case "0":
                                    str_blockType = "días";
                                    break;
                                case "1":
                                    str_blockType = "horas";
                                    break;
                            }

                            title = "¡Lo sentimos!";
                            message = String.format("No se pudo realizar tu reserva ya que cuentas con un límite de reserva de %1$s %2$s antes de empezar la clase", blockTime, str_blockType);

                            diag.showDialogBadRequest(title, message, icon_message);
                            break;

                        case "POSITION_INVALID":
                            title = "¡Lo sentimos!";
                            message = "Se acaba de reservar la misma posición por otra persona, selecciona otra por favor.";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;

                        case "RESERVES.ERROR_LOGINONSITE_LIMIT_REACHED":
                            title = "¡Lo sentimos!";
                            message = "No pudiste reservar porque cuentas con deuda pendiente";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;

                        case "WAINTING.LIST.ALREADY":
                            message = "Ya te encuentras registrado en la lista de espera";
                            icon_message = R.mipmap.icon_denied;
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;

                        case "WAINTING.LIST.ADDED":
                            // This title arrives with a 400, and its data object carries its own
                            // title: RESERVES.ERROR_OCCUPANCY there means the class is full,
                            // otherwise the queue position is shown as a success. jsonObject is
                            // replaced by that inner object.
                            jsonObject = jsonObject.getJSONObject("data");

                            if (!jsonObject.get("title").toString().equals("RESERVES.ERROR_OCCUPANCY")) {
                                String position = jsonObject.get("position").toString();

                                message = "Has sido añadido a la lista de espera en la posición:\r\n\r\nN° " + position;
                                title = "¡Hurra!";
                                // showDialogHurra takes no icon, so this assignment does not reach
                                // the dialog.
                                icon_message = R.mipmap.icon_denied;

                                diag.showDialogHurra(title, message);
                                break;
                            }
                            title = "¡Lo sentimos!";
                            message = "La clase se encuentra llena";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;
                        case "WAITING.LIST.FULL":
                            title = "¡Lo sentimos!";
                            message = "La lista de espera se encuentra llena";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;
                        case "NO_AVAIBLE_MEMBERSHIP":
                            title = "¡Lo sentimos!";
                            message = "No cuentas con una membresía activa para esta disciplina";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;
                        default:
                            title = "¡Lo sentimos!";
                            diag.showDialogBadRequest(title, message, icon_message);
                            break;
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                    title = "¡Lo sentimos!";
                    diag.showDialogBadRequest(title, message, icon_message);
                }

                break;
            default:
                Toast.makeText(this.activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after every branch, including the login redirect, so the loading dialog never stays
        // open after the task.
        if(dialogReload != null && dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
