/*
 * Lists the unlock effects and records the tapped row's position as the chosen effect through
 * SharedDbManager. The screen stays open after a pick and returns RESULT_OK to its caller, so more
 * than one effect can be tried before going back.
 */
package com.jalrilio.applock.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.holdapter.LockEffectAdapter;

/**
 * The unlock effects: picking one stores its index as DIY_LOCK_SCREEN_EFFECT, which the lock
 * screens use to pick their exit animation (AppConfig.DIY_EFFECT_PREVIEW_ANIM).
 */
public class LockEffectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LockEffectAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_effect);
        setTitle(R.string.effect_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ListView list = (ListView) findViewById(R.id.effect_list);
        mAdapter = new LockEffectAdapter(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // init runs with the application context before every write, so the manager is ready
        // however this screen was reached.
        SharedDbManager sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());
        // The position is stored as text, e.g. the first row is "0", so readers must parse it back
        // to a number.
        sharedDbManager.updateSharedPreferences("DIY_LOCK_SCREEN_EFFECT", String.valueOf(position));
        // Redraws the rows so the list can show the new choice.
        mAdapter.notifyDataSetChanged();
        // Marks a change for the caller but does not finish, so the user returns with the up arrow
        // or back.
        setResult(RESULT_OK);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
