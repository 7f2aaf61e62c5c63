/*
 * Lets a signed-in user send one count value to the server and, on success, moves on to the home
 * screen. onCreate reads the saved user id from the shared preferences written at sign-in, wires
 * the submit button, and creates the request queue and loading dialog that postCount needs, so
 * postCount must not run before onCreate. A click checks the text, shows the dialog and calls
 * postCount, whose Volley callbacks dismiss the dialog and choose the next screen or a toast from
 * the server's message. The toolbar menu offers a skip to the home screen and an up button that
 * only closes this screen.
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
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewCountAddActivity extends AppCompatActivity {

    String countUrl = "http://counter.example/portal/index.php/Api/User/postCount";
    /**
     * Holds the server's message; only the response callback writes it.
     */
    String message;
    EditText countField;
    Button submitButton;
    String userId;
    RequestQueue requestQueue;
    SharedPreferences prefs;
    LoadingDialog loadingDialog;



    /**
     * Queues a form POST of user_id, count and type_count and returns at once; Volley runs the
     * callbacks later on the main thread. The returned value is the message field at queuing time,
     * so it comes from an earlier response, or is null before any response has arrived; onClick
     * ignores it.
     */
    public String postCount(final String userId, final String count, final String typeCount) {

        StringRequest sReq = new StringRequest(Request.Method.POST, countUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            message = jsonObject.getString("message");
                            // The dialog closes before the branches, so any message leaves the
                            // screen usable; a message that matches no branch shows nothing and
                            // keeps the user here.
                            loadingDialog.dismiss();

                            if(message.equals("success"))
                            {

                                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            else if(message.equals("failed to insert"))
                            {
                                // An insert failure and an existing monthly count both show the
                                // same toast and keep the screen open for another try.
                                Toast.makeText(getApplicationContext(),"Failed to add", Toast.LENGTH_LONG).show();

                            }
                            else if(message.equals("Monthly count already added"))
                            {
                                Toast.makeText(getApplicationContext(),"Failed to add", Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            // A body that is not JSON, or has no message key, closes the screen
                            // after the toast.
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Server Error", Toast.LENGTH_LONG).show();
                            finish();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or HTTP failure also closes this screen.
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Server Error", Toast.LENGTH_LONG).show();
                        finish();


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the body, so the values captured from
                // postCount's final parameters are sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                params.put("count", count);
                params.put("type_count", typeCount);
                return params;
            }

        };

        requestQueue.add(sReq);

        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_count_add);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here; the
        // up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle("Add Count");

        requestQueue = Volley.newRequestQueue(this);

        prefs = getSharedPreferences("mypref", Activity.MODE_PRIVATE);
        // Empty string if sign-in never stored an id; it is posted as is.
        userId = prefs.getString("id", "");
        loadingDialog = new LoadingDialog(this);


        countField = findViewById(R.id.edt_count);
        submitButton = findViewById(R.id.btn_count);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(countField.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "No Count Added", Toast.LENGTH_LONG).show();
                }
                else {

                    int countValue;
                    try {
                        // parseInt rejects decimals, spaces and values outside int range. For
                        // example, 3000000000 lands in the catch and gets the same toast as an
                        // oversized count.
                        countValue = Integer.parseInt(countField.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getApplicationContext(),"Invalid count entry",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The upper bound is inclusive: 2400000 is posted and 2400001 gets the
                    // invalid-entry toast. The parsed value is sent as its decimal string, so
                    // "007" is posted as "7".
                    if(countValue<=2400000)
                    {
                        loadingDialog.show();
                        postCount(userId, ""+countValue, "4");

                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"Invalid count entry",Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.skip, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handledOptions = true;
        int id = item.getItemId();

        switch (id){

            case R.id.action_skip:
                // Skip goes to the home screen without posting and removes this screen from the
                // back stack.
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                // Unknown ids return false so the system can process them.
                handledOptions = false;

        }

        return handledOptions;
    }

}
