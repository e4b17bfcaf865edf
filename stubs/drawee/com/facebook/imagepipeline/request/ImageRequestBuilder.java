// Stand-in for the image library's image request builder: an image from a resource id or a URL.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    public Uri uri;
    public int resId;

    /**
     * The library turns the id into a res URI; here uri stays null.
     */
    public static ImageRequestBuilder newBuilderWithResourceId(int resId) {
        ImageRequestBuilder request = new ImageRequestBuilder();
        request.resId = resId;
        return request;
    }

    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        ImageRequestBuilder request = new ImageRequestBuilder();
        request.uri = uri;
        return request;
    }

    public ImageRequestBuilder build() {
        return this;
    }
}
