/*
 * Shows one row per discipline key of a map, each row holding a horizontal list of that
 * discipline's lessons. The constructor copies the keys into an array that fixes row order and
 * count. Binding looks each key back up in the map and gives the row's inner list a fresh lesson
 * adapter. All rows share one view pool.
 */
package com.lanvaria.CellItems.OnDemand;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.OnDemand.Holders.HolderDisciplines;
import com.lanvaria.Items.ItemLessonsOnline;
import com.lanvaria.R;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public class AdapterDisciplines extends RecyclerView.Adapter<HolderDisciplines> {
    private Map<String, ArrayList<ItemLessonsOnline>> listOnlineLessonsByDiscipline;
    private String [] listDisciplines;
    private Activity activity;
    private AdapterOnlineLessons adapterOnlineLessons;
    private RecyclerView.RecycledViewPool viewPool;


    public AdapterDisciplines(Activity activity, Map<String, ArrayList<ItemLessonsOnline>> listOnlineLessons) {
        this.activity = activity;
        this.listOnlineLessonsByDiscipline = listOnlineLessons;

        Set<String> keys = listOnlineLessons.keySet();

        // Order follows the map's key iteration order at construction time; keys added to the map
        // later never appear, and getItemCount keeps the original count.
        listDisciplines = keys.toArray(new String[keys.size()]);
        // One pool is shared by every inner list, so lesson cells scrolled away in one row can be
        // reused by another row.
        viewPool = new RecyclerView.RecycledViewPool();
    }

    @NonNull
    @Override
    public HolderDisciplines onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_on_demand_disciplines, viewGroup, false);
        return new HolderDisciplines(view, activity.getApplicationContext());
    }

    @Override
    public void onBindViewHolder(@NonNull HolderDisciplines holder, int position) {
        String nameOfDiscipline = listDisciplines[position];

        holder.txvDisciplineName.setText(nameOfDiscipline);

        //region Recycler View
        holder.rcvOnlineLessons.setRecycledViewPool(viewPool);
        // A new adapter is built on each bind; the field keeps only the one built last.
        adapterOnlineLessons = new AdapterOnlineLessons(activity, listOnlineLessonsByDiscipline.get(nameOfDiscipline));
        holder.rcvOnlineLessons.setAdapter(adapterOnlineLessons);
        //endregion
    }

    @Override
    public int getItemCount() {
        return listDisciplines.length;
    }
}
