// Stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves:
// only the members this app calls. A web page to share; the stand-in shares nothing, so it
// keeps none of it.
package com.umeng.socialize.media;

public class UMWeb {

    public UMWeb(String url) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage thumb) {
    }

    public void setDescription(String description) {
    }
}
