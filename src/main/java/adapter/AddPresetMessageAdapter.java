/*
 * Displays a list of preset message texts in a RecyclerView, inflating each row from the layout
 * resource passed to the constructor. Binding only sets the message text. Each row's edit and
 * delete icons forward clicks, with the row's adapter position, to one listener set through
 * setClickListener. The list is kept by reference, so a caller that edits it must then call the
 * adapter's notify methods before the rows change.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiInterface;

import com.live.lcam.stream.reporterlite.R;

import java.util.ArrayList;

import response.MyPresetMessageResponse;

public class AddPresetMessageAdapter extends RecyclerView.Adapter<AddPresetMessageAdapter.AddPresetMessagesListHolder>
{
    /**
     * Held by reference; getItemCount and binding read it live on every call.
     */
    private ArrayList<MyPresetMessageResponse> dataList;
    private Context mContext;
    private int rowLayout;
    private RecyclerViewClickListener clicklistener;
    ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

    public AddPresetMessageAdapter(ArrayList<MyPresetMessageResponse> dataList, int rowLayout, Context context) {
        this.dataList = dataList;
        mContext = context;
        this.rowLayout = rowLayout;
    }

    @NonNull
    @Override
    public AddPresetMessagesListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(rowLayout, parent, false);
        return new AddPresetMessagesListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final AddPresetMessagesListHolder holder, int position) {
        MyPresetMessageResponse presetMessagesList =  dataList.get(position);

        holder.MyMessages.setText(presetMessagesList.getMsg());

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Both icons share this holder as their click listener, so the receiver tells edit from delete
     * by the clicked view, for example by its id.
     */
    class AddPresetMessagesListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView MyMessages;
        public ImageView EditMsg,DeleteMsg;

        AddPresetMessagesListHolder(final View itemView) {
            super(itemView);
            MyMessages=itemView.findViewById(R.id.MyMessageList);
            EditMsg=itemView.findViewById(R.id.Edit_My_Message);
            DeleteMsg=itemView.findViewById(R.id.Delete_My_Message);

            itemView.setTag(itemView);

            DeleteMsg.setOnClickListener(this);
            EditMsg.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                // getAdapterPosition is passed as-is; it can be RecyclerView.NO_POSITION (-1)
                // while a removal is still waiting for layout.
                clicklistener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Each click reads this field at click time, so it can be set before or after rows are bound;
     * null silences clicks.
     */
    public void setClickListener(RecyclerViewClickListener itemClickListener) {
        this.clicklistener = itemClickListener;
    }

    public interface RecyclerViewClickListener {
        void onItemClick(View view, int position);
    }
}
