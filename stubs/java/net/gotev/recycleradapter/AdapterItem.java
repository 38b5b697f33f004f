package net.gotev.recycleradapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the recycler-adapter library's item: called members only, written from the app's
 * callers (EmptyItem overrides the three abstract members; its holder type is the type argument).
 */
public abstract class AdapterItem<T extends RecyclerView.ViewHolder> {

    protected final Object model;

    public AdapterItem(Object model) {
        this.model = model;
    }

    public abstract String diffingId();

    public abstract int getLayoutId();

    public abstract void bind(boolean payloadsUsed, T holder);
}
