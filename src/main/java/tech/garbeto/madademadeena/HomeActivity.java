/*
 * Shows the signed-in user's dashboard, with a navigation drawer, a sign-out menu and a floating
 * button that opens AddCountActivity. Each time the screen resumes with a network connection,
 * loadDashboard posts the stored user id and fills the daily, monthly and yearly count views and
 * the monthly top-count banner from the JSON reply. The counts it keeps in fields are what the
 * button passes on as extras, so they stay null until a reply succeeds. A non-success reply, or a
 * confirmed sign-out, stores "0" as the id and opens the sign-in screen with the back stack
 * cleared.
 */
package tech.garbeto.madademadeena;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    TextView highCount,highPerson,userDayCount,userMonthCount,userYearCount;
    RelativeLayout highLayout;
    String userId;
    /**
     * Filled only by a successful dashboard reply. They are handed to AddCountActivity as extras.
     */
    String dailyCount,yearCount,monthCount;
    String prefsName = "mypref";
    SharedPreferences prefs;
    RequestQueue requestQueue;
    String dashUrl = "http://counter.example/api/index.php/Api/User/getDash";
    /**
     * Checked in onResume to decide whether to request the dashboard at all.
     */
    NetworkChecker connectivityChecker;
    LoadingDialog loadingDialog;
    /**
     * Kept in a field so the dialog's own "No" handler can dismiss it.
     */
    AlertDialog dialog;

    public void loadDashboard(){


        // These three views are looked up on every call. The month, year and banner views come
        // from onCreate, which runs before onResume calls this method.
        highCount= findViewById(R.id.highcount);
        highPerson = findViewById(R.id.highperson);
        userDayCount = findViewById(R.id.userdaycount);
        // A new queue is created on each dashboard load.
        requestQueue = Volley.newRequestQueue(HomeActivity.this);

        prefs = getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
        // The id written by sign-in, or "" if none was stored. It is sent as user_id.
        userId = prefs.getString("id","");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, dashUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // A success reply carries data.user_count (daily, month and yearly
                            // counts), data.highest_day_count and data.highest_monthly_count. Each
                            // of these holds a username and a count.
                            JSONObject jsonObject = new JSONObject(response);
                            String message = jsonObject.getString("message");
                            Log.v("Dashboard",response);
                            if(message.equals("success")){
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject highestDayCount = data.getJSONObject("highest_day_count");
                                JSONObject usercount = data.getJSONObject("user_count");
                                JSONObject highestMonthCount = data.getJSONObject("highest_monthly_count");
                                // Saved as received, as strings. AddCountActivity parses them
                                // later.
                                dailyCount = usercount.getString("daily_count");
                                yearCount = usercount.getString("yearly_count");
                                monthCount = usercount.getString("month_count");

                                String highdayName = highestDayCount.getString("username");
                                String highdaycount = highestDayCount.getString("count");


                                String highMonthName = highestMonthCount.getString("username");
                                String highmonthcount = highestMonthCount.getString("count");

                                // A top monthly count of exactly "0" hides the banner. Any other
                                // value shows it with that count.
                                if(highmonthcount.equals("0")){
                                    highLayout.setVisibility(View.GONE);
                                }
                                else{
                                    highLayout.setVisibility(View.VISIBLE);
                                    highCount.setText(highmonthcount);
                                    highPerson.setText(highMonthName);
                                    // INVISIBLE keeps the name view's space in the layout but does
                                    // not draw it, even though its text was just set.
                                    highPerson.setVisibility(View.INVISIBLE);

                                }
                                userDayCount.setText(dailyCount);
                                userMonthCount.setText(monthCount);
                                userYearCount.setText(yearCount);

                                loadingDialog.dismiss();

                            }
                            else{
                                // Any message other than "success" is treated as a lost session.
                                // Both the id and MonthStatus are reset to "0" and saved with
                                // commit() before sign-in opens.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("id","0");
                                editor.putString("MonthStatus","0");
                                editor.commit();
                                Intent signinIntent= new Intent(getApplicationContext(),signin.class);
                                signinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                signinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(signinIntent);
                            }

                        } catch (JSONException e) {
                            // Parse failure: toast and close the home screen.
                            Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                            finish();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failure also closes the home screen after the toast.
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(),"Server Error",Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id",userId);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
     @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Built here so onResume's loadDashboard can dismiss it.
        loadingDialog = new LoadingDialog(HomeActivity.this);

        connectivityChecker = new NetworkChecker(HomeActivity.this);





        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer. syncState is called after the
        // listener is attached so the icon matches the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Looked up once here. loadDashboard writes to them, so they must exist before onResume.
        userMonthCount = findViewById(R.id.usermonthcount);
        userYearCount = findViewById(R.id.useryearcount);
        highLayout = findViewById(R.id.rl_top);




        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(HomeActivity.this);

        FloatingActionButton fab = findViewById(R.id.fab);
        // The button tint comes from R.color.white.
        fab.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.white)));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Passes the last loaded counts, which are null before the first successful reply.
            // AddCountActivity closes itself in that case.
            Intent intent = new Intent(getApplicationContext(),AddCountActivity.class);
            intent.putExtra("dailyCount",dailyCount);
            intent.putExtra("monthlyCount",monthCount);
            intent.putExtra("yearlyCount",yearCount);
            startActivity(intent);

            }
        });

    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu comes from R.menu.logout.
        getMenuInflater().inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);
    }

     @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            // No item id is checked, so any options item opens this sign-out confirmation.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomeActivity.this);

            alertDialog.setMessage("Are you sure,do you want to sign out?");

            // The dialog cannot be dismissed by tapping outside it or pressing back, so the user
            // has to choose Yes or No.
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming writes "0" as the id, the same value used when the server rejects
                    // the session, then opens sign-in with the task cleared.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("id","0");
                    editor.commit();
                    Log.v("IdIs",prefs.getString("id",""));

                    Intent signinIntent = new Intent(getApplicationContext(),signin.class);
                    signinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    signinIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(signinIntent);
                }
            });

            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the dialog field, which is assigned below before the dialog is shown,
                    // so it is set by the time this runs.
                    HomeActivity.this.dialog.dismiss();
                }
            });


        // The dialog must be created and stored before show(), because the "No" handler refers to
        // this field.
        dialog = alertDialog.create();

        dialog.show();


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        int id = item.getItemId();

        // The about item opens DetailActivity, and the admin item opens adminlogin.
        if (id ==R.id.nav_about ) {
        Intent goAbout = new Intent(getApplicationContext(),DetailActivity.class);
        startActivity(goAbout);
        }
        else if(id == R.id.nav_admin){
            Intent admin = new Intent(getApplicationContext(),adminlogin.class);
            startActivity(admin);


         }
        else if (id == R.id.nav_share) {
            // The share item sends a plain-text invitation through the system chooser.
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = "Download Swalath Counter App from google play store !!\nhttps://play.google.com/store/apps/details?id=com.example.countapp";
            String shareSub = "Swalath Counter App";
            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSub);
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "share"));

        }


        // The drawer is closed after every item, handled or not. Returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

     @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on first start and again whenever the user returns to this screen, so the
        // dashboard refreshes each time if the network is up.
        if(!connectivityChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "No internet connection", Toast.LENGTH_LONG).show();
        }
        else{
            loadDashboard();
        }
    }
}
