/*
 * Checks the app's launch path under Robolectric. The package's launcher intent must resolve to
 * FirstActivity, and that screen must show a logo drawable and a non-empty slogan. Once the main
 * looper has run for two seconds, the screen must have started LoginActivity and be finishing
 * itself.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroto.iliferobot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    @Test
    public void launcherShowsLogoAndSloganThenSignIn() {
        // The launcher intent comes from the manifest, so this also checks that FirstActivity is
        // the declared entry point before the screen is built from that same intent.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obroto.iliferobot");
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        ImageView logo = activity.findViewById(R.id.iv_launcher);
        TextView slogan = activity.findViewById(R.id.tv_slogan);
        assertNotNull(logo.getDrawable());
        assertTrue(slogan.getText().length() > 0);
        // Robolectric's main looper holds delayed posts until it is advanced, so without this no
        // activity would have been started yet; the handover to sign-in must be due within these
        // two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
