// Stand-in for the image library's controller builder: a(request) or a(uri) sets what to show, c() builds the
// controller that SimpleDraweeView shows.
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.imagepipeline.l.b_2;

public class c_2 {
    public Uri uri;
    public int resId;

    public c_2 a(b_2 request) {
        uri = request.uri;
        resId = request.resId;
        return this;
    }

    public c_2 a(Uri uri) {
        this.uri = uri;
        return this;
    }

    public c_2 a(boolean tapToRetry) {
        return this;
    }

    public c_2 a(c_2 oldController) {
        return this;
    }

    public c_2 c() {
        return this;
    }
}
