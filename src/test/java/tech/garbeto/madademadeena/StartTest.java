package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTest {

    private String screenAfterSplash() {
        assertEquals(SplashActivity.class, launch().getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted();
    }

    @Test
    public void launcherGoesToSignInWithoutSavedId() {
        assertEquals(signin.class.getName(), screenAfterSplash());
    }

    @Test
    public void launcherGoesHomeWithSavedId() {
        app.getSharedPreferences("mypref", 0).edit().putString("id", "7").commit();
        assertEquals(HomeActivity.class.getName(), screenAfterSplash());
    }
}
