/*
 * Runs Google sign-in for the Unity activity and reports every outcome through
 * EventCenter.LOGIN_SYSTEM. Login stores the client id that GetClient reads. It then either tries
 * a silent sign-in and falls back to the interactive flow, or signs out any cached account and
 * launches the sign-in intent under RESULT_SIGN_IN. The hosting activity must pass that result to
 * HandleSignInResult, which dispatches "true" with id, id token and email, or "false" with a code
 * and message.
 */
package com.velrobex.common;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

public class GoogleLogin 
{
	private static String TAG = "IFunSDK.GoogleLogin";
	/**
	 * Login sets this before any client is built, and the silent-login fallback passes it back in,
	 * so Login must run before GetClient is used.
	 */
	private static String __client_id;
	
	/**
	 * MessageActivety matches this request code in onActivityResult so that only sign-in results
	 * reach HandleSignInResult.
	 */
	public static final int RESULT_SIGN_IN = 1000;
	
	/**
	 * Builds a fresh client on each call from the current activity and the stored client id,
	 * asking for email, id token and account id.
	 */
	private static GoogleSignInClient GetClient()
	{
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestEmail()
        .requestIdToken(__client_id)
        .requestId()
        .build();
	
		return GoogleSignIn.getClient(UnityPlayer.currentActivity, gso);
	}
	
	public static void Login(boolean login_ui, String clientid)
	{
		__client_id= clientid;
		if(login_ui)
		{	
			// When UI is forced, a cached account is signed out first so the picker appears
			// instead of reusing it; the intent starts only inside the completion callback, after
			// signOut has finished.
			if(GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity) != null)
			{
				GetClient().signOut().addOnCompleteListener(
						new OnCompleteListener<Void>(){
							@Override
							public void onComplete(Task<Void> task) {
								Log.d(TAG, "Sign in.");
								Intent signInIntent = GetClient().getSignInIntent();
								UnityPlayer.currentActivity.startActivityForResult(signInIntent, RESULT_SIGN_IN);
							}
						});
			}
			else
			{
				Log.d(TAG, "Sign in.");
				Intent signInIntent = GetClient().getSignInIntent();
				UnityPlayer.currentActivity.startActivityForResult(signInIntent, RESULT_SIGN_IN);
			}
		}
		else
		{
			//不强制登陆的情况下，看看是否已经有缓存
			Log.d(TAG, "Sign in.");
			GetClient().silentSignIn().addOnCompleteListener(
					new OnCompleteListener<GoogleSignInAccount>() {
						@Override
						public void onComplete(Task<GoogleSignInAccount> task) {
							// A failed silent sign-in re-enters Login with true, which shows the
							// picker; this cannot loop because the true branch never tries silent
							// sign-in.
							if (task.isSuccessful()) 
							{
								GoogleSignInAccount account = task.getResult();
								if(account != null)
								{
									Log.i(TAG, "Login success.");
									// Success sends four values ("true", id, id token, email),
									// while failures send three ("false", a code string, a
									// message).
									EventCenter.Dispatch(EventCenter.LOGIN_SYSTEM, "true", account.getId(), account.getIdToken(), account.getEmail());
								}
								else
									{
										Log.i(TAG, "Login done but account is null.");
										EventCenter.Dispatch(EventCenter.LOGIN_SYSTEM, "false", "0", "Account is null");
									}
							}
							else
							{
									Log.i(TAG, "No cache and force login.");
									GoogleLogin.Login(true, __client_id);
							}
						}							
					});
		}
	}
	
	public static void Logout()
	{
		// Signs out only when an account is cached; the result is only logged and no event is
		// dispatched either way.
		if(GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity) != null)
		{
			GetClient().signOut()
			.addOnCompleteListener(
				new OnCompleteListener<Void>(){
					@Override
					public void onComplete(Task<Void> task) {
						Log.i(TAG, "logout done.");
					}
					
				});
		}
		else
		{
			Log.i(TAG, "Not login yet.");
		}
	}
	
	public static void HandleSignInResult(Intent data)
	{
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		// A null task dispatches nothing, so the caller gets no event for this result.
		if(task != null)
		{
			try
			{
			    // getResult rethrows a sign-in failure as ApiException, and its status code goes
			    // out as a decimal string with its readable name.
			    GoogleSignInAccount account = task.getResult(ApiException.class);
			    if(account != null)
			    {
				    Log.i(TAG, "result:" + account.getId());														
				    EventCenter.Dispatch(EventCenter.LOGIN_SYSTEM, "true", account.getId(), account.getIdToken(), account.getEmail());
			    }
			    else
			    {
			    	Log.i(TAG, "Login done but account is null.");														
			    	EventCenter.Dispatch(EventCenter.LOGIN_SYSTEM, "false", "0", "Account is null");
			    }
			}
			catch (ApiException apiException) 
			{
				Log.i(TAG, "error: code = " + apiException.getStatusCode() + ", " + GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
				EventCenter.Dispatch(EventCenter.LOGIN_SYSTEM, "false", String.valueOf(apiException.getStatusCode()), GoogleSignInStatusCodes.getStatusCodeString(apiException.getStatusCode()));
			}
		}
	}
}
