/*
 * Requests runtime permissions for the Unity activity, asking only for those not yet granted, and
 * only on API 23 or later.
 */
package com.velrobex.common;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class PermisstionUtil 
{
	public static final String TAG = "IFunSDK.Permisstion";
	/**
	 * A ready-made list for RequestPermissions; it is public and non-final, so callers can replace
	 * it.
	 */
	public static String PHONE[] = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_PRECISE_PHONE_STATE,			
	};
	/**
	 * This class never reads the answer sent back under this request code.
	 */
	private static final int REQUEST_PERMISSIONS = 123;
	
	private static boolean checkSDK()
	{
		//android6.0及以上需要动态申请权限
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	public static void RequestPermissions(String perms[])
	{
		// Below API 23, or with an empty array, nothing is requested; a null array throws
		// NullPointerException.
		if(checkSDK() && perms.length > 0)
		{
			String left_perms[] = GetDeniedPermissions(perms);
			if(left_perms.length > 0)
			{
				ActivityCompat.requestPermissions(UnityPlayer.currentActivity, left_perms, REQUEST_PERMISSIONS);
			}
		}
	}
	
	/**
	 * For two permissions where only the first is granted, this returns a one-element array
	 * holding the second.
	 */
	private static String[] GetDeniedPermissions(String perms[])
	{
		List<String> left = new ArrayList<String>();
		for(String one : perms)
		{
			if(CheckPermission(one) != PackageManager.PERMISSION_GRANTED)
			{
				left.add(one);
			}
		}
		
		return left.toArray(new String[left.size()]);
	}
	
	/**
	 * Returns grant states index-aligned with perms.
	 */
	private static int[] GetPermissionsResults(String[] perms)
	{
		int len = perms.length;
		int results[] = new int[len];
		for(int i =0; i < len; ++i)
		{
			results[i] = CheckPermission(perms[i]);
		}
		return results;
	}
	
	public static int CheckPermission(String perm)
	{
		// Checks against this process's own pid and uid, yielding PERMISSION_GRANTED or
		// PERMISSION_DENIED.
		return UnityPlayer.currentActivity.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid());
	}

}
