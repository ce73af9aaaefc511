/*
 * Robolectric tests of the gate SplashActivity runs before MainActivity: a privacy dialog, the
 * permission prompt and an age dialog, answered through StartApp's helpers. They check these
 * cases: an adult who agrees reaches MainActivity while the splash finishes, a minor or empty age
 * keeps the splash open, a denied permission still leads to the age question, a channel without
 * the privacy step shows no dialog, and refusing privacy exits the process.
 */
package com.pellavio.leyo;

import static com.pellavio.unity.StartApp.answerAge;
import static com.pellavio.unity.StartApp.answerPermissions;
import static com.pellavio.unity.StartApp.answerPrivacy;
import static com.pellavio.unity.StartApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.leyo.sdk.Contants;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchGateTest {
    /**
     * setup() drives the activity through create, start and resume, so its first prompt is queued
     * before the test answers it.
     */
    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Passes only when the next started activity is MainActivity and the splash has been asked to
     * finish. getNextStartedActivity also takes that intent off Robolectric's queue.
     */
    private static void assertOpensMain(SplashActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appStartInitialisesSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The application's init must be the first QdSdk log line, so the SDK is set up in the
        // Application before any activity runs. The line names the class that made the call.
        assertEquals("init " + MyApplication.class.getName(), ShadowLog.getLogsForTag("QdSdk").get(0).msg);
    }

    @Test
    public void agreeGrantAndAdultOpensMain() {
        SplashActivity splash = launch();
        answerPrivacy(true);
        answerPermissions(splash, true);
        answerAge("20");
        assertOpensMain(splash);
    }

    @Test
    public void minorOrEmptyAgeStaysOnSplash() {
        // With both permissions granted up front, no system prompt appears, so answerAge can
        // follow answerPrivacy directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Both "15" and an empty entry must be refused. Each pass launches a fresh splash.
        for (String age : new String[] {"15", ""}) {
            SplashActivity splash = launch();
            answerPrivacy(true);
            answerAge(age);
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        }
    }

    @Test
    public void deniedPermissionStillAsksAge() {
        SplashActivity splash = launch();
        answerPrivacy(true);
        answerPermissions(splash, false);
        // After the denial the latest dialog holds an EditText, meaning the age question was shown
        // and the gate did not stop at the permission step.
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView() instanceof EditText);
        answerAge("18");
        assertOpensMain(splash);
    }

    @Test
    public void noPrivacyChannelGoesStraightToMain() {
        // CHANNEL is a shared static, so the finally block restores "official" for the tests that
        // follow.
        Contants.CHANNEL = "taptap";
        try {
            SplashActivity splash = launch();
            // Runs posted main-looper work first, so a dialog the splash posted would already
            // exist when the check runs.
            idle();
            assertNull(ShadowDialog.getLatestDialog());
            assertOpensMain(splash);
        } finally {
            Contants.CHANNEL = "official";
        }
    }

    /** Refusing ends the process; the exit is caught here so that the test run goes on. */
    @Test
    public void refuseFinishesAndExits() {
        SplashActivity splash = launch();
        // A SecurityManager whose checkExit throws turns System.exit into an exception this test
        // can catch. checkPermission is left empty so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            answerPrivacy(false);
            fail("the process should have exited");
        } catch (SecurityException e) {
            // The message shows the refusal exits with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Clearing the manager in finally restores normal exits for later tests, even when an
            // assertion fails.
            System.setSecurityManager(null);
        }
        // The exception cut the refusal short at the exit, so finishing must already have happened
        // before System.exit was called.
        assertTrue(splash.isFinishing());
    }
}
