// Stand-in for the game's main activity from Firebase's Unity messaging library; empty.
package com.google.firebase;

import android.app.Activity;

/**
 * Empty, unlike Firebase's class, which extends UnityPlayerActivity.
 */
public class MessagingUnityPlayerActivity extends Activity {
}
