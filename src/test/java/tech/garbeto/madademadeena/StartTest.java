package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private String screenAfterSplash(String savedId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (savedId != null) {
            app.getSharedPreferences("mypref", 0).edit().putString("id", savedId).commit();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertEquals(SplashActivity.class, splash.getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void launcherGoesToSignInWithoutSavedId() throws Exception {
        assertEquals(signin.class.getName(), screenAfterSplash(null));
    }

    @Test
    public void launcherGoesHomeWithSavedId() throws Exception {
        assertEquals(HomeActivity.class.getName(), screenAfterSplash("7"));
    }
}
