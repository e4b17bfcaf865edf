// Stand-in for the card library's card view: shows a card's header and one view per row; a tap on a row
// tells the row's listener. replaceCard(card) replaces the card shown.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * Only the header and list rows are drawn, and every child is rebuilt from scratch on each
 * setCard; the library's view also handles thumbnails, expanding and swipes, which this stub
 * leaves out.
 */
public class CardViewNative extends LinearLayout {
    private Card card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (card.header != null) {
            View header = inflater.inflate(card.header.layout, this, false);
            card.header.setupInnerViewElements(header);
            addView(header);
        }
        if (card instanceof CardWithList) {
            final CardWithList list = (CardWithList) card;
            for (final CardWithList.ListObject row : list.items) {
                View view = list.setupChildView(row, inflater.inflate(list.getChildLayoutId(), this, false));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.getOnItemClickListener() != null) {
                            row.getOnItemClickListener().onItemClick(row);
                        }
                    }
                });
                addView(view);
            }
        }
    }

    public void replaceCard(Card card) {
        setCard(card);
    }
}
