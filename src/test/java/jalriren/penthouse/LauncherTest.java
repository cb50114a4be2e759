package jalriren.penthouse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jalriren.penthouse.Activities.GlobalInfoActivity;
import jalriren.penthouse.Activities.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallOpensTheWizardIntro() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GlobalInfoActivity.class.getName(), next.getComponent().getClassName());

        GlobalInfoActivity intro = Robolectric.buildActivity(GlobalInfoActivity.class, next).setup().get();
        assertEquals(intro.getString(R.string.title_activity_enter_selection), intro.getTitle().toString());
        assertNotNull(intro.findViewById(R.id.help_view));
    }
}
