/*
 * Drives the plug-in once, end to end, under Robolectric, printing each result instead of
 * asserting it. It launches the package's launcher activity, reads region, language and UID
 * through ClientHelper, and asks for phone permissions. It then runs a chooser sign-in with a
 * faked account and a logout. Everything sent toward Unity is read back from the Android log,
 * where the stub UnityPlayer writes it.
 */
package com.velrobex.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** Plays the game scripts' part: run with mvn -q test -Dtest=GameExample */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void play() throws Exception {
        // Android starts the manifest's launcher activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velrobex.ZombinationArcadeSurvival");
        Robolectric.buildActivity(MessageActivety.class, launch).setup();
        // ClientHelper and GoogleLogin below take no activity argument; PluginTest asserts that
        // this activity, set up above, is the one they act on.
        Activity game = UnityPlayer.currentActivity;
        System.out.println("currentActivity: " + game.getClass().getName());
        System.out.println("region: " + ClientHelper.getRegionCode() + ", language: " + ClientHelper.getLanguage());
        ClientHelper.RequestPermisstion();
        System.out.println("permissions asked: " + String.join(", ", shadowOf(game).getLastRequestedPermission().requestedPermissions));
        // The second call prints the first id again, since PluginTest expects the first id passed
        // in to be stored and kept.
        System.out.println("uid: " + ClientHelper.GetUID("player-42") + ", then " + ClientHelper.GetUID("other"));

        GoogleLogin.Login(true, "example-client.apps.googleusercontent.com");
        IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        System.out.println("sign-in intent started, request code " + request.requestCode);
        // Google's account chooser answers with the account the player picked.
        GoogleSignInAccount picked = GoogleSignInAccount.zaa("1089", "id-token-xyz", "player@example.com", "Player", "Player", "One",
                null, System.currentTimeMillis() / 1000 + 3600, "obf", Collections.singleton(new Scope("email")));
        // receiveResult hands the faked account to the activity's onActivityResult under the
        // chooser's request code, as if the player had picked it.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", picked));

        GoogleLogin.Logout();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IFunSDK.GoogleLogin")) {
            System.out.println("GoogleLogin log: " + item.msg);
        }
        // Each UnitySendMessage call shows up here, so this lists what the game would have
        // received, including the sign-in result.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity <- " + item.msg);
        }
    }
}
