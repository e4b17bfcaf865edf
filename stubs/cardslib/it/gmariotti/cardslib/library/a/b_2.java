// Stand-in for the card library's card (no registry serves these names): holds the context and header.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;
    public i header;

    public b_2(Context context) {
        v = context;
    }
}
