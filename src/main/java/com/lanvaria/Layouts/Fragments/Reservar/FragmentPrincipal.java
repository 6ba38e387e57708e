/*
 * Builds a booking screen with a center spinner in the header, a two-tab pager, and buttons for a
 * filter dialog, a QR code dialog and the center list. onCreateView wires these up and starts
 * GetReservesFilterOrganizations to fill the header spinner. Picking a center in the header
 * spinner does several things: it saves the center's id and name to preferences, rebuilds the
 * pager, logs an analytics event and resizes the header. That selection callback is the only place
 * the pager gets an adapter. The filter dialog's spinners write their ids into shared fields, and
 * lesson searches read them later, so a search uses whatever was selected last.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.WriterException;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemFilters;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesFilter;
import com.lanvaria.WebServices.Getters.GetReservesFilterDisciplines;
import com.lanvaria.WebServices.Getters.GetReservesFilterInstructors;
import com.lanvaria.WebServices.Getters.GetReservesFilterOrganizations;
import com.lanvaria.WebServices.Getters.GetReservesFilterRooms;
import com.lanvaria.WebServices.Getters.GetReservesSearchLessons;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FragmentPrincipal extends Fragment implements View.OnClickListener {

    /**
     * Fixed arguments passed to GetReservesFilterDisciplines; nothing in this class reassigns
     * them.
     */
    private String cbp     = "ALL";
    private String orderby = "id";
    private String typeD   = "0";

    /**
     * Parent fragment manager, handed to GetReservesSearchLessons; the pager uses the child
     * manager instead.
     */
    private FragmentManager      fm;
    private TabLayout           myTabReserva;
    private FirebaseAnalytics   myFirebaseAnalytics;

    private TextView    textViewNameCenter;
    private EditText    editTextFilter;

    private Spinner     spnFilterCenters;

    private Functions     functions;

    public SharedPreferences sharedPreferences;

    private Activity        activity;
    private Context         context;

    /**
     * Establishment id read once in onCreateView. Filter lists use it when the center spinner is
     * hidden, and the clear button uses it to pick the default center.
     */
    private String IdEstablishments;
    /**
     * These three ids are written by the filter dialog's spinner listeners. Because they are
     * fragment fields, they keep their values after the dialog closes.
     */
    private String disciplines = "";
    private String instructors = "";
    private String rooms = "";

    /**
     * Set from either the header spinner or the dialog's center spinner, whichever fired last. It
     * is used as the center for lesson searches; "" until one fires.
     */
    private String txtCenterIDSelected = "";
    /**
     * Set only by the header spinner. The dialog's center spinner changes the id but not this
     * name.
     */
    private String txtCenterNameSelected;

    /**
     * The framework recreates fragments through a public no-argument constructor.
     */
    public FragmentPrincipal() {

    }

    /**
     * Attaches the bundle as arguments only when it is non-null; a null bundle leaves the fragment
     * without arguments.
     */
    public static FragmentPrincipal newInstance(Bundle bundle) {
        FragmentPrincipal fragmentReservas = new FragmentPrincipal();
        if (bundle != null)
            fragmentReservas.setArguments(bundle);

        return fragmentReservas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.fragment_principal, container, false);

        activity = getActivity();

        // Context of the inflated view, used for every preferences lookup in this class.
        context = myView.getContext();

        fm = getFragmentManager();

        functions = new Functions(activity);

        Typeface myCustomFontUsing_Typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewReservar;
        textViewReservar = myView.findViewById(R.id.textViewReservar);
        textViewReservar.setTypeface(myCustomFontUsing_Typeface);

        LinearLayout linearSecundary = myView.findViewById(R.id.secundaryLayout);
        linearSecundary.setOnClickListener(this);

        myTabReserva = myView.findViewById(R.id.myTabReservas);
        myTabReserva.setOnClickListener(this);

        ViewPager myPageReserva = myView.findViewById(R.id.myPageReservas);

        ImageView imgFilterReservs;
        imgFilterReservs = myView.findViewById(R.id.buttonFiltrerPrincipal);
        imgFilterReservs.setOnClickListener(this);

        ImageView imageViewPrincipalQR;
        imageViewPrincipalQR = myView.findViewById(R.id.imageViewPrincipalQR);
        imageViewPrincipalQR.setOnClickListener(this);

        final ImageView btnFilterCenter = myView.findViewById(R.id.btnFilterCenter);

        final PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        IdEstablishments = preferencesEstablishment.getId();

        // The pager has no adapter yet; its tabs appear once SetUpViewPager runs from the spinner
        // callback.
        myTabReserva.setupWithViewPager(myPageReserva);

        changeTabsFont();

        myFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);

        spnFilterCenters = myView.findViewById(R.id.spinnerFilterCenters);
        textViewNameCenter = myView.findViewById(R.id.txtNameCenter);

        final RelativeLayout rl = myView.findViewById(R.id.parentLayout);

        final Spinner centros = myView.findViewById(R.id.spinnerFilterCenters);

        btnFilterCenter.setOnClickListener(this);

        // Loads centers into the header spinner in the background. The listener set just below
        // handles the selections that follow once the data arrives.
        new GetReservesFilterOrganizations(activity, centros, true).execute();

        centros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                preferencesEstablishment.getFilteredCenterName();

                ItemFilters itemCenter = (ItemFilters) parent.getItemAtPosition(pos);
                // Overwrites the center id shared with the filter dialog, so later searches use
                // this center.
                txtCenterIDSelected = itemCenter.getId();
                txtCenterNameSelected = itemCenter.getName();

                textViewNameCenter.setText(txtCenterNameSelected);

                // These keys live in the same "ESTABLISHMENT" file that this class reads through
                // PreferencesEstablishment.
                sharedPreferences = context.getSharedPreferences("ESTABLISHMENT", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("FILTERED_CENTER_ID", txtCenterIDSelected);
                editor.putString("FILTERED_CENTER_NAME", txtCenterNameSelected);
                // commit writes synchronously on the UI thread; its boolean result is ignored.
                editor.commit();

                // Each center change installs a fresh adapter, so both tab fragments are created
                // again.
                SetUpViewPager(myPageReserva, "2");

                Bundle params = new Bundle();
                params.putString("selectedCenter", txtCenterNameSelected);
                myFirebaseAnalytics.logEvent("filtroSedesAndroid", params);

                // Grow the header for long center names (one extra line per 15 characters)
                Context c = getContext();
                float scale = c.getResources().getDisplayMetrics().density;
                // Converts 90dp to pixels, rounding by adding 0.5 before truncating. At density
                // 1.5 this gives 135.5, which truncates to 135.
                int height = (int)(90 * scale + 0.5f);

                // length / 15 is integer division, so partial steps are dropped. At density 2.0 a
                // 32-character name gives 180 + 2 * 30 = 240 px.
                height += (txtCenterNameSelected.length() / 15) * (int)(15 * scale + 0.5f);

                // Replaces rl's layout params entirely: full width, the computed height, weight 1.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 1.0f);

                rl.setLayoutParams(params2);

                // Opens the drop-down 25dp above the header's bottom edge. With the 240 px example
                // at density 2.0, the offset is 240 - 50 = 190.
                centros.setDropDownVerticalOffset(height - (int)(25 * scale + 0.5f));
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // The same getSharedBD flag decides whether the filter dialog shows its own center
        // spinner.
        if (preferencesEstablishment.getSharedBD())
            btnFilterCenter.setVisibility(View.VISIBLE);
        else
            btnFilterCenter.setVisibility(View.GONE);

        return myView;
    }

    /**
     * Keeps fragments and their titles in two parallel lists indexed by page position. Being
     * static, it holds no reference to the enclosing fragment.
     */
    public static class MyViewPageAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> MyFragment = new ArrayList<>();
        private List<String> MyPageTittle = new ArrayList<>();

        MyViewPageAdapter(FragmentManager manager)
        {
            super(manager);
        }

        void AddFragmentPage(Fragment fragment, String PageTitle)
        {
            MyFragment.add(fragment);
            MyPageTittle.add(PageTitle);
        }

        @Override
        public Fragment getItem(int i)
        {
            return MyFragment.get(i);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return MyPageTittle.get(position);
        }

        @Override
        public int getCount()
        {
            // The count is fixed, so both pages must be added before the adapter is set, or
            // getItem fails on the missing index.
            return 2;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on a data update
            // and rebuild it.
            return POSITION_NONE;
        }
    }

    /**
     * Creates the two pages, RESERVAR and ASISTENCIAS, under the child fragment manager, so they
     * belong to this fragment rather than the activity.
     */
    private void SetUpViewPager(ViewPager viewPager, String cbpActividades){
        MyViewPageAdapter adapter = new MyViewPageAdapter(getChildFragmentManager());
        FragmentButtons mFragmentButtons = new FragmentButtons();
        FragmentButtonsAsistencias mFragmentButtonsAsistencias = new FragmentButtonsAsistencias();

        adapter.AddFragmentPage(mFragmentButtons, "RESERVAR");
        adapter.AddFragmentPage(mFragmentButtonsAsistencias, "ASISTENCIAS");

        viewPager.setAdapter(adapter);
        // The tabs are made from the adapter just now, so they get their font here.
        changeTabsFont();
    }

    /**
     * Walks the TabLayout's first child (the row of tab views) and each tab's children, giving
     * every TextView the bold font. The casts rely on that two-level view structure.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) myTabReserva.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    // requireActivity throws if the fragment is detached. The typeface is reloaded
                    // from assets for each TextView found.
                    Typeface myCustomFontUsing_Typeface = Typeface.createFromAsset(requireActivity().getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");
                    ((TextView) tabViewChild).setTypeface(myCustomFontUsing_Typeface);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewPrincipalQR:
                showDialogCodeQr();
                break;
            case R.id.buttonFiltrerPrincipal:
                PreferencesFilter preferencesFilter;
                preferencesFilter = new PreferencesFilter(context);
                int typeViewReserve = preferencesFilter.getTypeViewReserve();

                // Only view types 0 and 1 open the category filter; any other stored value makes
                // the click do nothing.
                switch (typeViewReserve) {
                    case 0:
                    case 1:
                        showDialogFilterForCategory();
                        break;
                }
                break;
            case R.id.btnFilterCenter:
                filterCenters();
                break;
        }
    }

    /**
     * Builds a full-screen filter dialog with discipline, instructor and room spinners, plus a
     * center spinner when getSharedBD is true. Selections are copied into fields, and the show
     * button starts a lesson search in a second dialog.
     */
    private void showDialogFilterForCategory() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_filter_for_category);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //Fill data in spinners
        final Spinner spinnerDisciplines = dialog.findViewById(R.id.spinnerDisiplina);
        spinnerDisciplines.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ItemFilters itemDisciplines = (ItemFilters) parent.getItemAtPosition(pos);
                disciplines = itemDisciplines.getId();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        final Spinner spinnerInstructor = dialog.findViewById(R.id.spinnerInstructor);
        spinnerInstructor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ItemFilters itemInstructors = (ItemFilters) parent.getItemAtPosition(pos);
                instructors = itemInstructors.getId();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        final Spinner spinnerSalon = dialog.findViewById(R.id.spinnerSalon);
        spinnerSalon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                ItemFilters itemRoom = (ItemFilters) parent.getItemAtPosition(pos);
                rooms = itemRoom.getId();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        final Spinner centros = dialog.findViewById(R.id.spinnerCenters);

        PreferencesEstablishment preferencesEstablishment;
        preferencesEstablishment = new PreferencesEstablishment(context);

        // With a shared database, the three filter lists load only after a center is chosen and
        // reload on each change. Otherwise they load once, for IdEstablishments.
        if (preferencesEstablishment.getSharedBD()) {

            TextView textViewCenters = dialog.findViewById(R.id.txtCenters);
            textViewCenters.setVisibility(View.VISIBLE);
            centros.setVisibility(View.VISIBLE);

            // Uses the two-argument form, unlike the header's call.
            new GetReservesFilterOrganizations(activity, centros).execute();

            centros.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    ItemFilters itemCenter = (ItemFilters) parent.getItemAtPosition(pos);
                    // Only the id changes here; the header label and txtCenterNameSelected keep
                    // the header's choice.
                    txtCenterIDSelected = itemCenter.getId();

                    new GetReservesFilterDisciplines(activity, spinnerDisciplines, txtCenterIDSelected, cbp, orderby, typeD).execute();
                    new GetReservesFilterInstructors(activity, spinnerInstructor, txtCenterIDSelected).execute();
                    new GetReservesFilterRooms(activity, spinnerSalon, txtCenterIDSelected).execute();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                    return;
                }
            });
        } else {
            new GetReservesFilterDisciplines(activity, spinnerDisciplines, IdEstablishments, cbp, orderby, typeD).execute();
            new GetReservesFilterInstructors(activity, spinnerInstructor, IdEstablishments).execute();
            new GetReservesFilterRooms(activity, spinnerSalon, IdEstablishments).execute();
        }

        Button buttonClearFilter = dialog.findViewById(R.id.btnLimpiarFiltro);
        buttonClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpinnerAdapter adapter = centros.getAdapter();
                int pos = 0;

                if (adapter != null) {
                    int n = adapter.getCount();
                    for (int i = 1; i < n; i++) {
                        ItemFilters item = (ItemFilters) adapter.getItem(i);
                        if (item.getId().equals(IdEstablishments)) {
                            pos = i;
                            break;
                        }
                    }
                    centros.setSelection(pos);
                }
                // Moves the other three spinners back to their first entry.
                spinnerDisciplines.setSelection(0);
                spinnerInstructor.setSelection(0);
                spinnerSalon.setSelection(0);
            }
        });

        Button buttonSave = dialog.findViewById(R.id.btnVerFiltro);
        // Opens a second full-screen dialog on top; the filter dialog stays open underneath.
        buttonSave.setOnClickListener(view -> {

            final Dialog dialogLessonsSearch = new Dialog(activity);

            dialogLessonsSearch.setContentView(R.layout.dialog_search_lessons);
            Objects.requireNonNull(dialogLessonsSearch.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            dialogLessonsSearch.getWindow().setBackgroundDrawableResource(R.color.colorWhite);

            Button buttonClose;
            buttonClose = dialogLessonsSearch.findViewById(R.id.btnCloseLeassonsDialog);
            buttonClose.setOnClickListener( view1 -> dialogLessonsSearch.dismiss());

            HorizontalPicker dateSearch = dialogLessonsSearch.findViewById(R.id.datePicker);

            dateSearch.setListener( time -> {
                        // Keeps the text before the first "T" of the picked time's string form as
                        // the date sent to the search.
                        String[] arr = time.toString().split("T");
                        // The search uses whatever ids the spinners last reported. Each is still
                        // "", the id of "Todos", if its spinner never fired a selection.
                        new GetReservesSearchLessons(activity, fm, txtCenterIDSelected, disciplines, instructors, rooms, arr[0], dialogLessonsSearch).execute();
                    })
                    .setOffset(0)
                    .setMonthAndYearTextColor(Color.DKGRAY)
                    .setTodayDateBackgroundColor(Color.LTGRAY)
                    .setUnselectedDayTextColor(Color.DKGRAY)
                    .setDayOfWeekTextColor(Color.DKGRAY)
                    .showTodayButton(false)
                    .init();

            // Shown before the initial search starts, so results fill the dialog that is already
            // visible.
            dialogLessonsSearch.show();

            // Today's date in yyyy-MM-dd form, using the default locale and time zone, drives the
            // first search before any day is picked.
            DateFormat dateFormat    = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = new Date();

            String fecha = dateFormat.format(currentDate);

            new GetReservesSearchLessons(activity, fm, txtCenterIDSelected, disciplines, instructors, rooms, fecha, dialogLessonsSearch).execute();
        });

        Button buttonCancel;
        buttonCancel = dialog.findViewById(R.id.btnCloseDialog);
        buttonCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Shows a full-screen, transparent-window dialog holding the bitmap from
     * functions.encodeAsBitmap. On a WriterException the trace is printed and the dialog still
     * opens, with no image.
     */
    private void showDialogCodeQr() {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_code_qr);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView qrCode = dialog.findViewById(R.id.imageQR);
        Button buttonClose = dialog.findViewById(R.id.btnCodeClose);

        try {
            qrCode.setImageBitmap(this.functions.encodeAsBitmap());
        } catch (WriterException e) {
            e.printStackTrace();
        }

        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the header spinner's drop-down in code; the same spinner is referenced as centros in
     * onCreateView.
     */
    public void filterCenters() {
        spnFilterCenters.performClick();
    }
}
