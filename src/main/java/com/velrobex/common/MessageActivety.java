/*
 * Unity activity that sends Google sign-in results on to GoogleLogin and calls q.quit before
 * Unity's own startup.
 */
package com.velrobex.common;

import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.cs.q;
import com.unity3d.player.UnityPlayerActivity;

// 对应原生函数文件
public class MessageActivety extends UnityPlayerActivity {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are handled only by the Unity superclass.
		if(requestCode == GoogleLogin.RESULT_SIGN_IN)
        {
            GoogleLogin.HandleSignInResult(data);
        }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
	     
	        // Runs with this activity before super.onCreate; q.quit's shown body is empty.
	        q.quit(this);
	        super.onCreate(savedInstanceState);
	}
}
