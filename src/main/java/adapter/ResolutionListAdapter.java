/*
 * Shows one image per video resolution option in a RecyclerView, loading each image URL with Glide
 * into the fixed resolution_list row layout. Tapping an image calls onItemClickRes with the row's
 * adapter position. The receiver maps that position back to an entry of the same list.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.live.lcam.stream.reporterlite.R;

import java.util.ArrayList;

import response.VideoResolutionResponse;

public class ResolutionListAdapter extends RecyclerView.Adapter<ResolutionListAdapter.ResolutionListHolder>{

    private ArrayList<VideoResolutionResponse> dataList;
    private RecyclerViewClickListener clicklistener=null;
    private Activity thisActivity;

    public ResolutionListAdapter(ArrayList<VideoResolutionResponse> dataList, Activity thisActivity) {
        this.dataList = dataList;
        this.thisActivity = thisActivity;

    }

    @NonNull
    @Override
    public ResolutionListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.resolution_list, parent, false);
        return new ResolutionListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ResolutionListHolder holder, int position) {
        // Glide.with(Activity) ties the load to that activity's lifecycle, so requests stop when
        // it is destroyed. A recycled row's earlier load into the same ImageView is replaced.
        Glide.with(thisActivity)
                .load(dataList.get(position).getImgLink())
                .into(holder.ResolutionImage);

        // Logs each bound URL to standard output once per bind, so scrolling back and forth
        // repeats lines.
        System.out.println("url====>"+dataList.get(position).getImgLink());
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ResolutionListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView ResolutionImage;

        ResolutionListHolder(final View itemView) {
            super(itemView);
            ResolutionImage=itemView.findViewById(R.id.ResolutionImage);
            ResolutionImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                // The position is passed unchecked and can be NO_POSITION (-1) if the row is being
                // removed.
                clicklistener.onItemClickRes(v, getAdapterPosition());
            }
        }
    }
    /**
     * The setter and callback here are named SetClickListner and onItemClickRes, unlike those of
     * the other adapters. A null listener silences taps.
     */
    public void SetClickListner(RecyclerViewClickListener clickListener) {
        clicklistener=clickListener;
    }

    public interface RecyclerViewClickListener {
        void onItemClickRes(View view,int position);
    }
}
