/*
 * Robolectric tests of the plug-in's Unity-facing calls, each starting from a fresh launch of the
 * manifest's launcher activity. Results meant for the game are read back from the Android log,
 * where the stub UnityPlayer writes them under the tag Unity; unityMessages strips their shared
 * prefix so whole message sequences can be compared. Sign-in state is reset in setUp and filled by
 * cacheAccount through zbn, using options matching GoogleLogin's. Work that finishes
 * asynchronously is waited on with idleUntil, which idles the main looper.
 */
package com.velrobex.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    static final String CLIENT = "client-1.apps.googleusercontent.com";
    static final String PHONE = "android.permission.READ_PHONE_STATE";
    static final String PRECISE = "android.permission.READ_PRECISE_PHONE_STATE";
    /**
     * Expected sequence for a successful sign-in with account(): begin marker, event name, success
     * flag, the account's id, id token and email, then the end marker.
     */
    static final List<String> SIGNED_IN = Arrays.asList("event_begin", "Google Login", "true", "id-7", "token-7", "ann@example.com", "event_finish");

    Activity activity;

    /** Android starts the manifest's launcher activity. */
    static Activity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launch intent really names MessageActivety, so the activity built below
        // is the one Android would start.
        assertEquals(MessageActivety.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivety.class, launch).setup().get();
    }

    static GoogleSignInAccount account() {
        // Expiry is one hour ahead in epoch seconds, and the scopes are copied from options() so
        // the account matches what GoogleLogin requests.
        return GoogleSignInAccount.zaa("id-7", "token-7", "ann@example.com", "Ann", "Ann", "Lee", null,
                System.currentTimeMillis() / 1000 + 3600, "obf-7", new HashSet<>(options().getScopes()));
    }

    /** The options GoogleLogin asks for, with the same client id. */
    static GoogleSignInOptions options() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().requestIdToken(CLIENT).requestId().build();
    }

    static List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // A message under the tag with any other prefix fails the test instead of being
            // skipped.
            assertTrue(item.msg.startsWith("/IFunSDK.OnIFunEventHandler: "));
            out.add(item.msg.substring("/IFunSDK.OnIFunEventHandler: ".length()));
        }
        return out;
    }

    /** Play services' listeners run on the main looper once it is idled. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of idling plus a 20 ms sleep, about two seconds, since the work may
        // finish on another thread before it posts to the looper; the assert below fails the test
        // if done never turns true.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() {
        // Runs before the activity starts so no sign-in state from an earlier test can change
        // which path Login takes.
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        activity = start();
    }

    void cacheAccount() {
        zbn.zbc(activity).zbe(options(), account());
    }

    @Test
    public void startMakesTheActivityUnitysCurrent() {
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void chooserSignInReportsEachResult() {
        GoogleLogin.Login(true, CLIENT);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Results come back under this request code, which onActivityResult uses to pick out
        // sign-in results.
        assertEquals(GoogleLogin.RESULT_SIGN_IN, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account()));
        assertEquals(SIGNED_IN, unityMessages());

        // Cleared between cases so each assertion sees only the messages from its own result.
        ShadowLog.clear();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertEquals(Arrays.asList("event_begin", "Google Login", "false", "12501", "Sign in action cancelled", "event_finish"), unityMessages());

        ShadowLog.clear();
        // With no data intent the result still reports failure, with code 8; only the first four
        // messages are pinned.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("event_begin", "Google Login", "false", "8"), unityMessages().subList(0, 4));

        ShadowLog.clear();
        ((MessageActivety) activity).onActivityResult(GoogleLogin.RESULT_SIGN_IN + 1, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account()));
        assertEquals(0, unityMessages().size());
    }

    @Test
    public void chooserSignInWithCachedAccountSignsOutThenStarts() throws Exception {
        cacheAccount();
        GoogleLogin.Login(true, CLIENT);
        // With an account cached, the chooser starts only after a sign-out finishes
        // asynchronously, hence the wait.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(GoogleLogin.RESULT_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The sign-out before the chooser has removed the cached account.
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
    }

    @Test
    public void silentSignInUsesTheCachedSession() throws Exception {
        cacheAccount();
        GoogleLogin.Login(false, CLIENT);
        // Silent sign-in reports with the same sequence as the chooser, and the next assert shows
        // no activity was started for it.
        idleUntil(() -> unityMessages().size() == SIGNED_IN.size());
        assertEquals(SIGNED_IN, unityMessages());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void silentSignInWithoutSessionFallsBackToChooser() throws Exception {
        GoogleLogin.Login(false, CLIENT);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(GoogleLogin.RESULT_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The fallback itself sends nothing to Unity; only the chooser's later result would.
        assertEquals(0, unityMessages().size());
    }

    @Test
    public void logoutForgetsTheAccount() throws Exception {
        GoogleLogin.Login(true, CLIENT);
        cacheAccount();
        GoogleLogin.Logout();
        idleUntil(() -> GoogleSignIn.getLastSignedInAccount(activity) == null);
        // A second Logout with nothing signed in must neither fail nor message Unity.
        GoogleLogin.Logout();
        assertEquals(0, unityMessages().size());
    }

    @Test
    public void dispatchSendsEachMessageBetweenMarkers() {
        // Each Dispatch gets its own begin/finish pair with the event name first and its arguments
        // in order; a call with no arguments still gets both markers.
        EventCenter.Dispatch("Pay", "a", "b");
        EventCenter.Dispatch("Ping");
        assertEquals(Arrays.asList("event_begin", "Pay", "a", "b", "event_finish", "event_begin", "Ping", "event_finish"), unityMessages());
    }

    @Test
    public void regionAndLanguageFollowTheLocale() {
        // Region is the locale's country; language is the bare code for CANADA_FRENCH but zh-TW
        // for TAIWAN, as the two cases show.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("CA", ClientHelper.getRegionCode());
        assertEquals("fr", ClientHelper.getLanguage());
        Locale.setDefault(Locale.TAIWAN);
        assertEquals("TW", ClientHelper.getRegionCode());
        assertEquals("zh-TW", ClientHelper.getLanguage());
    }

    @Test
    public void phoneStateAsksOnlyForWhatIsMissing() {
        ClientHelper.RequestPermisstion();
        // Nothing is granted yet, so both phone-state permissions are requested, in this order.
        assertArrayEquals(new String[] {PHONE, PRECISE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        // A new activity is started after each grant, and the request is then read from it.
        activity = start();
        ClientHelper.RequestPermisstion();
        assertArrayEquals(new String[] {PRECISE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PRECISE);
        activity = start();
        ClientHelper.RequestPermisstion();
        // Once both are granted, neither call requests anything, and an empty list makes no
        // request either.
        PermisstionUtil.RequestPermissions(new String[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void uidIsStoredOnceAndRestored() throws Exception {
        File ext = new File(activity.getExternalFilesDir(""), "com.velrobex.sdk.uid");
        File in = new File(activity.getFilesDir(), "com.velrobex.sdk.uid");
        // The first id passed in is stored and returned; later arguments are ignored.
        assertEquals("u-1", ClientHelper.GetUID("u-1"));
        assertEquals("u-1", ClientHelper.GetUID("u-2"));

        // Deleting one copy keeps the id: it is read from the other, and the next two asserts show
        // the deleted copy written back.
        assertTrue(ext.delete());
        assertEquals("u-1", ClientHelper.GetUID("u-3"));
        assertEquals("u-1", new String(Files.readAllBytes(ext.toPath()), "UTF-8"));

        assertTrue(in.delete());
        assertEquals("u-1", ClientHelper.GetUID("u-4"));
        assertEquals("u-1", new String(Files.readAllBytes(in.toPath()), "UTF-8"));
    }
}
