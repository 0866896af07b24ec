/*
 * Stand-in for Firebase's token service (served only with AndroidX, which aapt cannot link beside
 * the support library): hands out one random id per install, kept in the app's own settings.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		SharedPreferences store = application().getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
		String token = store.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			store.edit().putString("token", token).commit();
		}
		return token;
	}

	/** The running app, as Firebase finds it: the process's current application. */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no application to keep the id in", e);
		}
	}
}
