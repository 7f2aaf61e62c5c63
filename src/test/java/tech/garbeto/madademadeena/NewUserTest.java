package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class NewUserTest extends AppTest {

    /** Register, wait for the admin's approval, sign in, post the first count and see it on the dashboard. */
    @Test
    public void registerApproveSignInAndCount() throws Exception {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity signIn = next();
        click(signIn, R.id.regiText);
        Activity register = next();
        type(register, R.id.namefield, "amina");
        type(register, R.id.place, "Kochi");
        type(register, R.id.rPassword, "secret");
        type(register, R.id.placefield, "secret");
        click(register, R.id.regbutton);
        signIn = next();
        assertToast("Successfully Registered");
        type(signIn, R.id.signName, "amina");
        type(signIn, R.id.signPassword, "secret");
        click(signIn, R.id.signButton);
        assertToast("Admin approval is pending");

        Activity admin = open(new Intent(app, adminlogin.class));
        type(admin, R.id.passfield, "ADMIN_ID_PLACEHOLDER");
        click(admin, R.id.logbtn);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        approve(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString(), "amina");

        type(signIn, R.id.signName, "amina");
        type(signIn, R.id.signPassword, "secret");
        click(signIn, R.id.signButton);
        Activity firstCount = next();
        assertEquals(NewCountAddActivity.class, firstCount.getClass());
        type(firstCount, R.id.edt_count, "1234");
        click(firstCount, R.id.btn_count);
        Activity home = next();
        assertEquals(HomeActivity.class, home.getClass());
        assertText("1234", home, R.id.userdaycount);
        assertText("1234", home, R.id.usermonthcount);
        assertText("1234", home, R.id.useryearcount);
        assertEquals(4, counter.counts.get(0).type);
    }
}
