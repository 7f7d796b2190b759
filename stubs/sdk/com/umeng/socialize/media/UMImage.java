// Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves:
// only the members this app calls. A share thumbnail from a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
