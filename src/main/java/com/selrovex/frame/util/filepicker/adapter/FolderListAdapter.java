/*
 * Adapter that lists media folders in a RecyclerView, each row showing a cover from the folder's
 * first file, the folder name with a file count, and a check mark on the selected folder.
 * Selection is held in each Directory's checked field, not in the adapter. A click reports the
 * folder to the registered listener, marks only that folder as checked and redraws every row. Rows
 * read the inherited mList and mContext, so the list must be in place before binding.
 */
package com.selrovex.frame.util.filepicker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.filter.entity.Directory;
import com.selrovex.frame.util.filepicker.filter.entity.ImageFile;

import java.util.ArrayList;

/**
 * 功能:文件夹列表适配器
 */

public class FolderListAdapter extends BaseAdapter<Directory, FolderListAdapter.FolderListViewHolder> {

    private FolderListListener mListener;

    public FolderListAdapter(Context ctx, ArrayList<Directory> list) {
        super(ctx, list);
    }

    @Override
    public FolderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so that the RecyclerView adds the row to parent itself.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.vw_layout_item_folder_list, parent, false);
        return new FolderListViewHolder(itemView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(final FolderListViewHolder holder, int position) {
        // With no files, the cover view is left as the holder's previous binding set it.
        if (mList.get(position).getFiles().size() > 0) {
            // Only an ImageFile first entry gets a cover, loaded from its path with center crop
            // and a cross-fade; any other file type hides the cover.
            if (mList.get(position).getFiles().get(0) instanceof ImageFile) {
                holder.mIvPic.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                Glide.with(mContext).load(((ImageFile) mList.get(position).getFiles().get(0)).getPath())
                        .apply(options.centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade()).into(holder.mIvPic);
            } else {
                holder.mIvPic.setVisibility(View.GONE);
            }
        }
        if (mList.get(position).getChecked() == 1) {
            holder.mIvCheckPic.setVisibility(View.VISIBLE);
        } else {
            holder.mIvCheckPic.setVisibility(View.GONE);
        }
        // Row 0 shows the total across all folders, itself included: for folders holding 5, 3 and
        // 2 files it reads name(10), while other rows show only their own count.
        if (position == 0) {
            int num = 0;
            for (Directory directory : mList) {
                num += directory.getFiles().size();
            }
            holder.mTvTitle.setText(mList.get(position).getName() + "(" + num + ")");
        } else {
            holder.mTvTitle.setText(mList.get(position).getName() + "(" + mList.get(position).getFiles().size() + ")");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener sees the directory before the check flags change. Then every folder
                // is cleared, only the clicked one is set to 1, and notifyDataSetChanged rebinds
                // all rows so the old check mark disappears.
                if (mListener != null) {
                    // getAdapterPosition is read at click time, so the folder matches the holder's
                    // current position rather than the one it was bound with.
                    mListener.onFolderListClick(mList.get(holder.getAdapterPosition()));
                }
                for (Directory directory : mList) {
                    directory.setChecked(0);
                }
                mList.get(holder.getAdapterPosition()).setChecked(1);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class FolderListViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvPic;
        private TextView  mTvTitle;
        private ImageView mIvCheckPic;

        public FolderListViewHolder(View itemView) {
            super(itemView);
            mIvPic = itemView.findViewById(R.id.iv_folder_pic);
            mTvTitle = itemView.findViewById(R.id.tv_folder_title);
            mIvCheckPic = itemView.findViewById(R.id.iv_folder_checkPic);
        }
    }

    public void setListener(FolderListListener listener) {
        mListener = listener;
    }

    public interface FolderListListener {
        void onFolderListClick(Directory directory);
    }
}
