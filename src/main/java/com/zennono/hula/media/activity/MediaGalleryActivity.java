package com.zennono.hula.media.activity;

import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.NavValues;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.utils.TimeUtils;
import com.zennono.hula.media.R;
import com.zennono.hula.media.data.MediaData;
import com.zennono.hula.media.data.MediaDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* 相册选择界面: the device's pictures and videos, by folder; returns "selected_list" and "artwork" */
public class MediaGalleryActivity extends BaseActivity implements View.OnClickListener {

    private static final int MAX_COUNT = 9; // 最大数量

    private int mMediaType; // NavValues.MEDIA_TYPE_*
    private boolean mSingle; // 单选
    private boolean mArtwork; // 原图
    private ArrayList<MediaInfo> mSelected; // 已选
    private List<MediaDirectory> mDirectories = new ArrayList<>();
    private MediaDirectory mDirectory; // 当前目录
    private GalleryAdapter mAdapter;
    private TextView mDirectoryView, mPreviewView;
    private CenterMenuDialog mDirectoryDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery_layout);
        initActionBar(true, R.string.media_gallery_title);
        createTextMenu(R.string.confirm);
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            mMediaType = bundle.getInt("media_type", NavValues.MEDIA_TYPE_ALL);
            mSingle = bundle.getBoolean("is_single");
            mArtwork = bundle.getBoolean("artwork");
            mSelected = (ArrayList<MediaInfo>) bundle.getSerializable("selected_list");
        }
        if (mSelected == null) mSelected = new ArrayList<>();
        mDirectoryView = findView(R.id.media_gallery_directory_tv);
        mPreviewView = findView(R.id.media_gallery_preview_tv);
        mDirectoryView.setOnClickListener(this);
        mPreviewView.setOnClickListener(this);
        mPreviewView.setVisibility(mSingle ? View.GONE : View.VISIBLE);
        RecyclerView gridView = findView(R.id.media_gallery_grid_rv);
        gridView.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new GalleryAdapter();
        gridView.setAdapter(mAdapter);
        updateSelected();
        if (Permissions.check(this, 1002, true)) {
            startQuery();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("media_type", mMediaType);
        outState.putBoolean("is_single", mSingle);
        outState.putBoolean("artwork", mArtwork);
        outState.putSerializable("selected_list", mSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002 && Permissions.granted(grantResults)) {
            startQuery();
        }
    }

    // 查询媒体库
    private void startQuery() {
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        if (mMediaType == NavValues.MEDIA_TYPE_VIDEOS) {
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        } else if (mMediaType == NavValues.MEDIA_TYPE_ALL) {
            selection += " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        }
        new AsyncQueryHandler(getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                if (!isFinishing()) onMediaLoaded(cursor);
                if (cursor != null) cursor.close();
            }
        }.startQuery(0, null, MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.WIDTH,
                        MediaStore.Files.FileColumns.HEIGHT, MediaStore.Video.VideoColumns.DURATION},
                selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
    }

    /**
     * Groups the files by folder; the first directory holds them all.
     */
    private void onMediaLoaded(Cursor cursor) {
        MediaDirectory all = new MediaDirectory(getString(R.string.media_gallery_all));
        Map<String, MediaDirectory> dirs = new LinkedHashMap<>();
        while (cursor != null && cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path == null || !new File(path).exists()) continue;
            int type = cursor.getInt(1) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaData.TYPE_VIDEO : MediaData.TYPE_IMAGE;
            MediaData data = new MediaData(type, path, cursor.getLong(2));
            data.setSize(cursor.getInt(3), cursor.getInt(4));
            data.setDuration(cursor.getLong(5));
            String dir = new File(path).getParent();
            MediaDirectory directory = dirs.get(dir);
            if (directory == null) {
                directory = new MediaDirectory(dir);
                dirs.put(dir, directory);
            }
            directory.addItem(data);
            directory.setCover(path);
            all.addItem(data);
            all.setCover(path);
        }
        mDirectories.clear();
        mDirectories.add(all);
        mDirectories.addAll(dirs.values());
        for (MediaDirectory directory : mDirectories) {
            directory.sortList();
        }
        showDirectory(all);
    }

    private void showDirectory(MediaDirectory directory) {
        mDirectory = directory;
        mDirectoryView.setText(new File(directory.getDir()).getName());
        mAdapter.notifyDataSetChanged();
    }

    private void showDirectoryDialog() {
        if (mDirectories.isEmpty()) return;
        String[] names = new String[mDirectories.size()];
        for (int i = 0; i < names.length; i++) {
            MediaDirectory directory = mDirectories.get(i);
            names[i] = new File(directory.getDir()).getName() + " (" + directory.getCount() + ")";
        }
        mDirectoryDialog = new CenterMenuDialog(this).setData(names).refreshItem()
                .setListener((which, text) -> showDirectory(mDirectories.get(which)));
        mDirectoryDialog.show();
    }

    private int indexOf(String path) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (path.equals(mSelected.get(i).getFile())) return i;
        }
        return -1;
    }

    private static MediaInfo toMediaInfo(MediaData data) {
        MediaInfo info = new MediaInfo();
        info.setType(data.getType());
        info.setFile(data.getData());
        info.setWidth(data.getWidth());
        info.setHeight(data.getHeight());
        info.setDuration(data.getDuration());
        return info;
    }

    // 选择或取消
    private void toggle(MediaData data) {
        if (mSingle) {
            mSelected.clear();
            mSelected.add(toMediaInfo(data));
            doFinish();
            return;
        }
        int index = indexOf(data.getData());
        if (index >= 0) {
            mSelected.remove(index);
        } else if (mSelected.size() >= MAX_COUNT) {
            showToast(getString(R.string.media_gallery_max_tip, MAX_COUNT));
            return;
        } else {
            mSelected.add(toMediaInfo(data));
        }
        updateSelected();
        mAdapter.notifyDataSetChanged();
    }

    private void updateSelected() {
        setMenuVisible(!mSingle && !mSelected.isEmpty());
        setMenuTitle(getString(R.string.confirm) + "(" + mSelected.size() + "/" + MAX_COUNT + ")");
        mPreviewView.setEnabled(!mSelected.isEmpty());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.media_gallery_directory_tv) {
            showDirectoryDialog();
        } else if (view.getId() == R.id.media_gallery_preview_tv) {
            Intent intent = new Intent(this, MediaPreviewActivity.class);
            intent.putExtra("selected_list", mSelected);
            intent.putExtra("artwork", mArtwork);
            intent.putExtra("max_count", MAX_COUNT);
            startActivityForResult(intent, 102);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            mSelected = (ArrayList<MediaInfo>) data.getSerializableExtra("selected_list");
            mArtwork = data.getBooleanExtra("artwork", false);
            if (data.getBooleanExtra("confirm", false)) {
                doFinish();
            } else {
                updateSelected();
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onMenuItemClick() {
        doFinish();
    }

    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("selected_list", mSelected);
        intent.putExtra("artwork", mArtwork);
        setResult(RESULT_OK, intent);
        smoothFinish();
    }

    @Override
    protected void onDestroy() {
        if (mDirectoryDialog != null) {
            mDirectoryDialog.dismiss();
        }
        super.onDestroy();
    }

    private class GalleryAdapter extends RecyclerView.Adapter<GalleryHolder> {

        @Override
        public GalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_media_gallery_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(GalleryHolder holder, int position) {
            holder.bind(mDirectory.getItem(position));
        }

        @Override
        public int getItemCount() {
            return mDirectory == null ? 0 : mDirectory.getCount();
        }
    }

    private class GalleryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView, mCheckView;
        private TextView mDurationView;
        private MediaData mData;

        GalleryHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.media_gallery_item_iv);
            mCheckView = itemView.findViewById(R.id.media_gallery_item_check_iv);
            mDurationView = itemView.findViewById(R.id.media_gallery_item_duration_tv);
            itemView.setOnClickListener(this);
        }

        void bind(MediaData data) {
            mData = data;
            ImageLoader.loadLocal(MediaGalleryActivity.this, data.getData(), mImageView);
            mCheckView.setVisibility(mSingle ? View.GONE : View.VISIBLE);
            mCheckView.setImageResource(indexOf(data.getData()) >= 0 ? R.drawable.item_checkbox_checked : R.drawable.item_checkbox_normal);
            mDurationView.setVisibility(data.getType() == MediaData.TYPE_VIDEO ? View.VISIBLE : View.GONE);
            mDurationView.setText(TimeUtils.format(data.getDuration()));
        }

        @Override
        public void onClick(View view) {
            toggle(mData);
        }
    }
}
