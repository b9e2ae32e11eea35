package com.zennono.hula.area;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennono.hula.R;
import com.zennono.hula.core.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Region picker of the profile: the known countries by name; a tap returns the region as a user
 * keeps it, the JSON array of its id ("[12]"), as "result".
 */
public class AreaSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select_layout);
        initActionBar(true, R.string.area_select_title);

        final List<AreaManager.Area> areas = new ArrayList<>(AreaManager.getAreas());
        Collections.sort(areas, (a, b) -> a.getName().compareTo(b.getName()));
        List<String> rows = new ArrayList<>();
        for (AreaManager.Area area : areas) {
            rows.add(area.getName());
        }
        ListView listView = findView(R.id.area_select_list_lv);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_area_code_layout, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("result", "[" + areas.get(position).getId() + "]"));
            smoothFinish();
        });
    }
}
