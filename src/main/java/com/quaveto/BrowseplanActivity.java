package com.quaveto;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import adapters.BrowsePlanAdapter;

/** Browse plans with no operator chosen: a grid of operators; a tap goes on to the circles. */
public class BrowseplanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browseplan);
        GridView grid = (GridView) findViewById(R.id.browseplan_grid);
        grid.setAdapter(new BrowsePlanAdapter(this, getIntent().getStringExtra("mobile")));
    }
}
