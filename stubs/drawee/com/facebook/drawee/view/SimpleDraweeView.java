// Stand-in for the image library's image view: shows a resource image, or loads a URL's image off the main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private PipelineDraweeControllerBuilder controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineDraweeControllerBuilder getController() {
        return controller;
    }

    /**
     * Unlike the library, nothing is cached here. Each URL starts a new download thread, failures
     * are only logged, and a result is dropped if a newer controller has replaced it.
     */
    public void setController(final PipelineDraweeControllerBuilder controller) {
        this.controller = controller;
        if (controller.uri == null) {
            setImageResource(controller.resId);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(controller.uri.toString()).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    android.util.Log.w("SimpleDraweeView", e);
                }
            }
        }).start();
    }
}
