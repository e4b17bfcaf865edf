// Stand-in for the image library's entry point (the served library needs native code that the Android host
// here lacks): newDraweeControllerBuilder() gives a controller builder.
package com.facebook.drawee.backends.pipeline;

public class Fresco {
    /**
     * This works without calling Fresco.initialize first, unlike the library, whose method fails
     * when that call has not run.
     */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
