// Stand-in for the card library's card with a list of rows: init() builds the header initCardHeader(), runs
// the setup initCard() and builds the rows initChildren(); each row is inflated from getChildLayoutId() and
// bound by setupChildView(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    public List<ListObject> items;

    public CardWithList(Context context) {
        super(context);
    }

    public void init() {
        header = initCardHeader();
        initCard();
        items = initChildren();
    }

    /** Whether the card can be swiped away; the stand-in's cards never are, so nothing is kept. */
    protected void setSwipeable(boolean swipeable) {
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    public abstract View setupChildView(ListObject row, View view);

    public abstract int getChildLayoutId();

    /** A row of the card. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Told when a row is tapped. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * This stub ignores the card; the card library's row keeps it as its parent card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
