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
 * Calling-code picker: the known countries by name; a tap returns its calling code (no "+") as
 * "result".
 */
public class AreaCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_code_layout);
        initActionBar(true, R.string.area_code_title);

        final List<AreaManager.Area> areas = new ArrayList<>(AreaManager.getAreas());
        Collections.sort(areas, (a, b) -> a.getName().compareTo(b.getName()));
        List<String> rows = new ArrayList<>();
        for (AreaManager.Area area : areas) {
            rows.add(area.getName() + "  +" + area.getAp());
        }
        ListView listView = findView(R.id.area_code_list_lv);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_area_code_layout, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("result", areas.get(position).getAp()));
            smoothFinish();
        });
    }
}
