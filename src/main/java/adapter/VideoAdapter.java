/*
 * Lists local video files by path in a RecyclerView, showing each file's name, last-modified date,
 * duration and a Glide thumbnail. Duration is read on the calling thread during every bind by
 * opening the file with MediaMetadataRetriever, so bind cost follows file access time. Taps on the
 * thumbnail or the options area reach one listener, along with the position and a File built from
 * the path. removeAt drops a path and animates its row out.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.live.lcam.stream.reporterlite.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    /**
     * Public and held by reference, so callers can edit it directly but must then notify the
     * adapter.
     */
    public ArrayList<String> MyfilePaths;
    private Context mContext;
    private RecyclerViewClickListener clicklistener;

    public VideoAdapter(ArrayList<String> filePaths, Context context) {
        MyfilePaths = filePaths;
        mContext = context;
    }

    @Override
    public VideoAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull VideoAdapter.ViewHolder viewHolder, int i) {
        Context context = viewHolder.itemView.getContext();
        File file = new File(MyfilePaths.get(i));
        String filePath = MyfilePaths.get(i);
        // The +1 skips the last '/', so /sdcard/Movies/clip.mp4 shows as clip.mp4.
        String fileName= file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/")+1);
        viewHolder.filePath.setText(fileName);

        // The retriever is opened for each bind and released right after the duration, in
        // milliseconds, is read.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        // Shows minutes, then the leftover seconds, without padding: 125,000 ms gives 2 minutes
        // and 125 - 120 = 5 seconds, shown as 2:5 sec.
        String time = String.format("%d:%d sec",
                //long conversions: milliseconds to minutes and seconds
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );

        Date lastModDate = new Date(file.lastModified());
        // Formats in the device's default time zone; a file whose lastModified is 0 shows the
        // epoch date in that zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = sdf.format(lastModDate);

        viewHolder.fileSize.setText("Date - "+formattedDate+"\nDuration - "+time);
        if (filePath != null) {
            Glide.with(context).load(filePath).into(viewHolder.fileThumbnail);
        } else {
            viewHolder.fileThumbnail.setImageResource(R.drawable.iq_logo);
        }
    }

    @Override
    public int getItemCount() {
        return MyfilePaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView fileThumbnail;
        private TextView filePath;
        private TextView fileSize;
        private RelativeLayout btnViewOption;

        ViewHolder(View itemView) {
            super(itemView);
            fileThumbnail = itemView.findViewById(R.id.file_thumbnail);
            filePath = itemView.findViewById(R.id.file_path);
            fileSize = itemView.findViewById(R.id.file_size);
            btnViewOption = itemView.findViewById(R.id.textViewOptions);

            fileThumbnail.setOnClickListener(this);
            btnViewOption.setOnClickListener(this);
            itemView.setTag(itemView);
        }

        @Override
        public void onClick(View v) {
            if (clicklistener != null) {
                // The File is built from the path at the same position the listener receives, so
                // both describe the tapped row.
                clicklistener.onItemClick(v, getAdapterPosition(),new File(MyfilePaths.get(getAdapterPosition())));
            }
        }
    }

    public void setClickListener(RecyclerViewClickListener itemClickListener) {
        clicklistener = itemClickListener;
    }

    /**
     * Removes the path, schedules the removal animation, then rebinds rows from position onward so
     * they show the shifted paths.
     */
    public void removeAt(int position) {
        MyfilePaths.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, MyfilePaths.size());
    }

    public interface RecyclerViewClickListener {
        void onItemClick(View view, int position,File file);
    }
}
