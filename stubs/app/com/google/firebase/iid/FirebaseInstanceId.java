// Stand-in for Firebase's FirebaseInstanceId (Google's push servers can't be had): the token is
// made once per install, at random, and kept in the app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.melnevik.cyriria.MyAppContext;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences sp = MyAppContext.getInstance().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            // A random UUID stands for the token, where Firebase gets one from its servers;
            // onNewToken is never called.
            token = UUID.randomUUID().toString();
            sp.edit().putString("token", token).commit();
        }
        return new Task<InstanceIdResult>(new InstanceIdResult(token), null);
    }
}
