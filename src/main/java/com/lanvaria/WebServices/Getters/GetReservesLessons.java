/*
 * Loads the lessons for one date at the center chosen in the establishment preferences and shows
 * them in the lessons fragment's list. onPreExecute shows a loading dialog that can't be
 * cancelled. doInBackground then sends a GET request with the session token. It keeps each lesson
 * that fits the weekday, the fragment's hour window and the display rules, and gives each a
 * validation code. The code field carries the HTTP status from the background thread to
 * onPostExecute. onPostExecute uses that status to pick between the list, a login redirect or an
 * error toast, and it dismisses the dialog in every case.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lanvaria.CellItems.Reservar.CellItemsLessons;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLessons;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetReservesLessons extends AsyncTask<String, String, ArrayList<ItemLessons>> {

    /**
     * Used to get the application context for preferences, and as the host for the dialog, the
     * toasts and the adapter.
     */
    private Activity activity;
    /**
     * Only passed on to CellItemsLessons.
     */
    private FragmentManager fm;
    /**
     * Date in yyyy-MM-dd form. It is sent in the URL, used to work out the weekday index, and
     * copied into every item.
     */
    private String dateStart;
    /**
     * Supplies the hour window (startHour, endHour) and receives the new adapter, RecyclerView
     * setup and checkbox-driven filter.
     */
    private FragmentLessons fragmentLessons;
    /**
     * Stays 0 when the request never reaches a response code, for example when the date fails to
     * parse or the connection is lost, and is set to 0 when a 200 body can't be read. Each is then
     * reported as a server error rather than as "no classes".
     */
    private int code = 0;
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, so it covers the whole
     * request.
     */
    private Dialog dialogReload = null;

    public GetReservesLessons(Activity activity, FragmentManager fm, String dateStart, FragmentLessons fragmentLessons)
    {
        this.activity = activity;
        this.fm = fm;
        this.dateStart = dateStart;
        this.fragmentLessons = fragmentLessons;
    }

    @Override protected void onPreExecute(){

        super.onPreExecute();

        // Not cancellable, so the user stays on the screen until onPostExecute dismisses it.
        dialogReload = new Dialog(this.activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    /**
     * Returns only the items collected before any failure. An exception ends the whole loop, and
     * onPostExecute then shows an error instead of the list.
     */
    @Override protected ArrayList<ItemLessons> doInBackground(String... params) {

        ArrayList<ItemLessons> mItemReserves = new ArrayList<ItemLessons>();
        Context context = this.activity.getApplicationContext();

        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        // The filtered center id, not the establishment's own id, picks which center's lessons are
        // requested.
        String centerId = preferencesEstablishment.getFilteredCenterID();

        String urlString = FitcoApp.lessonsByEstablishment(centerId, this.dateStart);

        try {

            URL url = new URL(urlString);

            // Preferences
            PreferencesSession preferencesSession = new PreferencesSession(context);
            String sessionToken = preferencesSession.getAuthorizationToken();

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // The token is sent as is, with no scheme prefix added here.
            urlConnection.setRequestProperty("Authorization", sessionToken);

            // Get Day Of Week (0 = Monday ... 6 = Sunday)
            Calendar calendar = Calendar.getInstance();
            // A date that fails to parse throws here, before any response code is read. code stays
            // 0, so the result is reported as a server error.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(this.dateStart));
            // Maps Calendar's Sunday=1..Saturday=7 onto 0=Monday..6=Sunday. Example: Wednesday
            // gives 4 - 2 = 2, and Sunday gives 6. This index is used to read each lesson's "days"
            // array.
            Integer day =  (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? 6 : ( calendar.get(Calendar.DAY_OF_WEEK) - 2 );


            PreferencesUser preferencesUser = new PreferencesUser(context);
            String userId = preferencesUser.getId();


            // The status is stored before the body is read. For 4xx/5xx, getInputStream throws,
            // and onPostExecute still needs the real status to choose its branch.
            this.code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Only the first line is read, so the whole JSON array must arrive on a single line.
            JSONArray myJsonArrayReserves = new JSONArray(reader.readLine());

            int reservesListLength = myJsonArrayReserves.length();

            // These are plain string comparisons. They order times correctly only when both sides
            // share the same zero-padded format, for example "07:30" < "08:00".
            String startHour = fragmentLessons.startHour;
            String finishHour = fragmentLessons.endHour;
            
            if ( reservesListLength > 0 ) {

                for (int i = 0; i < reservesListLength; i++) {

                    JSONObject jsonObject = myJsonArrayReserves.getJSONObject(i);

                    String idLesson = jsonObject.getString("lessonId");
                    String name = jsonObject.getString("nameLesson");
                    String idDiscipline = jsonObject.getString("disciplineId");
                    String nameDiscipline = jsonObject.getString("disciplineName");
                    String idRoom = jsonObject.getString("roomId");
                    String roomType = jsonObject.getString("roomType");

                    // A comma-separated id list becomes a list, for example "3,7" gives ["3","7"].
                    List<String> instructorIds = Arrays.asList(jsonObject.getString("instructorId").split(","));

                    // Multiple instructor names are shown one per line.
                    String instructors = jsonObject.getString("instructorName").replace(",", "\r\n");

                    // These defaults stand when the lesson has no record in lessonsRecords: no
                    // record id, zero reserves, status "0", and no booked users.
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

                    // Only type 0 and type 2 lessons are handled. Lessons of any other type are
                    // skipped without an item.
                    if (typeLesson == 0)
                    {
                        // Valid the day to show in the agenda
                        JSONArray daysEnabled = new JSONArray(jsonObject.getString("days"));
                        // Reads the flag for the requested weekday. For example, a Wednesday reads
                        // index 2, and only a value of 1 lets the lesson through.
                        Integer validDay = daysEnabled.getInt(day);

                        // Rooms whose type isn't "0" are shown only when cinema mode is on in the
                        // establishment preferences.
                        if (validDay == 1 && (preferencesEstablishment.getStatusModeCine() || roomType.equals("0"))) {

                            JSONArray lessonsRecords = jsonObject.getJSONArray("lessonsRecords");

                            Set<String> stringListUserIds = null;
                            String disDate = "";

                            // Only the first record is read. Its fields replace the lesson-level
                            // showOnApp and the defaults above.
                            if ( lessonsRecords.length() > 0 ){

                                JSONObject reservesObject = lessonsRecords.getJSONObject(0);

                                idReadingRoom = reservesObject.getString("id");
                                showOnApp = reservesObject.getString("showOnApp");
                                reserves = reservesObject.getString("reserves");
                                studentNames = reservesObject.getString("userIds");
                                disDate = reservesObject.getString("disDate");
                                status = reservesObject.getString("status");

                                String[] strArrUserIds = studentNames.split(",");

                                // Booked users go into a set for the membership test of the
                                // current user's id.
                                stringListUserIds = new HashSet<>(Arrays.asList(strArrUserIds));
                            }

                            // The lesson is kept if it is shown in the app and its disDate is
                            // empty or the literal text "null". Its start time must also lie
                            // within the window, with both ends included. Example: with a window
                            // of 08:00–12:00, a lesson starting at "12:00" is kept and one at
                            // "12:30" is not.
                            if( showOnApp.equals("1") && (disDate.isEmpty() || disDate.equals("null")) && hourStart.compareTo(startHour) >= 0 && hourStart.compareTo(finishHour) <= 0) {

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
                                itemLessons.setDate(this.dateStart);
                                itemLessons.setHourStart(hourStart);
                                itemLessons.setHourFinish(hourFinish);
                                itemLessons.setReserves(reserves);
                                itemLessons.setOccupancy(occupancy);
                                itemLessons.setStatusHideReserves(statusHideReservesInApp);
                                itemLessons.setTypeLesson(typeLesson);

                                // The validation code is decided in order of precedence: a
                                // non-zero record status gives 2. Otherwise a full lesson with the
                                // waiting list turned off gives 3. Otherwise a lesson the user has
                                // booked gives 1, and 0 covers everything else.
                                if ( !status.equals("0") ) {

                                    itemLessons.setCodeValidation(2);
                                }
                                else {

                                    // Fullness is a string match. Occupancy "20" with reserves
                                    // "20" counts as full, and occupancy "0" never counts as full.
                                    if (!occupancy.equals("0") && reserves.equals(occupancy) && !preferencesEstablishment.getStatusWaitingList()) {

                                        itemLessons.setCodeValidation(3);
                                    }
                                    else {

                                        // The empty check comes first: with no record,
                                        // studentNames stays "" and the set was never built.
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
                    else if ( typeLesson == 2 ){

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

                        if( hourStart.compareTo(startHour) >= 0 && hourStart.compareTo(finishHour) <= 0) {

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
                            itemLessons.setDate(this.dateStart);
                            itemLessons.setHourStart(hourStart);
                            itemLessons.setHourFinish(hourFinish);
                            itemLessons.setReserves(reserves);
                            itemLessons.setOccupancy(occupancy);
                            itemLessons.setStatusHideReserves(statusHideReservesInApp);
                            itemLessons.setTypeLesson(typeLesson);

                            // Here a booking by the user takes precedence over fullness, and the
                            // record status is never read, so code 2 can't occur.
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
        catch (Exception e)
        {
            // Also reached for 4xx/5xx, since getInputStream throws after code is set. A 200 whose
            // lessons can't be read is a failure too.
            e.printStackTrace();
            if (this.code == 200) this.code = 0;
        }

        // After a failure this holds only the items added before it. onPostExecute ignores them
        // unless code is 200 or 400.
        return mItemReserves;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemLessons> itemReserves) {

        super.onPostExecute(itemReserves);

        // code is 0 when no response code arrived or a 200 body couldn't be read, and that case
        // falls to default.
        switch (this.code) {
            case 200: {

                // An empty 200 still installs a new adapter, so the list from an earlier date is
                // cleared.
                if (itemReserves.isEmpty()) {
                    Toast.makeText(this.activity, "No se encontraron Clases", Toast.LENGTH_SHORT).show();
                }

                // Writes into the fragment's public fields, so the fragment's own code sees this
                // adapter afterwards.
                this.fragmentLessons.cellItemsLessons = new CellItemsLessons(this.activity, this.fm, itemReserves);
                this.fragmentLessons.RVLessons.setAdapter(this.fragmentLessons.cellItemsLessons);
                this.fragmentLessons.RVLessons.setHasFixedSize(true);
                this.fragmentLessons.RVLessons.setLayoutManager(new LinearLayoutManager(this.activity));

                String filter = "";

                // Both boxes give "-1", only regular gives "0", only live gives "2", and neither
                // gives "". The "0" and "2" values match the typeLesson values set on the items.
                if ( this.fragmentLessons.chkRegularLessons.isChecked() && this.fragmentLessons.chkLiveLessons.isChecked() ){

                    filter = "-1";
                }
                else if( this.fragmentLessons.chkRegularLessons.isChecked() ){

                    filter = "0";
                }
                else if ( this.fragmentLessons.chkLiveLessons.isChecked() ){

                    filter = "2";
                }

                this.fragmentLessons.cellItemsLessons.getFilter().filter(filter);

                break;
            }

            // The read throws before any item is added, so an empty adapter replaces the list
            // here.
            case 400: {

                Toast.makeText(this.activity, "No se encontraron Clases", Toast.LENGTH_SHORT).show();
                this.fragmentLessons.cellItemsLessons = new CellItemsLessons(this.activity, this.fm, itemReserves);
                this.fragmentLessons.RVLessons.setAdapter(this.fragmentLessons.cellItemsLessons);
                this.fragmentLessons.RVLessons.setHasFixedSize(true);
                this.fragmentLessons.RVLessons.setLayoutManager(new LinearLayoutManager(this.activity));

                break;
            }

            // An expired session sends the user to login and shows no list.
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


        // Runs after every branch, so the loading dialog never outlives the request.
        if ( dialogReload.isShowing() ) dialogReload.dismiss();
    }
}
