/*
 * addTo builds one shared click listener and sets it on each child view whenever the RecyclerView
 * attaches that view. A click looks up the view's adapter position and passes it, with the view,
 * to the listener given to setOnItemClickListener.
 */
package fensatec.myxteam.trelloboard;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports clicks on the rows of a RecyclerView, with the row's adapter position.
 */
public class ItemClickSupport {
    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows moved rows;
                // getChildAdapterPosition gives RecyclerView.NO_POSITION for a view with no bound
                // adapter position.
                onItemClickListener.onItemClicked(ItemClickSupport.this.recyclerView,
                        ItemClickSupport.this.recyclerView.getChildAdapterPosition(v), v);
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Each attach sets the shared listener again, replacing any click listener set on
                // the row view itself.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Each call registers another attach listener, so calling it twice on one RecyclerView adds
     * two.
     */
    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    /**
     * Returns this so the listener can be chained straight after addTo.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
