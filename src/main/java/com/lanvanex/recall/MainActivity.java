package com.lanvanex.recall;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.facebook.react.ReactActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before super.onCreate so the splash appears before the React view is built.
        SplashScreen.show(this, R.style.SplashScreenTheme);

        super.onCreate(savedInstanceState);
        // setDecorFitsSystemWindows exists only from API 30.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows( true );
        }

    }

    @Override
    public void onNewIntent (Intent intent){
        super.onNewIntent(intent);
        // After passing the new intent on, the stored intent is replaced with an empty one, so
        // getIntent() no longer carries its extras or data.
        super.setIntent(new Intent());
    }



    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "ReactReCall";
    }


}
