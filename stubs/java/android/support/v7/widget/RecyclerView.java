// Stand-in for the support library's RecyclerView: a ScrollView holding one vertical
// LinearLayout with a row for every adapter item (no recycling).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout rowContainer;
    private a_2<?> rowAdapter;

    public RecyclerView(Context context) {
        super(context);
        rowContainer = createRowContainer(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowContainer = createRowContainer(context);
    }

    private LinearLayout createRowContainer(Context context) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return rows;
    }

    // The rows always lie in one vertical list, without decorations or animations, so these
    // settings change nothing.
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LinearLayoutManager manager) {
    }

    public void a(am decoration) {
    }

    public void setItemAnimator(al animator) {
    }

    public void setAdapter(a_2<?> adapter) {
        if (rowAdapter != null) {
            rowAdapter.attachedView = null;
            rowAdapter.boundHolders.clear();
        }
        rowContainer.removeAllViews();
        rowAdapter = adapter;
        if (adapter != null) {
            adapter.attachedView = this;
            adapter.rebuildRows();
        }
    }

    /**
     * Adapter: every notify call makes the attached view show the current rows.
     */
    public abstract static class a_2<VH extends x> {

        private RecyclerView attachedView;
        private final List<VH> boundHolders = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            rebuildRows();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            rebuildRows();
        }

        public final void notifyItemChanged(int position) {
            if (attachedView == null) {
                return;
            }
            if (boundHolders.size() == getItemCount() && position >= 0 && position < boundHolders.size()) {
                onBindViewHolder(boundHolders.get(position), position);
            } else {
                rebuildRows();
            }
        }

        private void rebuildRows() {
            if (attachedView == null) {
                return;
            }
            LinearLayout rows = attachedView.rowContainer;
            rows.removeAllViews();
            boundHolders.clear();
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                VH holder = onCreateViewHolder(rows, getItemViewType(i));
                onBindViewHolder(holder, i);
                boundHolders.add(holder);
                rows.addView(holder.itemView);
            }
        }
    }

    /**
     * ViewHolder: the row view.
     */
    public abstract static class x {

        public final View itemView;

        public x(View itemView) {
            this.itemView = itemView;
        }
    }
}
