package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Spinner;

import org.junit.Test;

/** The first count after signing in, and adding counts from the dashboard. */
public class CountTest extends AppTest {

    private Activity addCount(String day, String month) {
        return open(new Intent(app, AddCountActivity.class)
                .putExtra("dailyCount", day).putExtra("monthlyCount", month).putExtra("yearlyCount", month));
    }

    /** Adds a first swalath of the count for the spinner's entry at the index and returns the type posted. */
    private int firstSwalath(String count, int days) {
        Activity screen = addCount("0", "0");
        type(screen, R.id.sCount, count);
        ((Spinner) screen.findViewById(R.id.nDays)).setSelection(days);
        click(screen, R.id.sAdd);
        assertToast("Successfully added");
        return counter.counts.get(counter.counts.size() - 1).type;
    }

    private static int colour(Activity screen, int id) {
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void addCountFromHomeShowsNewTotals() throws Exception {
        signedInUser("bilal", 0);
        Activity home = home();
        click(home, R.id.fab);
        Activity add = next();
        click(add, R.id.nariyathImage);
        assertEquals(ImageActivity.class.getName(), nextStarted());
        type(add, R.id.sCount, "700");
        click(add, R.id.sAdd);
        assertToast("Successfully added");
        home = next();
        assertText("700", home, R.id.userdaycount);
        assertText("700", home, R.id.usermonthcount);
        assertEquals(1, counter.counts.get(0).type);
    }

    @Test
    public void firstSwalathTypeFollowsTheDays() throws Exception {
        signedInUser("sara", 0);
        assertEquals(3, firstSwalath("40000", 4));
        assertEquals(4, firstSwalath("2400000", 30));
    }

    @Test
    public void firstSwalathRefusedPastItsLimits() throws Exception {
        signedInUser("umar", 0);
        String[][] refused = {
                {"0", "0", "", "0", "No Count Added"},
                {"0", "0", "8001", "0", "Invalid count entry"},
                {"0", "0", "200001", "29", "Invalid count entry"},
                {"0", "199000", "1001", "0", "Invalid count entry"},
                {"0", "0", "2400001", "30", "Invalid count entry"},
                {"5", "0", "10", "0", "This value can only be added once in a day"},
                {"0", "200000", "10", "0", "Monthly limit over, Please add second swalath"}};
        for (String[] entry : refused) {
            Activity screen = addCount(entry[0], entry[1]);
            type(screen, R.id.sCount, entry[2]);
            ((Spinner) screen.findViewById(R.id.nDays)).setSelection(Integer.parseInt(entry[3]));
            click(screen, R.id.sAdd);
            assertToast(entry[4]);
        }
        assertTrue(counter.counts.isEmpty());
    }

    @Test
    public void secondSwalathWaitsForTheMonthlyTargetAndOtherSwalathIsFree() throws Exception {
        signedInUser("yusuf", 0);
        Activity screen = addCount("0", "199999");
        int back = app.getResources().getColor(R.color.back);
        assertEquals(back, colour(screen, R.id.nAdd));
        assertTrue(back != colour(screen, R.id.sAdd));
        type(screen, R.id.nSwalath, "50");
        click(screen, R.id.nAdd);
        assertToast("Cannot add Value");
        click(screen, R.id.oAdd);
        assertToast("Empty field");
        type(screen, R.id.oSwalath, "30");
        click(screen, R.id.oAdd);
        assertToast("Successfully added");
        assertEquals(5, counter.counts.get(0).type);

        screen = addCount("10", "200000");
        assertEquals(back, colour(screen, R.id.sAdd));
        assertTrue(back != colour(screen, R.id.nAdd));
        click(screen, R.id.nAdd);
        assertToast("Empty field");
        type(screen, R.id.nSwalath, "50");
        click(screen, R.id.nAdd);
        assertToast("Successfully added");
        assertEquals(2, counter.counts.get(1).type);
    }

    @Test
    public void firstCountRefusesEmptyAndOverLimitSkipsGoesUpAndTellsAServerError() throws Exception {
        signedInUser("maryam", 0);
        Activity first = open(new Intent(app, NewCountAddActivity.class));
        click(first, R.id.btn_count);
        assertToast("No Count Added");
        type(first, R.id.edt_count, "2400001");
        click(first, R.id.btn_count);
        assertToast("Invalid count entry");
        assertTrue(counter.counts.isEmpty());
        shadowOf(first).clickMenuItem(R.id.action_skip);
        assertEquals(HomeActivity.class.getName(), nextStarted());
        first = open(new Intent(app, NewCountAddActivity.class));
        shadowOf(first).clickMenuItem(android.R.id.home);
        assertTrue(first.isFinishing());
        first = open(new Intent(app, NewCountAddActivity.class));
        counter.server.stop(0);
        type(first, R.id.edt_count, "100");
        click(first, R.id.btn_count);
        assertToast("Server Error");
    }
}
