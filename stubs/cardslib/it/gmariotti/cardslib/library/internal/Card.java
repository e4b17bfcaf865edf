// Stand-in for the card library's card (no registry serves the library): holds the context and header.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    protected Context mContext;
    /**
     * The card library adds a header through addCardHeader; here it is a public field.
     */
    public CardHeader header;

    public Card(Context context) {
        mContext = context;
    }
}
