/*
 * Shows the static activity_detail layout, which HomeActivity opens from the drawer's about item.
 */
package tech.garbeto.madademadeena;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class DetailActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
    }
}
