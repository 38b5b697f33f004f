/*
 * Shows preset messages as tappable text rows in a RecyclerView, inflating each row from the
 * layout passed to the constructor. Tapping a row's container reports that view and the row's
 * adapter position to the listener set through setClickListener. The listener can then look up the
 * message in the same list by that position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.live.lcam.stream.reporterlite.R;

import java.util.ArrayList;

import response.PresetMsgResponse;

public class PresetMessagesListAdapter extends RecyclerView.Adapter<PresetMessagesListAdapter.PresetMessagesListHolder>
{
    /**
     * Held by reference; edits by the caller need a notify call before the list on screen changes.
     */
    private ArrayList<PresetMsgResponse> dataList;
    private Context mContext;
    private int rowLayout;
    private RecyclerViewClickListener clicklistener;

    public PresetMessagesListAdapter(ArrayList<PresetMsgResponse> dataList, int rowLayout, Context context) {
        this.dataList = dataList;
        mContext = context;
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public PresetMessagesListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new PresetMessagesListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PresetMessagesListHolder holder, int position) {
        PresetMsgResponse presetMessagesList =  dataList.get(position);

        // Only the text is bound. Listener and views are set once per holder in its constructor,
        // so recycling a row changes nothing else.
        holder.MyMessages.setText(presetMessagesList.getMsg());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class PresetMessagesListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public LinearLayout MyMessage;
        public TextView MyMessages;

        PresetMessagesListHolder(final View itemView) {
            super(itemView);
            MyMessage=itemView.findViewById(R.id.MyMessage);
            MyMessages=itemView.findViewById(R.id.MyMessages);

            itemView.setTag(itemView);
            // Only the LinearLayout container listens, so the view passed to the listener is that
            // container, not the TextView inside it.
            MyMessage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                // The position is passed unchecked and can be NO_POSITION (-1) while a removal is
                // pending.
                clicklistener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setClickListener(PresetMessagesListAdapter.RecyclerViewClickListener itemClickListener) {
        this.clicklistener = itemClickListener;
    }

    public interface RecyclerViewClickListener {
        void onItemClick(View view, int position);
    }
}
