/*
 * Asks for an admin id. When the typed text equals a fixed string, it opens the server's user-list
 * admin page in an app the user picks, then closes.
 */
package tech.garbeto.madademadeena;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class adminlogin extends AppCompatActivity {

    EditText passwordField;
    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminlogin);

        passwordField = findViewById(R.id.passfield);
        loginButton = findViewById(R.id.logbtn);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Exact, case-sensitive comparison with no trimming. Anything else only shows a
                // toast and leaves the field as typed.
                if(passwordField.getText().toString().equals("ADMIN_ID_PLACEHOLDER"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://counter.example/portal/index.php/Admin/all_users"));
                    // The chooser asks the user each time which app should open the web page.
                    startActivity(Intent.createChooser(intent,"Select an app"));
                    finish();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Incorrect Admin Id",Toast.LENGTH_LONG).show();
                }

            }
        });

    }

}
