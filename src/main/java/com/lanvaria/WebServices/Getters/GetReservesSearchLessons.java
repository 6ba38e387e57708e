/*
 * Searches one date's lessons with optional discipline, instructor and room criteria, and shows
 * the matches in the list inside the dialog passed in as dialogBefore. The center comes from the
 * constructor, or from the establishment preferences' id when that value is empty. The weekday
 * index and the validation codes follow the same rules as the agenda lessons. This search has no
 * hour window, and live lessons are dropped whenever a room is chosen. Each setup step has its own
 * catch that logs the error and carries on. Only the request and parse step can leave code at 0,
 * which is then reported as a server error. The search criteria and dialogBefore are passed on to
 * the adapter.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.Reservar.CellItemsSearchLessons;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReservesSearchLessons extends AsyncTask<String, String, ArrayList<ItemLessons>> {

    private Activity activity;
    private FragmentManager fm;
    /**
     * An empty string means the establishment id from preferences is used.
     */
    private String centerId;
    /**
     * Each criterion here and below is skipped when it is an empty string.
     */
    private String diciplineId;
    private String instructorId;
    private String roomId;
    private String date;
    /**
     * Stays 0 if no response code is obtained, and is set to 0 when a 200 body can't be read, so a
     * failed request reads as a server error rather than "no results".
     */
    private int code = 0;
    private Dialog dialogReload = null;

    /**
     * Holds the RVSearchLessons RecyclerView that gets the results, and is also handed to the
     * adapter.
     */
    private Dialog dialogBefore;

    public GetReservesSearchLessons(Activity activity, FragmentManager fm, String centerId, String diciplineId, String instructorId, String roomId, String date, Dialog dialogBefore)
    {
        this.activity = activity;
        this.fm = fm;
        this.centerId = centerId;
        this.diciplineId = diciplineId;
        this.instructorId = instructorId;
        this.roomId = roomId;
        this.date = date;

        this.dialogBefore = dialogBefore;
    }

    @Override protected void onPreExecute(){

        super.onPreExecute();

        // Not cancellable. It is dismissed at the end of onPostExecute.
        this.dialogReload = new Dialog(this.activity,R.style.CustomDialogTheme);
        this.dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialogReload.setCancelable(false);
        this.dialogReload.setContentView(R.layout.dialog_reload);
        this.dialogReload.show();
    }

    @Override protected ArrayList<ItemLessons> doInBackground(String... params) {

        ArrayList<ItemLessons> mItemReserves = new ArrayList<ItemLessons>();
        Context context = this.activity.getApplicationContext();

        // Preferences
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        // Uses the establishment's own id, not the filtered center id that the agenda request
        // uses.
        String centerId = preferencesEstablishment.getId();
        // Example: centerId "" uses the preferences id, while "12" is used as given.
        String newCenterId = (this.centerId.equals("")) ? centerId : this.centerId;

        String urlString = FitcoApp.lessonsByEstablishment(newCenterId, date);
        URL url = null;

        try {
            url = new URL(urlString);

            // The full request URL is written to the verbose log.
            Log.v("url",urlString);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection)url.openConnection();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        try {

            urlConnection.setRequestMethod("GET");
        }
        catch (ProtocolException e) {
            e.printStackTrace();
        }

        // Get Day Of Week (0 = Monday ... 6 = Sunday)
        Calendar calendar = Calendar.getInstance();

        try {

            // If parsing fails, the calendar keeps the current time, so the weekday index is taken
            // from today.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(this.date));
        }
        catch (ParseException ex)
        {
            Log.e("BCG", ex.getMessage());
        }

        // Sunday maps to 6 and Monday..Saturday map to 0..5. For example, Friday (6) gives 4.
        Integer day =  (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? 6 : ( calendar.get(Calendar.DAY_OF_WEEK) - 2 );

        PreferencesSession preferencesSession = new PreferencesSession(context);
        String sessionToken = preferencesSession.getAuthorizationToken();

        // Request headers have to be set before the connection is opened, and getResponseCode
        // below is what opens it.
        urlConnection.setRequestProperty("Authorization", sessionToken);

        PreferencesUser preferencesUser = new PreferencesUser(context);
        String userId = preferencesUser.getId();

        JSONArray myJsonArrayReserves = null;

        try {

            // Stored before the body is read, so a 4xx/5xx status survives the exception that
            // getInputStream throws.
            this.code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // The whole JSON array must arrive on the first line of the body.
            myJsonArrayReserves = new JSONArray(reader.readLine());

            int reservesListLength = myJsonArrayReserves.length();

            if ( reservesListLength > 0 ) {

                for (int i = 0; i < reservesListLength; i++) {

                    JSONObject jsonObject = myJsonArrayReserves.getJSONObject(i);

                    String idLesson = jsonObject.getString("lessonId");
                    String name = jsonObject.getString("nameLesson");
                    String idDiscipline = jsonObject.getString("disciplineId");
                    String nameDiscipline = jsonObject.getString("disciplineName");
                    String idRoom = jsonObject.getString("roomId");
                    String roomType = jsonObject.getString("roomType");

                    // Example: "3,7" becomes ["3","7"], so an instructor filter of "7" matches
                    // this lesson.
                    List<String> instructorIds = Arrays.asList(jsonObject.getString("instructorId").split(","));

                    String instructors = jsonObject.getString("instructorName").replace(",", "\r\n");

                    // These defaults stand when the lesson has no record in lessonsRecords.
                    String idReadingRoom = "";
                    String showOnApp = jsonObject.getString("showOnApp");
                    String reserves = "0";
                    String occupancy = jsonObject.getString("occupancy");
                    String hourStart = jsonObject.getString("startTime");
                    String hourFinish = jsonObject.getString("endTime");
                    String studentNames = "";
                    String statusHideReservesInApp = jsonObject.getString("statusHideReservesInApp");

                    String status = "0";

                    int typeLesson = jsonObject.getInt("typeLesson");

                    // Lessons of a type other than 0 or 2 produce no item.
                    if (typeLesson == 0)
                    {
                        // Valid the day to show in the agenda
                        JSONArray daysEnabled = new JSONArray(jsonObject.getString("days"));
                        // Only a value of 1 at the weekday index keeps the lesson, for example
                        // index 4 on a Friday.
                        Integer validDay = daysEnabled.getInt(day);

                        if (validDay == 1 && (preferencesEstablishment.getStatusModeCine() || roomType.equals("0"))) {

                            // A lesson matches when it meets every non-empty criterion: the same
                            // discipline id, its instructor list containing the instructor id, and
                            // the same room id.
                            if ( (this.diciplineId.isEmpty() || idDiscipline.equals(this.diciplineId) ) && (this.instructorId.isEmpty() || instructorIds.contains(this.instructorId) ) && (this.roomId.isEmpty() || idRoom.equals(this.roomId)) ) {

                                Set<String> stringListUserIds = null;
                                String disDate = "";
                                JSONArray lessonsRecords = jsonObject.getJSONArray("lessonsRecords");

                                // Only the first record is read, and it replaces the lesson-level
                                // showOnApp and the defaults.
                                if ( lessonsRecords.length() > 0 ){

                                    JSONObject reservesObject = lessonsRecords.getJSONObject(0);

                                    idReadingRoom = reservesObject.getString("id");
                                    showOnApp = reservesObject.getString("showOnApp");
                                    reserves = reservesObject.getString("reserves");
                                    studentNames = reservesObject.getString("userIds");
                                    disDate = reservesObject.getString("disDate");
                                    status = reservesObject.getString("status");

                                    String[] strArrUserIds = studentNames.split(",");

                                    stringListUserIds = new HashSet<>(Arrays.asList(strArrUserIds));
                                }

                                // Unlike the agenda list, no start-hour window is applied.
                                if( showOnApp.equals("1") && (disDate.isEmpty() || disDate.equals("null")) ) {

                                    ItemLessons itemLessons = new ItemLessons();
                                    itemLessons.setId(idReadingRoom);
                                    itemLessons.setLessonId(idLesson);
                                    itemLessons.setName(name);
                                    itemLessons.setDisciplineId(idDiscipline);
                                    itemLessons.setDisciplineName(nameDiscipline);
                                    itemLessons.setIdRoom(idRoom);
                                    itemLessons.setRoomType(roomType);
                                    itemLessons.setInstructorIds(instructorIds);
                                    itemLessons.setInstructors(instructors);
                                    itemLessons.setDate(this.date);
                                    itemLessons.setHourStart(hourStart);
                                    itemLessons.setHourFinish(hourFinish);
                                    itemLessons.setReserves(reserves);
                                    itemLessons.setOccupancy(occupancy);
                                    itemLessons.setStatusHideReserves(statusHideReservesInApp);
                                    itemLessons.setTypeLesson(typeLesson);

                                    // Codes in order of precedence: a non-zero record status gives
                                    // 2, then a full lesson with no waiting list gives 3, then a
                                    // lesson the user has booked gives 1, and otherwise 0.
                                    if ( !status.equals("0") ) {

                                        itemLessons.setCodeValidation(2);
                                    }
                                    else {

                                        // Fullness is a string match. Occupancy "0" never counts
                                        // as full.
                                        if (!occupancy.equals("0") && reserves.equals(occupancy) && !preferencesEstablishment.getStatusWaitingList()) {

                                            itemLessons.setCodeValidation(3);
                                        } else {

                                            // With no record, studentNames is "" and this test
                                            // ends before the set is used.
                                            if (!studentNames.isEmpty() && stringListUserIds.contains(userId)) {

                                                itemLessons.setCodeValidation(1);
                                            } else {

                                                itemLessons.setCodeValidation(0);
                                            }
                                        }
                                    }

                                    mItemReserves.add(itemLessons);
                                }
                            }
                        }
                    }
                    else if ( typeLesson == 2 ) {

                        // Live lessons pass only when no room criterion is set, whatever their own
                        // room id is.
                        if( (this.diciplineId.isEmpty() || idDiscipline.equals(this.diciplineId)) && (this.instructorId.isEmpty() || instructorIds.contains(this.instructorId)) && (this.roomId.isEmpty()) )
                        {
                            //Traemos las reservas de esa clase (Si la tiene)
                            Set<String> stringListUserIds = null;
                            JSONArray lessonsRecords = jsonObject.getJSONArray("lessonsRecords");

                            if ( lessonsRecords.length() > 0 ){

                                JSONObject reservesObject = lessonsRecords.getJSONObject(0);

                                reserves = reservesObject.getString("reserves");
                                studentNames = reservesObject.getString("userIds");

                                String[] strArrUserIds = studentNames.split(",");

                                stringListUserIds = new HashSet<>(Arrays.asList(strArrUserIds));
                            }

                            ItemLessons itemLessons = new ItemLessons();
                            itemLessons.setId("");
                            itemLessons.setLessonId(idLesson);
                            itemLessons.setName(name);
                            itemLessons.setDisciplineId(idDiscipline);
                            itemLessons.setDisciplineName(nameDiscipline);
                            itemLessons.setIdRoom(idRoom);
                            itemLessons.setRoomType(roomType);
                            itemLessons.setInstructorIds(instructorIds);
                            itemLessons.setInstructors(instructors);
                            itemLessons.setDate(this.date);
                            itemLessons.setHourStart(hourStart);
                            itemLessons.setHourFinish(hourFinish);
                            itemLessons.setReserves(reserves);
                            itemLessons.setOccupancy(occupancy);
                            itemLessons.setStatusHideReserves(statusHideReservesInApp);
                            itemLessons.setTypeLesson(typeLesson);

                            // A booking by the user takes precedence over fullness here, and the
                            // record status isn't read, so code 2 never occurs.
                            if ( lessonsRecords.length() > 0  && stringListUserIds.contains(userId)) {

                                itemLessons.setCodeValidation(1);
                            }
                            else {

                                if (!occupancy.equals("0") && reserves.equals(occupancy) && !preferencesEstablishment.getStatusWaitingList()) {

                                    itemLessons.setCodeValidation(3);
                                }
                                else {

                                    itemLessons.setCodeValidation(0);
                                }
                            }

                            mItemReserves.add(itemLessons);
                        }
                    }
                }
            }
        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
            if (this.code == 200) this.code = 0;
        }

        // Only items added before any failure. onPostExecute uses them only for 200 and 400.
        return mItemReserves;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemLessons> itemReserves) {

        super.onPostExecute(itemReserves);

        // code 0 reaches default and shows the server-error toast.
        switch (this.code) {
            case 200: {

                // An empty result still installs a new adapter, which replaces the dialog's
                // earlier results.
                if ( itemReserves.isEmpty() )
                    Toast.makeText(this.activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();

                // The adapter receives the search criteria and the dialog along with the items.
                CellItemsSearchLessons cellItemsLessons = new CellItemsSearchLessons(this.activity, this.fm, itemReserves, this.centerId, this.diciplineId, this.instructorId, this.roomId, this.date,this.dialogBefore);
                // The list lives in dialogBefore, not in the activity's own layout.
                RecyclerView rvLessons = this.dialogBefore.findViewById(R.id.RVSearchLessons);
                rvLessons.setAdapter(cellItemsLessons);
                rvLessons.setHasFixedSize(true);
                rvLessons.setLayoutManager(new LinearLayoutManager(this.activity));

                break;
            }

            // The read throws before any item is added, so an empty adapter replaces the results.
            case 400: {

                Toast.makeText(this.activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();

                CellItemsSearchLessons cellItemsLessons = new CellItemsSearchLessons(this.activity, this.fm, itemReserves, this.centerId, this.diciplineId, this.instructorId, this.roomId, this.date,this.dialogBefore);
                RecyclerView rvLessons = this.dialogBefore.findViewById(R.id.RVSearchLessons);
                rvLessons.setAdapter(cellItemsLessons);
                rvLessons.setHasFixedSize(true);
                rvLessons.setLayoutManager(new LinearLayoutManager(this.activity));

                break;
            }

            // An expired session sends the user to login, and the results list is left as it was.
            case 401: {

                Functions functions = new Functions(this.activity);
                functions.redirectToLogin();
                Toast.makeText(this.activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            }

            default: {

                Toast.makeText(this.activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
            }
        }

        // Runs after every branch, so the loading dialog is always closed.
        if ( this.dialogReload.isShowing() ) this.dialogReload.dismiss();
    }
}
