/*
 * Shows the logo for three seconds, then opens either sign-in or the home screen, depending on
 * whether a user id has been saved in the shared preferences.
 */
package tech.garbeto.madademadeena;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class SplashActivity extends AppCompatActivity {

    ImageView logoImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Field initializers run at construction, before onCreate, so prefsName is already set
        // here even though it is declared at the end.
        prefs = getSharedPreferences(prefsName,Activity.MODE_PRIVATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoImage = findViewById(R.id.imageView2);

        logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // "0" is the default when no id is stored, and it routes to sign-in.
        final String savedId = prefs.getString("id","0");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (savedId.equals("0")) {
                    Intent i = new Intent(SplashActivity.this, signin.class);
                    startActivity(i);
                }
                else
                {
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
                // Finishing after either start keeps the splash screen off the back stack.
                finish();
            }
        },splashDelay);

    }


    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static int splashDelay = 3000;
    SharedPreferences prefs;
    String prefsName = "mypref";
}
