package meltarel.doubletaps;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

//Shows the splash screen for the app, then goes to the main app
public class Launcher extends AppCompatActivity
{
    //Relative layout on the splash screen
    private RelativeLayout splashLayout;

    //Relative layout on the intro screen
    private RelativeLayout introLayout;

    private final Handler handler = new Handler(Looper.getMainLooper());

    //Handles showing relevant information on intro/splash
    private void setIntroVisible(final boolean isIntro)
    {
        // Exactly one of the two layouts is visible at a time.
        DoubleTapHelper.log("changeLayoutVisibility");
        if(isIntro)
        {
            introLayout.setVisibility(View.VISIBLE);
            splashLayout.setVisibility(View.GONE);
        }
        else
        {
            introLayout.setVisibility(View.GONE);
            splashLayout.setVisibility(View.VISIBLE);
        }
    }

    //Opens the mainactivity class
    private void openMainActivity()
    {
        Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // Finishing here keeps back navigation from returning to the splash screen.
            finish();
            // Called after startActivity so the slide animation applies to this transition.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    //Handles the transition to the main activity
    private void startSplash()
    {
        DoubleTapHelper.log("startSplash");
        // Set before the splash is shown, on every launch.
        DoubleTapHelper.setFirstLaunch(this, true);
        setIntroVisible(false);
        // The main screen opens after 2000 ms. The handler is posted on the main looper because
        // the new activity is started from there.
        handler.postDelayed(() -> this.openMainActivity(), 2000);
    }

    //A splash closed before the delay opens nothing
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        //Handles the 2 different relative layouts
        splashLayout= findViewById(R.id.splash_layout);
        introLayout= findViewById(R.id.intro_layout);

        //Initialises firebase
        FirebaseApp.initializeApp(this);

        //Load all the preferences the user has set up
        DoubleTapHelper.loadPreferences(this);


        //Start the transition to the main app
        startSplash();
    }
}
