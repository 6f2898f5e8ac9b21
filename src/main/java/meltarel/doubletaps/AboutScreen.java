/*
 * Loads the about layout, makes its toolbar the action bar with an up arrow, and closes the screen
 * on any menu selection.
 */
package meltarel.doubletaps;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what the app does, under a toolbar with the up arrow.
 */
public class AboutScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_screen);
        // The toolbar is installed as the action bar first, so getSupportActionBar can return it.
        setSupportActionBar(findViewById(R.id.toolbar_about));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, not only the up arrow, finishes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
