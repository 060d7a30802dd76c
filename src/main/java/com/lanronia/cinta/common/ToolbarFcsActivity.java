package com.lanronia.cinta.common;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lanronia.cinta.R;

/**
 * An activity with a Toolbar as its support action bar. Subclasses set their layout, which holds a
 * Toolbar with the id toolbar, in initView; title and Up button are set after it.
 */
public abstract class ToolbarFcsActivity extends FcsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            updateToolBarTitle();
            updateToolBarNavigationProperty();
        }
    }

    protected abstract void initView(Bundle savedInstanceState);

    protected void updateToolBarTitle() {
    }

    protected void updateToolBarNavigationProperty() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
