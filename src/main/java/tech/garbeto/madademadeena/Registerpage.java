/*
 * Collects a new user's name, place and password, checks them locally, and posts them to the
 * server's register endpoint. The click handler runs its checks in order: network, then empty
 * fields, then password match. Only then does it show the loading dialog and queue the Volley
 * request. The typed values are first copied into activity fields, and getParams reads those
 * fields when the body is built. The response callback either clears the form when the username is
 * taken or sends the user to sign-in on a fresh task; an error or an unreadable reply closes this
 * screen.
 */
package tech.garbeto.madademadeena;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Registerpage extends AppCompatActivity {


    Button registerButton;
    EditText nameField, placeField, passwordField, confirmField;

    /**
     * Copied from the input boxes on each click that passes the network check; getParams reads
     * these, not the EditTexts.
     */
    String username, place, password, confirmPassword;
    RequestQueue requestQueue;
    NetworkChecker networkChecker ;
    LoadingDialog loadingDialog;


    private String registerUrl = "http://counter.example/portal/index.php/Api/User/register";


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
        setContentView(R.layout.activity_registerpage);


        registerButton = findViewById(R.id.regbutton);
        nameField = findViewById(R.id.namefield);
        placeField = findViewById(R.id.place);
        passwordField = findViewById(R.id.rPassword);
        // The confirm-password box is bound to the placefield id in the layout.
        confirmField = findViewById(R.id.placefield);

        loadingDialog = new LoadingDialog(this);
        requestQueue = Volley.newRequestQueue(this);
        networkChecker = new NetworkChecker(getApplicationContext());



        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The offline check comes first, so no field is read or validated without a
                // connection.
                if (!networkChecker.isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet is not available", Toast.LENGTH_LONG).show();
                } else {

                    username = nameField.getText().toString();
                    place = placeField.getText().toString();
                    password = passwordField.getText().toString();
                    confirmPassword = confirmField.getText().toString();

                    // Any one empty box blocks the request. Spaces count as content, so " "
                    // passes.
                    if (username.equals("") || place.equals("") || password.equals("") || confirmPassword.equals("")) {
                        Toast.makeText(getApplicationContext(), "Empty Field", Toast.LENGTH_LONG).show();
                    } else {

                        // A mismatch clears both password boxes but keeps name and place.
                        if (!password.equals(confirmPassword)) {
                            Toast.makeText(getApplicationContext(), "Password Doesn't Match", Toast.LENGTH_LONG).show();
                            passwordField.setText("");
                            confirmField.setText("");
                        } else {

                            // Shown before queuing; every callback path below dismisses it.
                            loadingDialog.show();

                            StringRequest sReq = new StringRequest(Request.Method.POST, registerUrl,
                                    new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {

                                                JSONObject jsonObject = new JSONObject(response);
                                                String message = jsonObject.getString("message");

                                                // Only this exact message is treated as a rejection,
                                                // and it clears the whole form.
                                                if (message.equals("username already exist")) {
                                                    loadingDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(), "Username Already Exist", Toast.LENGTH_LONG).show();
                                                    nameField.setText("");
                                                    placeField.setText("");
                                                    passwordField.setText("");
                                                    confirmField.setText("");
                                                } else {
                                                    // Any other message counts as success. NEW_TASK with
                                                    // CLEAR_TASK removes every activity in the task,
                                                    // this one included, before sign-in starts, so back
                                                    // cannot return here.
                                                    loadingDialog.dismiss();
                                                    Intent intent = new Intent(getApplicationContext(), signin.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                    startActivity(intent);
                                                    Toast.makeText(getApplicationContext(), "Successfully Registered", Toast.LENGTH_LONG).show();
                                                }

                                            } catch (JSONException e) {
                                                // A reply that is not JSON, or has no message key,
                                                // closes the screen.
                                                loadingDialog.dismiss();
                                                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                                                finish();
                                                e.printStackTrace();
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // A network or HTTP error shows the same toast and
                                            // closes the screen.
                                            loadingDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
                                            finish();


                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<String, String>();
                                    // The keys must match the field names the register endpoint
                                    // reads; place is sent, and the confirm value is not.
                                    params.put("username", username);
                                    params.put("password", password);
                                    params.put("place", place);
                                    return params;
                                }

                            };

                            // Returns at once; the result arrives in one of the listeners above.
                            requestQueue.add(sReq);

                        }
                    }
                }
            }
        });

    }
}
