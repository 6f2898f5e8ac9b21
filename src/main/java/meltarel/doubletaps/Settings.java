package meltarel.doubletaps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;

/**
 * Settings screen for the capture sound, the tap sensitivity and the save folder. Every change is
 * written straight to DoubleTapHelper, so there is no save step.
 */
public class Settings extends AppCompatActivity {

    private SwitchMaterial captureSoundSwitch;
    private MaterialButton browseButton;
    private TextView pathText;
    private SeekBar sensitivitySeekBar;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_settings);
         Toolbar toolbar = findViewById(R.id.toolbar_setting);
         setSupportActionBar(toolbar);
         androidx.appcompat.app.ActionBar ab = getSupportActionBar();
         if (ab != null) {
             ab.setDisplayHomeAsUpEnabled(true);
         }

         captureSoundSwitch = findViewById(R.id.capture_sound_button);
         browseButton = findViewById(R.id.browse_btn);
         pathText = findViewById(R.id.path_text);
         sensitivitySeekBar = findViewById(R.id.sensitivity_seek_bar);

         // Preferences are reloaded only when savePath is still null, so values already held in
         // DoubleTapHelper are kept.
         if (DoubleTapHelper.savePath == null) {
             DoubleTapHelper.loadPreferences(Settings.this);
         }
         // Load saved values
         captureSoundSwitch.setChecked(DoubleTapHelper.soundEnabled);

         // Attached after setChecked so that loading the saved value does not call
         // DoubleTapHelper.setSoundEnabled.
         captureSoundSwitch.setOnCheckedChangeListener(this::onCaptureSoundChanged);
         browseButton.setOnClickListener(this::onBrowseClick);
         // fromUser is not checked, so the setProgress in syncSensitivitySeekBar also passes
         // through DoubleTapHelper.setTapSensitivity.
         sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
             @Override
             public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                 DoubleTapHelper.setTapSensitivity(Settings.this, progress);
             }
             @Override public void onStartTrackingTouch(SeekBar seekBar) {}
             @Override public void onStopTrackingTouch(SeekBar seekBar) {}
         });

         pathText.setText(DoubleTapHelper.savePath);
         syncSensitivitySeekBar();
     }

    private void onCaptureSoundChanged(CompoundButton buttonView, boolean isChecked) {
        DoubleTapHelper.setSoundEnabled(this, isChecked);
    }

    private void onBrowseClick(View v) {
        openFolderPicker();
    }

    private void openFolderPicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Request code 1000 must match the check in onActivityResult, or the picked folder is
        // dropped.
        startActivityForResult(Intent.createChooser(intent, "Select Folder"), 1000);
    }

    private void syncSensitivitySeekBar() {
        if (sensitivitySeekBar != null) {
            int val = DoubleTapHelper.tapSensitivity;
            // Maps the stored value to a three-step bar: 250 gives 0, 300 gives 2, and any other
            // value, including the default, gives 1.
            sensitivitySeekBar.setProgress(val == 250 ? 0 : val == 300 ? 2 : 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK && data != null) {
                DoubleTapHelper.log("selected path:-" + data.getData());

                Uri treeUri = data.getData();
                // The tree URI becomes a document URI, and its path is then reduced by
                // DoubleTapHelper.truncatePath to the stored folder path.
                String treeDocId = DocumentsContract.getTreeDocumentId(treeUri);
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,treeDocId);
                File terminalPath = new File(documentUri.getPath());
                String path = terminalPath.getAbsolutePath();
                path = DoubleTapHelper.truncatePath(path);
                // A null from truncatePath means the folder cannot be used; the toast shows the
                // untruncated path.
                if (path != null) {
                    DoubleTapHelper.log("folder path=" + path);

                    DoubleTapHelper.saveString(this, DoubleTapHelper.savePathPref, path);
                    // Reloaded after saving so that pathText shows the value DoubleTapHelper read back, not
                    // the local string.
                    DoubleTapHelper.loadPreferences(this);
                    pathText.setText(DoubleTapHelper.savePath);

                } else {
                    Toast.makeText(this, getString(R.string.path_not_supported) + terminalPath.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                }
            }
            else{
                DoubleTapHelper.log("result code not ok");
            }
        }else{
            DoubleTapHelper.log("other request code came=" + requestCode);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, closes the screen.
        finish();
         return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
