/*
 * Signs a user in through the server's login endpoint and routes them to count entry or the home
 * screen. onCreate builds the network checker, request queue, shared preferences and loading
 * dialog that the click handlers use. It then wires a register link, a show/hide password toggle
 * and the sign-in button. On a successful reply the user id is saved under the id key in the
 * preferences named by prefsName, which the splash and count screens later read. A yc value of "0"
 * sends the user to add a count first; any other value goes straight to home on a cleared task.
 */
package tech.garbeto.madademadeena;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class signin extends AppCompatActivity {


    Button signButton;
    EditText nameField, passwordField;
    TextView registerLink;
    /**
     * userId is filled from the login reply; username and password hold the values read on the
     * last click, and getParams sends them.
     */
    String username, password, userId;


    NetworkChecker networkChecker;
    RequestQueue requestQueue;
    SharedPreferences prefs;
    String loginUrl = "http://counter.example/portal/index.php/Api/User/login";
    String prefsName = "mypref";

    LoadingDialog loadingDialog;

    ImageView toggleIcon;
    /**
     * Starts true, so the first tap on the toggle reveals the password.
     */
    boolean passwordHidden = true;


    @Override
    public void onBackPressed() {
        // A showing dialog is dismissed first so it does not outlive this activity.
        if(loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        networkChecker = new NetworkChecker(getApplicationContext());


        nameField = findViewById(R.id.signName);
        passwordField = findViewById(R.id.signPassword);
        signButton = findViewById(R.id.signButton);
        registerLink = findViewById(R.id.regiText);
        toggleIcon = findViewById(R.id.ivHide);

        requestQueue = Volley.newRequestQueue(this);
        prefs = getSharedPreferences(prefsName,Activity.MODE_PRIVATE);
        loadingDialog = new LoadingDialog(this);




        // Register opens on top of this screen; a successful registration later restarts sign-in
        // on a new task.
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Registerpage.class);
                startActivity(intent);
            }
        });

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the flag, the icon and the transformation together, so the three
                // stay in step.
                if(passwordHidden)
                {
                    passwordHidden = false;
                    toggleIcon.setImageResource(R.drawable.ic_visible);
                    // A null transformation shows the raw text.
                    passwordField.setTransformationMethod(null);

                }

                else
                {
                    passwordHidden = true;
                    toggleIcon.setImageResource(R.drawable.ic_hide);
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                }

            }
        });

        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read before the network check, so they are captured even when no request is
                // sent.
                username = nameField.getText().toString();
                password = passwordField.getText().toString();

                if(!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(),"Internet is not available",Toast.LENGTH_LONG).show();
                }
                else
                {

                    // Both boxes must be non-empty; no trimming is done.
                    if(username.equals("") || password.equals(""))
                    {
                        Toast.makeText(getApplicationContext(),"Empty Field",Toast.LENGTH_LONG).show();
                    }

                    else
                    {

                        loadingDialog.show();

                        StringRequest sReq = new StringRequest(Request.Method.POST, loginUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {

                                            JSONObject jsonObject = new JSONObject(response);
                                            String message = jsonObject.getString("message");

                                            // Both rejection messages dismiss the dialog, clear
                                            // both boxes and keep the user on this screen.
                                            if(message.equals("user not exist"))
                                            {
                                                loadingDialog.dismiss();
                                                Toast.makeText(getApplicationContext(),"Invalid username or password",Toast.LENGTH_LONG).show();
                                                nameField.setText("");
                                                passwordField.setText("");
                                            }
                                            else if(message.equals("approval waiting"))
                                            {
                                                loadingDialog.dismiss();
                                                Toast.makeText(getApplicationContext(),"Admin approval is pending",Toast.LENGTH_LONG).show();
                                                nameField.setText("");
                                                passwordField.setText("");

                                            }
                                            else
                                            {
                                                // Any other message is taken as success and must
                                                // carry a data object with userid and yc. If any of
                                                // these is missing, getJSONObject or getString
                                                // throws, and the catch below reports a server
                                                // error.
                                                jsonObject = jsonObject.getJSONObject("data");
                                                userId = jsonObject.getString("userid");
                                                String ycValue = jsonObject.getString("yc");

                                                SharedPreferences.Editor editor = prefs.edit();
                                                editor.putString("id",userId);
                                                // commit writes synchronously, so the id is stored
                                                // before the next screen can read it; its boolean
                                                // result is not checked.
                                                editor.commit();

                                                loadingDialog.dismiss();
                                                // yc is compared as a string, so "0" opens count
                                                // entry, while for example "1" or "00" opens home.
                                                if(ycValue.equals("0"))
                                                {
                                                    Intent intent = new Intent(getApplicationContext(), NewCountAddActivity.class);
                                                    startActivity(intent);
                                                    // Only this branch calls finish; the home branch
                                                    // relies on CLEAR_TASK to remove this screen.
                                                    finish();
                                                }
                                                else{
                                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                }
                                            }


                                        } catch (JSONException e) {
                                            // Reached for a body that is not JSON or lacks
                                            // message, data, userid or yc; the screen closes.
                                            e.printStackTrace();
                                            Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                                            loadingDialog.dismiss();
                                            finish();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // A network or HTTP failure shows a toast, dismisses the
                                        // dialog and closes the screen.
                                        Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                                        loadingDialog.dismiss();
                                        finish();

                                            }
                                }) {
                            @Override
                            protected Map<String, String> getParams() {
                                // Volley calls this when it builds the body, so it sends the
                                // username and password fields set on the click.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("username", username);
                                params.put("password", password);
                                return params;
                            }

                        };

                        // Returns at once; one of the two listeners dismisses the dialog later.
                        requestQueue.add(sReq);

                    }

                }

            }
        });

    }
}
