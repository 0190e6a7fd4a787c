/*
 * Shows the case_categories string array in a plain list and, on a tap, starts CaseList with the
 * tapped category's text as the "category" extra. The array is read once in onCreate and captured
 * as final by the listener, so a list position indexes straight into it; CasesTest expects
 * position 3 to be "Nutrition".
 */
package com.fenmetia.lifelong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The signed-in hub: lists the case categories; a tap opens that category's cases in CaseList.
 */
public class MyMainDashboard extends AppCompatActivity {
    ListView lstCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final String[] categories = getResources().getStringArray(R.array.case_categories);
        lstCategories = (ListView) findViewById(R.id.lstCategories);
        lstCategories.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, categories));
        lstCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyMainDashboard.this, CaseList.class);
                // The category text itself is passed, not its position.
                intent.putExtra("category", categories[position]);
                startActivity(intent);
            }
        });
    }
}
