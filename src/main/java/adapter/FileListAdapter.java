/*
 * Lists files in a RecyclerView, showing each file's name, size in KB, a Glide thumbnail and an
 * upload progress bar. Rows are bound from FilesClass entries. The caller pushes progress by
 * passing an updated entry and its position to updateProgress, which replaces the entry and
 * rebinds that row. The edit icon is hidden, so only the remove icon normally reaches the click
 * listener, and removeAt drops an entry and animates its row out. The list sits in a static field
 * shared by every instance.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.live.lcam.stream.reporterlite.R;

import helper.FilesClass;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    /**
     * Static, so each new FileListAdapter replaces this list for all instances, and other classes
     * can read it without holding an adapter.
     */
    public static ArrayList<FilesClass> MyfilePaths;
    private Context mContext;
    private RecyclerViewClickListener clicklistener;
    private int rowLayout;
    private String ProgPos;

    private int Progress;


    public FileListAdapter(ArrayList<FilesClass> filePaths, int layout, Context context) {
        MyfilePaths = filePaths;
        mContext = context;
        rowLayout = layout;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Context context = viewHolder.itemView.getContext();
        File file = new File(MyfilePaths.get(i).getFileName());
        String filePath = MyfilePaths.get(i).getFileName();
        // Keeps the leading slash because the substring starts at the last '/', so
        // /sdcard/DCIM/a.mp4 shows as /a.mp4.
        String fileName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"));

        viewHolder.filePath.setText(fileName);
        // Integer division rounds down: a 1,500-byte file shows 1 KB, and a missing file, whose
        // length is 0, shows 0 KB.
        long sizeInKB = file.length() / 1024;
        viewHolder.fileSize.setText("Size :- " + sizeInKB + " KB");
        if (filePath != null) {
            Glide.with(context).load(filePath).into(viewHolder.fileThumbnail);
        } else {
            viewHolder.fileThumbnail.setImageResource(R.drawable.iq_logo);
        }

        FilesClass filesClass = MyfilePaths.get(i);
        // getPercentage must be non-null. A value that rounds to 0 shows as a fresh row (empty bar,
        // no text), so a recycled row keeps nothing of its earlier file; 42.6 shows as 43%.
        int progress = Math.round(filesClass.getPercentage().floatValue());
        if (progress > 0){
            // An indeterminate bar does not display setProgress values, so it is switched to
            // determinate before the value is set.
            if (viewHolder.uploadProgs.isIndeterminate()){
                viewHolder.uploadProgs.setIndeterminate(false);
            }
            viewHolder.uploadProgs.setProgress(progress);
            viewHolder.uploadPrtg.setText(Math.round(filesClass.getPercentage().floatValue()) + "%");
        } else {
            viewHolder.uploadProgs.setProgress(0);
            viewHolder.uploadPrtg.setText("");
        }

    }

    /**
     * Replaces the entry at position and rebinds only that row, so onBindViewHolder reads the new
     * percentage. The position must be within 0..size-1, or set throws.
     */
    public void updateProgress(FilesClass filesClass, int position){
        MyfilePaths.set(position, filesClass);
        notifyItemChanged(position);
    }


    @Override
    public int getItemCount() {
        return MyfilePaths.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView fileThumbnail,fileEdit,fileRemove;
        private TextView filePath,uploadPrtg;
        private TextView fileSize;
        public ProgressBar uploadProgs;
        ViewHolder(View itemView) {
            super(itemView);
            fileThumbnail = itemView.findViewById(R.id.file_thumbnail);
            filePath = itemView.findViewById(R.id.file_path);
            fileSize = itemView.findViewById(R.id.file_size);
            fileEdit=itemView.findViewById(R.id.editMyvid);
            fileRemove=itemView.findViewById(R.id.removeMyFile);
            uploadProgs=itemView.findViewById(R.id.progressBar);
            uploadProgs.setMax(100);
            uploadProgs.setProgress(0);
            uploadPrtg = itemView.findViewById(R.id.txtPercentage);
            fileEdit.setVisibility(View.GONE);
            itemView.setTag(itemView);
            fileEdit.setOnClickListener(this);
            fileRemove.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position goes out unchecked and may be NO_POSITION (-1) if the row was just
            // removed.
            if (clicklistener != null) {
                clicklistener.onItemClick(v, getAdapterPosition());
            }
        }


    }

    public void setClickListener(RecyclerViewClickListener itemClickListener) {
        clicklistener = itemClickListener;
    }

    /**
     * After the removal animation is scheduled, rows from position onward are rebound so their
     * holders show the shifted entries. An out-of-range position throws before either notify call
     * runs.
     */
    public void removeAt(int position) {
        MyfilePaths.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, MyfilePaths.size());
    }

    public interface RecyclerViewClickListener {
        void onItemClick(View view, int position);
    }
}
