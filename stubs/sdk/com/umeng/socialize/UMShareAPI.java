// Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves:
// only the members this app calls. No share service runs, so it opens no screens and has no
// results to take back or resources to release.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    /** Results of share screens: the stand-in starts none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
