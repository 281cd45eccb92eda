/*
 * Lets the user pick up to MaxNumber files of one media kind, grouped by folder, with an optional
 * first tile that captures a new file; subclasses supply the media Uri, capture action, extra and
 * result names, and file type. onCreate reads the extras, sets up the file grid and the folder
 * list, and calls loadFiles. loadFiles queries the media library newest first, fills mAll, groups
 * files by folder name and passes the groups to onResult on this activity. onResult rebuilds the
 * folder list with an "all" entry first, auto-selects a just-captured file and shows every file.
 * Grid clicks edit mSelected, which the done button returns.
 */
package com.selrovex.frame.util.filepicker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selrovex.frame.R;
import com.selrovex.frame.util.filepicker.adapter.BaseAdapter;
import com.selrovex.frame.util.filepicker.adapter.FolderListAdapter;
import com.selrovex.frame.util.filepicker.adapter.OnSelectStateListener;
import com.selrovex.frame.util.filepicker.filter.callback.FilterResultCallback;
import com.selrovex.frame.util.filepicker.filter.entity.BaseFile;
import com.selrovex.frame.util.filepicker.filter.entity.Directory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能: 按文件夹列出媒体库中某一类文件，最多选 MaxNumber 个，完成时以 resultKey() 返回所选文件。
 * 可拍摄/录制新文件(IsNeedCamera / IsNeedRecorder)，拍完按 IsTakenAutoSelected 自动选中
 */
public abstract class FilePickerActivity extends Activity implements OnSelectStateListener<BaseFile>,
        FilterResultCallback<BaseFile>, FolderListAdapter.FolderListListener {

    /**
     * Request code for the capture activity, matched in onActivityResult.
     */
    private static final int REQUEST_CAPTURE = 0x101;

    /**
     * Selection cap from the MaxNumber extra, default 9. It is checked on grid clicks and when
     * auto-selecting a captured file.
     */
    private int mMaxNumber;
    /**
     * Read under the subclass's captureExtra name; true adds the capture tile at grid position 0.
     */
    private boolean isNeedCapture;
    private boolean isNeedFolderList;
    private boolean isTakenAutoSelected;
    private final ArrayList<BaseFile> mAll = new ArrayList<>();
    /**
     * The grid adapter's backing list. showFiles refills it in place, so the adapter keeps the
     * same reference.
     */
    private final ArrayList<BaseFile> mShown = new ArrayList<>();
    /**
     * The result list. Entries are matched by path, so a selection survives the new BaseFile
     * objects that each reload creates.
     */
    private final ArrayList<BaseFile> mSelected = new ArrayList<>();
    /**
     * After onResult, index 0 is the synthetic "all" entry and the real folders follow.
     */
    private final ArrayList<Directory> mDirectories = new ArrayList<>();
    private FileAdapter mAdapter;
    private FolderListAdapter mFolderAdapter;
    private RecyclerView mFolderList;
    private TextView tv_folder, tv_done;
    /**
     * Media library row inserted as the output target before a non-audio capture; it is deleted if
     * the capture is cancelled or returns no Uri.
     */
    private Uri mCaptureUri;
    /**
     * Path of the just-captured file. onActivityResult sets it, and the next onResult uses it and
     * then clears it.
     */
    private String mTakenPath;

    /** 媒体库中这一类文件的地址 */
    protected abstract Uri mediaUri();

    /** 拍摄/录制的 Intent action */
    protected abstract String captureAction();

    /** 是否需要拍摄入口的 extra 名 */
    protected abstract String captureExtra();

    protected abstract String resultKey();

    protected abstract String allName();

    protected abstract BaseFile newFile();

    protected abstract boolean showThumbnail();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_file_picker);
        // Extras set by the caller. Without them the picker allows 9 files, shows no capture tile,
        // has no folder switching and auto-selects captured files.
        mMaxNumber = getIntent().getIntExtra("MaxNumber", 9);
        isNeedCapture = getIntent().getBooleanExtra(captureExtra(), false);
        isNeedFolderList = getIntent().getBooleanExtra("isNeedFolderList", false);
        isTakenAutoSelected = getIntent().getBooleanExtra("IsTakenAutoSelected", true);

        tv_folder = findViewById(R.id.tv_folder);
        tv_done = findViewById(R.id.tv_done);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the selected files under the subclass's key. BaseFile must be Parcelable
                // for this extra to compile.
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(resultKey(), mSelected));
                finish();
            }
        });
        RecyclerView fileList = findViewById(R.id.rv_file_pick);
        // Four columns. onCreateViewHolder sets each cell's height to a quarter of the grid width,
        // which keeps cells square.
        fileList.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new FileAdapter(mShown);
        fileList.setAdapter(mAdapter);

        mFolderList = findViewById(R.id.rv_folder_list);
        mFolderList.setLayoutManager(new LinearLayoutManager(this));
        mFolderAdapter = new FolderListAdapter(this, mDirectories);
        mFolderAdapter.setListener(this);
        mFolderList.setAdapter(mFolderAdapter);
        // Without isNeedFolderList the folder label gets no click listener, so the folder list
        // cannot be toggled.
        if (isNeedFolderList) {
            tv_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolderList.setVisibility(mFolderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        // Runs the query on this thread and calls onResult before onCreate returns, so every view
        // above must already be set up.
        loadFiles(this);
    }

    /** 查询媒体库，新文件在前，mAll 为全部文件，回调按所在文件夹分组的结果 */
    private void loadFiles(FilterResultCallback<BaseFile> callback) {
        // LinkedHashMap keeps folders in the order first seen. With the newest-first query, that
        // orders folders by their newest file.
        Map<String, Directory<BaseFile>> map = new LinkedHashMap<>();
        // Cleared so a reload after a capture does not duplicate files.
        mAll.clear();
        Cursor cursor = getContentResolver().query(mediaUri(), new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null) {
                    continue;
                }
                File parent = new File(path).getParentFile();
                // Files are grouped by the folder's name only, so /a/Camera and /b/Camera share
                // one entry. A path with no parent folder goes under "/".
                String folder = parent == null ? "/" : parent.getName();
                BaseFile file = newFile();
                file.setPath(path);
                if (!map.containsKey(folder)) {
                    map.put(folder, new Directory<>(folder));
                }
                map.get(folder).getFiles().add(file);
                mAll.add(file);
            }
            cursor.close();
        }
        // Passes a fresh list of the groups to the callback, which is this activity in both calls
        // here.
        callback.onResult(new ArrayList<>(map.values()));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(List<Directory<BaseFile>> directories) {
        // Rebuilt from scratch on every load, so folders from an earlier query disappear.
        mDirectories.clear();
        // 第一项“全部”不带文件，文件夹列表第一行显示所有文件夹的文件总数
        Directory<BaseFile> all = new Directory<>(allName());
        all.setChecked(1);
        mDirectories.add(all);
        mDirectories.addAll(directories);
        // Runs only after a capture, with auto-select on and room left under the cap. The path
        // lookup finds the new BaseFile in mAll.
        if (mTakenPath != null && isTakenAutoSelected && mSelected.size() < mMaxNumber) {
            for (BaseFile file : mAll) {
                if (mTakenPath.equals(file.getPath())) {
                    mSelected.add(file);
                }
            }
        }
        // Cleared so later reloads do not select the captured file again.
        mTakenPath = null;
        tv_folder.setText(allName());
        // Every load ends on the "all" view, even if a folder was open before the capture.
        showFiles(mAll);
        mFolderAdapter.notifyDataSetChanged();
        updateDone();
    }

    @Override
    public void onFolderListClick(Directory directory) {
        tv_folder.setText(directory.getName());
        // The "all" entry holds no files of its own, so it is recognised by identity with index 0
        // and shows mAll instead.
        showFiles(directory == mDirectories.get(0) ? mAll : directory.getFiles());
        mFolderList.setVisibility(View.GONE);
    }

    private void showFiles(List<BaseFile> files) {
        mShown.clear();
        // Copies into mShown rather than swapping lists, because the adapter holds mShown itself.
        // Later changes to mAll do not reach the grid until the next showFiles.
        mShown.addAll(files);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnSelectStateChanged(boolean state, BaseFile file, int position) {
        // The click handler has already changed mSelected and the check mark, so only the counter
        // needs refreshing.
        updateDone();
    }

    @SuppressLint("SetTextI18n")
    private void updateDone() {
        tv_done.setText("完成(" + mSelected.size() + "/" + mMaxNumber + ")");
    }

    private int indexOfSelected(BaseFile file) {
        for (int i = 0; i < mSelected.size(); i++) {
            // Compared by path because each reload builds new BaseFile objects; -1 means the file
            // is not selected.
            if (mSelected.get(i).getPath().equals(file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void capture() {
        Intent intent = new Intent(captureAction());
        mCaptureUri = null;
        // Sound recorders pick their own output and return its Uri in the result data. Only other
        // media kinds get a pre-inserted row, named by the current time, as their output.
        if (!MediaStore.Audio.Media.RECORD_SOUND_ACTION.equals(captureAction())) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()));
            mCaptureUri = getContentResolver().insert(mediaUri(), values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的拍摄程序", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Prefers the Uri the capture app returns, falling back to the row inserted before
        // starting it.
        Uri uri = data != null && data.getData() != null ? data.getData() : mCaptureUri;
        if (resultCode != RESULT_OK || uri == null) {
            // On cancel, or when there is no Uri, the pre-inserted row is removed so an empty
            // entry does not stay in the library.
            if (mCaptureUri != null) {
                getContentResolver().delete(mCaptureUri, null, null);
            }
            return;
        }
        // Resolves the Uri to a file path through the DATA column. The reload then uses that path
        // in onResult to auto-select the file.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mTakenPath = cursor.getString(0);
            }
            cursor.close();
        }
        loadFiles(this);
    }

    /**
     * Grid adapter over mShown. With the capture tile on, position 0 is the tile and every file
     * sits one place later.
     */
    private class FileAdapter extends BaseAdapter<BaseFile, FileAdapter.Holder> {

        FileAdapter(ArrayList<BaseFile> list) {
            super(FilePickerActivity.this, list);
        }

        /**
         * With the tile on and 5 files, getItemCount is 6 and position 3 binds file index 2.
         */
        private int offset() {
            return isNeedCapture ? 1 : 0;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.vw_layout_item_file_pick, parent, false);
            view.getLayoutParams().height = parent.getMeasuredWidth() / 4;
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            if (position < offset()) {
                // Holders are recycled, so the tile clears any thumbnail and check mark left from
                // a file cell.
                holder.iv_thumbnail.setImageDrawable(null);
                holder.tv_name.setText(R.string.file_pick_capture);
                holder.tv_check.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        capture();
                    }
                });
                return;
            }
            final BaseFile file = mList.get(position - offset());
            // Either mode clears the other mode's view, again because holders are reused.
            if (showThumbnail()) {
                holder.tv_name.setText("");
                Glide.with(mContext).load(file.getPath()).apply(new RequestOptions().centerCrop()).into(holder.iv_thumbnail);
            } else {
                holder.iv_thumbnail.setImageDrawable(null);
                holder.tv_name.setText(new File(file.getPath()).getName());
            }
            holder.tv_check.setVisibility(indexOfSelected(file) >= 0 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = indexOfSelected(file);
                    // A selected file is removed. Otherwise it is added, unless the cap is
                    // reached, in which case a toast shows and nothing changes.
                    if (index >= 0) {
                        mSelected.remove(index);
                    } else if (mSelected.size() >= mMaxNumber) {
                        Toast.makeText(mContext, "最多只能选择" + mMaxNumber + "个", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        mSelected.add(file);
                    }
                    // An index below 0 means the file was just added, so the mark shows.
                    holder.tv_check.setVisibility(index < 0 ? View.VISIBLE : View.GONE);
                    OnSelectStateChanged(index < 0, file, holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size() + offset();
        }

        class Holder extends RecyclerView.ViewHolder {
            ImageView iv_thumbnail;
            TextView tv_name, tv_check;

            Holder(View itemView) {
                super(itemView);
                iv_thumbnail = itemView.findViewById(R.id.iv_thumbnail);
                tv_name = itemView.findViewById(R.id.tv_file_name);
                tv_check = itemView.findViewById(R.id.tv_file_check);
            }
        }
    }
}
