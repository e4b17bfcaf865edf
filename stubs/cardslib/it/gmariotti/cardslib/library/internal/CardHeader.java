// Stand-in for the card library's card header: a layout and a title; setupInnerViewElements(View) binds the
// inflated layout.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public String mTitle;
    public final int layout;

    /**
     * This stub drops the context; the card library's header keeps it.
     */
    public CardHeader(Context context, int layout) {
        this.layout = layout;
    }

    public void setupInnerViewElements(View view) {
    }
}
