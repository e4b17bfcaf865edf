// Stand-in for the card library's card with a list of rows: w() builds the header a(), runs the setup b()
// and builds the rows c(); each row is inflated from d() and bound by a(row, view).
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public List<c_2> items;

    public a_2(Context context) {
        super(context);
    }

    public void w() {
        header = a();
        b();
        items = c();
    }

    /** Whether the card can be swiped away; the stand-in's cards never are, so nothing is kept. */
    protected void a(boolean swipeable) {
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 row, View view);

    public abstract int d();

    /** A row of the card. */
    public interface c_2 {
        d_2 listener();
    }

    /** Told when a row is tapped. */
    public interface d_2 {
        void a(c_2 row);
    }

    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 listener() {
            return listener;
        }
    }
}
