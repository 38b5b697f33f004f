/*
 * Supplies a RecyclerView adapter row that inflates item_empty and shows in its TextView the
 * string resource given to the constructor. bind reads Holder.textView, so that field must already
 * be set by the view binding when bind runs.
 */
package adapteritems;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.live.lcam.stream.reporterlite.R;

import net.gotev.recycleradapter.AdapterItem;

import view.ButterKnifeViewHolder;

public class EmptyItem extends AdapterItem<EmptyItem.Holder> {

    private int textResId;

    public EmptyItem(int textResId) {
        super(textResId);
        this.textResId = textResId;
    }

    @Override
    public String diffingId() {
        // Every EmptyItem returns this same id, so any two instances share one identity for
        // diffing, whatever their text.
        return EmptyItem.class.getName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_empty;
    }

    @Override
    public void bind(boolean payloadsUsed, Holder holder) {
        Context context = holder.textView.getContext();
        // textResId must be a string resource id; getString throws Resources.NotFoundException for
        // an unknown id.
        holder.textView.setText(context.getString(textResId));
    }


    public static class Holder extends ButterKnifeViewHolder {

        @BindView(R.id.textView)
        TextView textView;

        public Holder(View view) {
            super(view);
        }
    }
}
