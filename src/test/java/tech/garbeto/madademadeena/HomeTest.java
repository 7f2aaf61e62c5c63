package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard, signing out and the drawer. */
public class HomeTest extends AppTest {

    @Test
    public void dashboardShowsTotalsAndTheMonthsHighest() throws Exception {
        signedInUser("zaid", 3000);
        signedInUser("noor", 1200);
        Activity home = home();
        assertText("1200", home, R.id.userdaycount);
        assertText("1200", home, R.id.usermonthcount);
        assertText("1200", home, R.id.useryearcount);
        assertText("3000", home, R.id.highcount);
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_top).getVisibility());
    }

    @Test
    public void dashboardHidesHighestWithoutCountsAndLeavesOnUnknownIdOrNoNetwork() throws Exception {
        signedInUser("idris", 0);
        Activity home = home();
        assertText("0", home, R.id.useryearcount);
        assertEquals(View.GONE, home.findViewById(R.id.rl_top).getVisibility());

        app.getSharedPreferences("mypref", 0).edit().putString("id", "99").commit();
        open(new Intent(app, HomeActivity.class));
        assertEquals(signin.class, next().getClass());
        assertEquals("0", app.getSharedPreferences("mypref", 0).getString("id", ""));

        offline();
        home = open(new Intent(app, HomeActivity.class));
        assertToast("No internet connection");
        click(home, R.id.fab);
        assertTrue(next().isFinishing());
        assertToast("Counts not loaded, please try again");
    }

    @Test
    public void signOutAsksAndYesClearsTheId() throws Exception {
        signedInUser("salma", 10);
        Activity home = home();
        shadowOf(home).clickMenuItem(R.id.action_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        shadowOf(home).clickMenuItem(R.id.action_logout);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", app.getSharedPreferences("mypref", 0).getString("id", ""));
        assertEquals(signin.class.getName(), nextStarted());
    }

    @Test
    public void drawerOpensAboutAdminAndShare() throws Exception {
        signedInUser("karim", 10);
        Menu drawer = ((NavigationView) home().findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_about, 0);
        assertEquals(DetailActivity.class.getName(), nextStarted());
        drawer.performIdentifierAction(R.id.nav_admin, 0);
        assertEquals(adminlogin.class.getName(), nextStarted());
        drawer.performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download Swalath Counter App"));
    }
}
