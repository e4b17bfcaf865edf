// Stand-in for the image library's controller builder: setImageRequest(request) or setUri(uri) sets what to
// show, build() builds the controller that SimpleDraweeView shows.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder {
    public Uri uri;
    public int resId;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequestBuilder request) {
        uri = request.uri;
        resId = request.resId;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    /**
     * This is ignored here; in the library it turns on retrying a failed load with a tap.
     */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
        return this;
    }

    public PipelineDraweeControllerBuilder setOldController(PipelineDraweeControllerBuilder oldController) {
        return this;
    }

    /**
     * This returns the builder itself, not a new controller as the library does.
     */
    public PipelineDraweeControllerBuilder build() {
        return this;
    }
}
