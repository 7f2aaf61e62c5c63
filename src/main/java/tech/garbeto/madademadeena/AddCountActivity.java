/*
 * Lets a signed-in user send a count to the server through one of three buttons, and each button
 * sends its own type code. onCreate reads the daily and monthly totals that HomeActivity passed as
 * extras. It wires the buttons and recolors whichever entry the current totals rule out. Each
 * click checks its input locally, shows a LoadingDialog and calls addCount, which posts the user
 * id, count and type with Volley. The reply handler dismisses the dialog, shows a toast, may open
 * HomeActivity or the sign-in screen, and then finishes this activity.
 */
package tech.garbeto.madademadeena;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCountActivity extends AppCompatActivity {
    Button sAddButton,nAddButton,oAddButton;
    EditText sCountInput,nSwalathInput,oSwalathInput;
    RequestQueue requestQueue;
    ImageView nariyathImage;
    /**
     * Set only inside the sAddButton handler: count is the parsed entry and days is the parsed
     * spinner value. Neither is read outside that click.
     */
    int count,days;
    String selectedDays;
    /**
     * Written by addCount's reply handler when a server reply arrives, not when the request is
     * queued.
     */
    String responseMessage;
    SharedPreferences prefs;
    /**
     * Same preferences file name that HomeActivity uses, so both screens read and write the same
     * stored "id".
     */
    String prefsName="mypref";
    LoadingDialog loadingDialog;
    String addCountUrl ="http://counter.example/api/index.php/Api/User/postCount";
    Spinner daysSpinner;
    /**
     * The totals stay strings as received in the extras and are parsed with Integer.parseInt at
     * each comparison. result holds whatever addCount returns.
     */
    String dailyCount,monthlyCount,yearlyCount,result;
    @Override
    public void onBackPressed() {
        // Closes a still-open loading dialog before the screen goes back, so the dialog does not
        // stay on screen.
        if(loadingDialog.isShowing()){
        loadingDialog.dismiss();}
        super.onBackPressed();
    }

    /**
     * Builds a form-encoded POST to addCountUrl and queues it on requestQueue, which onCreate must
     * have created first. The reply is handled later in the listeners below, not inside this call.
     */
    public String addCount(final String userId, final String count, final String typeCount){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, addCountUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that has no "message" key, throws
                            // JSONException and goes to the catch block below.
                            JSONObject jsonObject = new JSONObject(response);
                            responseMessage = jsonObject.getString("message");
                            Log.e("Message",responseMessage);
                               // On success, HomeActivity starts with NEW_TASK and CLEAR_TASK,
                               // which drops the old back stack. The new home screen then loads
                               // fresh totals in its onResume.
                               if(responseMessage.equals("success")){
                                   loadingDialog.dismiss();
                                   Toast.makeText(getApplicationContext(),"Successfully added",Toast.LENGTH_LONG).show();
                                   Intent home = new Intent(getApplicationContext(),HomeActivity.class);
                                   home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                   home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                   startActivity(home);
                               }
                               else if(responseMessage.equals("failed to insert")){
                                   loadingDialog.dismiss();
                                   Toast.makeText(getApplicationContext(),"Failed to add",Toast.LENGTH_LONG).show();

                               }
                            else if(responseMessage.equals("Monthly count already added")){
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(),"Failed to add",Toast.LENGTH_LONG).show();

                            }
                            else if(responseMessage.equals("user id not exist")){
                                loadingDialog.dismiss();
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("id","0");
                                edit.commit();
                                Intent signin = new Intent(getApplicationContext(),signin.class);
                                signin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                signin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(signin);
                            }
                               else{
                                   loadingDialog.dismiss();
                               }
                                // Runs after every branch above, so this screen closes whatever
                                // message came back.
                                finish();

                        }catch (JSONException ex){
                            // Malformed reply: dismiss the dialog, tell the user, and close the
                            // screen just like a network failure.
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                            finish();
                            ex.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                         // Volley network or HTTP errors end up here. The result is the same as a
                         // parse error.
                         loadingDialog.dismiss();
                         Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                         finish();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {
            Map<String,String> params= new HashMap<>();
            params.put("user_id",userId);
            params.put("count",count);
            params.put("type_count",typeCount);

            return params;
        }
        };
        requestQueue.add(stringRequest);
        return responseMessage;
    }
/**
 * Times are stored as HHMM integers, using the same encoding as currentTime below.
 */
int startTime = 2100;
    int endTime= 600;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_count);
        sAddButton = findViewById(R.id.sAdd);
        nAddButton = findViewById(R.id.nAdd);
        oAddButton = findViewById(R.id.oAdd);
        // Put here by HomeActivity's floating button. They are null if the dashboard had not
        // loaded yet.
        dailyCount = getIntent().getStringExtra("dailyCount");
        monthlyCount = getIntent().getStringExtra("monthlyCount");
        yearlyCount = getIntent().getStringExtra("yearlyCount");
        // This must run before the parseInt calls below, because Integer.parseInt(null) throws
        // NumberFormatException. yearlyCount is not checked because it is never parsed.
        if(dailyCount == null || monthlyCount == null){
            Toast.makeText(getApplicationContext(),"Counts not loaded, please try again",Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

         // Hour times 100 plus minute, so 21:30 gives 2130 and 09:05 gives 905.
         int currentTime = calendar.get(Calendar.HOUR_OF_DAY) *100
                 +calendar.get(Calendar.MINUTE);

if(endTime > startTime){
    if(currentTime >= startTime && currentTime <= endTime ){
        // No restriction is applied in this time range.
    }
}

else if(endTime < startTime){
    if(currentTime >= startTime && currentTime <= endTime ){
        // No restriction is applied in this time range.
    }
}

        // Tapping the image opens ImageActivity on top of this screen.
        nariyathImage = findViewById(R.id.nariyathImage);
        nariyathImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent image = new Intent(getApplicationContext(),ImageActivity.class);
                startActivity(image);
            }
        });

        daysSpinner =findViewById(R.id.nDays);

        // One queue for this activity, shared by every addCount call from the three buttons.
        requestQueue = Volley.newRequestQueue(AddCountActivity.this);

        // Created before any click handler can call show() on it.
        loadingDialog = new LoadingDialog(AddCountActivity.this);

        // The recoloring matches the checks in the click handlers. nAddButton is refused while the
        // monthly total is below 200000. sAddButton is refused once the monthly total reaches
        // 200000 or once a daily count exists.
        if(Integer.parseInt(monthlyCount) < 200000){
            nAddButton.setBackgroundColor(nAddButton.getContext().getResources().getColor(R.color.back));}
        else {
            sAddButton.setBackgroundColor(nAddButton.getContext().getResources().getColor(R.color.back));}
        if(Integer.parseInt(dailyCount) != 0){
            sAddButton.setBackgroundColor(nAddButton.getContext().getResources().getColor(R.color.back));}

        // Spinner entries come from R.array.Spinner. Each sAdd click resets the selection to index
        // 0.
        ArrayAdapter <CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.Spinner,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daysSpinner.setAdapter(adapter);


        sCountInput = findViewById(R.id.sCount);
        nSwalathInput = findViewById(R.id.nSwalath);
        oSwalathInput = findViewById(R.id.oSwalath);

        prefs = getSharedPreferences(prefsName,Activity.MODE_PRIVATE);
        // Defaults to "" when no id has ever been stored. That value is sent as user_id unchanged.
        final String userId = prefs.getString("id","");
        sAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Read before the empty check, so this line needs a selected item even when the
               // input is empty.
               selectedDays = daysSpinner.getSelectedItem().toString();


                if(sCountInput.getText().toString().equals("")){
                   Toast.makeText(getApplicationContext(),"No Count Added",Toast.LENGTH_LONG).show();
                }
                else{
                     // The first entry type is allowed only while the monthly total is under
                     // 200000 and no daily count has been recorded.
                     if(Integer.parseInt(monthlyCount) < 200000){
                         if(Integer.parseInt(dailyCount) == 0){
                             // The "12 months" option takes the yearly path below, which never
                             // parses the spinner text as a number.
                             if(!selectedDays.equals("12 months")){
                                 count = Integer.parseInt(sCountInput.getText().toString());
                                 days = Integer.parseInt(daysSpinner.getSelectedItem().toString());
                                 int maximum;
                                 int availableCount;
                                 // The per-entry cap grows by 8000 per day up to 24 days (7 days
                                 // allows 56000). From 25 days on it is the flat monthly cap of
                                 // 200000.
                                 if(days < 25 ){
                                     maximum = 8000*days;
                                 }
                                 else{
                                     maximum = 200000;
                                 }
                                 // Room left in the month, for example 200000 minus a monthly
                                 // total of 150000 leaves 50000.
                                 if(Integer.parseInt(monthlyCount)<= 200000){
                                     availableCount = 200000 - Integer.parseInt(monthlyCount);
                                 }
                                 else{
                                     availableCount=0;
                                 }

                                 // The entry must fit both caps. With 7 days and a monthly total
                                 // of 150000, an entry of 50000 passes, while 55000 is under 56000
                                 // but over 50000 and is rejected.
                                 if(count <= maximum) {
                                     if (count <= availableCount) {
                                         // A one-day entry is sent as type "1", and any longer
                                         // span is sent as type "3".
                                         if (days == 1) {
                                             loadingDialog.show();
                                             result = addCount(userId, sCountInput.getText().toString(), "1");

                                         } else {
                                             loadingDialog.show();
                                             result = addCount(userId, sCountInput.getText().toString(), "3");
                                         }
                                     } else {

                                         Toast.makeText(getApplicationContext(), "Invalid count entry", Toast.LENGTH_LONG).show();
                                     }



                                 }
                                 else{
                                     Toast.makeText(getApplicationContext(),"Invalid count entry",Toast.LENGTH_LONG).show();
                                     sCountInput.setText("");
                                 }
                             }
                             else{
                                 // Yearly entry is capped at 2400000, twelve times the 200000
                                 // monthly cap, and sent as type "4".
                                 count = Integer.parseInt(sCountInput.getText().toString());
                                 if(count <= 2400000){
                                     loadingDialog.show();
                                     result=addCount(userId,""+count,"4");
                                 }
                                 else{
                                     Toast.makeText(getApplicationContext(),"Invalid count entry",Toast.LENGTH_LONG).show();
                                 }

                             }


                         }
                         else{
                             Toast.makeText(getApplicationContext(),"This value can only be added once in a day",Toast.LENGTH_LONG).show();

                         }
                     }
                     else{
                         Toast.makeText(getApplicationContext(),"Monthly limit over, Please add second swalath",Toast.LENGTH_LONG).show();

                     }
                    }
                   // Runs after every click, whether it was accepted or rejected. Any queued
                   // request has already captured the text, so clearing it here is harmless.
                   sCountInput.setText("");
                   daysSpinner.setSelection(0);



            }
        });

        nAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // This entry opens only once the monthly total has reached 200000. It is
                        // sent as type "2" with no size cap.
                        if (Integer.parseInt(monthlyCount) < 200000) {
                            Toast.makeText(getApplicationContext(),"Cannot add Value",Toast.LENGTH_LONG).show();
                        }
                        else {
                            if(nSwalathInput.getText().toString().equals("")){
                                Toast.makeText(getApplicationContext(), "Empty field", Toast.LENGTH_LONG).show();
                            }
                            else {
                                loadingDialog.show();
                                result = addCount(userId,nSwalathInput.getText().toString(),"2");
                            }
                        }

            }
        });



        oAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry has no total or size checks, only the empty check, and is sent as
                // type "5".
                if(oSwalathInput.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),"Empty field",Toast.LENGTH_LONG).show();
                }
                else {
                    loadingDialog.show();
                    result=addCount(userId,oSwalathInput.getText().toString(),"5");
                }

            }
        });


    }

}
