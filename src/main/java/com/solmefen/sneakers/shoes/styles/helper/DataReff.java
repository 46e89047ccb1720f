/*
 * Holds Firestore references built once when the class loads, plus helpers that locate a user's
 * like, favs and collection subcollections under Users and that pace ads with counters in the
 * my_pref SharedPreferences. The like and favs helpers key the user document by the device's
 * ANDROID_ID when it is available, otherwise by the signed-in Firebase user's uid.
 */
package com.solmefen.sneakers.shoes.styles.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class DataReff {
    /**
     * SharedPreferences file name, also read by TrendFragment for the "ads" flag.
     */
    public static String PREF = "my_pref";
    public static FirebaseFirestore db=FirebaseFirestore.getInstance();
    public static CollectionReference collection = db.collection("collection");
    public static CollectionReference images = db.collection("images");
    public static CollectionReference feedback = db.collection("feedback");
    public static CollectionReference imagestemp=db.collection("imagestemp");
    public static CollectionReference users=db.collection("Users");
    public static CollectionReference admin=db.collection("admin");
    public static CollectionReference config=db.collection("config");
    public static CollectionReference parent=db.collection("parent");
    /**
     * All three keys references are subcollections of the single keys/default document.
     */
    public static CollectionReference keys_hash=db.collection("keys").document("default").collection("hash");
    public static CollectionReference keys_pop=db.collection("keys").document("default").collection("pop");
    public static CollectionReference keys_gender=db.collection("keys").document("default").collection("gender");

    /**
     * Returns Users/{id}/like, with id set to ANDROID_ID when it is non-null and non-empty; the
     * uid fallback needs a signed-in Firebase user.
     */
    public static CollectionReference getuser_like(Context context){
        if(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) != null && !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).isEmpty()) {
            return db.collection("Users").document(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).collection("like");
        }
        else{
            return db.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("like");

        }
    }
    /**
     * Picks the id as getuser_like does, pointing at the favs subcollection instead.
     */
    public static CollectionReference getuser_fav(Context context){
        if(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) != null && !Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).isEmpty()) {
            return db.collection("Users").document(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).collection("favs");
        }
        else{
            return db.collection("Users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection("favs");

        }
    }
    public static CollectionReference getCollection(String uid){
        return db.collection("Users").document(uid).collection("collection");
    }
    /**
     * Increments cf on every call and returns true when the value before incrementing is a
     * multiple of cf_count (default 3): calls one to four see 0, 1, 2, 3 and return true, false,
     * false, true.
     */
    public static boolean showAddFull(Context context){
        int i=context.getSharedPreferences(PREF,Context.MODE_PRIVATE).getInt("cf",0);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("cf",i+1);
        editor.commit();
        return i%context.getSharedPreferences(PREF,Context.MODE_PRIVATE).getInt("cf_count",3)==0;
    }
    /**
     * Same pacing on its own cu counter, divided by the same cf_count setting as showAddFull.
     */
    public static  boolean showAddurl(Context context){
        int i=context.getSharedPreferences(PREF,Context.MODE_PRIVATE).getInt("cu",0);
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit();
        editor.putInt("cu",i+1);
        editor.commit();
        return i%context.getSharedPreferences(PREF,Context.MODE_PRIVATE).getInt("cf_count",3)==0;
    }
}
