package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import org.junit.Test;

/** Registering, signing in and the admin's id; the whole way of a new user is in NewUserTest. */
public class AccountTest extends AppTest {

    @Test
    public void signInWithCountsGoesHome() throws Exception {
        String id = signedInUser("hana", 500);
        app.getSharedPreferences("mypref", 0).edit().clear().commit();
        Activity signIn = open(new Intent(app, signin.class));
        type(signIn, R.id.signName, "hana");
        type(signIn, R.id.signPassword, "pw");
        click(signIn, R.id.signButton);
        assertEquals(HomeActivity.class, next().getClass());
        assertEquals(id, app.getSharedPreferences("mypref", 0).getString("id", ""));
    }

    @Test
    public void registerRefusesEmptyFieldMismatchAndTakenName() throws Exception {
        http(API + "register", "username=taken&password=pw&place=Town");
        Activity register = open(new Intent(app, Registerpage.class));
        type(register, R.id.namefield, "taken");
        type(register, R.id.rPassword, "one");
        type(register, R.id.placefield, "one");
        click(register, R.id.regbutton);
        assertToast("Empty Field");
        type(register, R.id.place, "Town");
        type(register, R.id.placefield, "two");
        click(register, R.id.regbutton);
        assertToast("Password Doesn't Match");
        assertEquals("", ((EditText) register.findViewById(R.id.rPassword)).getText().toString());
        type(register, R.id.rPassword, "one");
        type(register, R.id.placefield, "one");
        click(register, R.id.regbutton);
        assertToast("Username Already Exist");
        offline();
        click(register, R.id.regbutton);
        assertToast("Internet is not available");
    }

    @Test
    public void signInRefusesEmptyFieldAndUnknownUser() {
        Activity signIn = open(new Intent(app, signin.class));
        type(signIn, R.id.signName, "nobody");
        click(signIn, R.id.signButton);
        assertToast("Empty Field");
        type(signIn, R.id.signPassword, "pw");
        click(signIn, R.id.signButton);
        assertToast("Invalid username or password");
        assertEquals("", ((EditText) signIn.findViewById(R.id.signName)).getText().toString());
        offline();
        click(signIn, R.id.signButton);
        assertToast("Internet is not available");
    }

    @Test
    public void eyeShowsAndHidesPassword() {
        Activity signIn = open(new Intent(app, signin.class));
        EditText password = signIn.findViewById(R.id.signPassword);
        click(signIn, R.id.ivHide);
        assertNull(password.getTransformationMethod());
        click(signIn, R.id.ivHide);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void adminRefusesAnotherId() {
        Activity admin = open(new Intent(app, adminlogin.class));
        type(admin, R.id.passfield, "guess");
        click(admin, R.id.logbtn);
        assertToast("Incorrect Admin Id");
    }
}
