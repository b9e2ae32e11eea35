/*
 * Shows a chat's image and video messages in a four-column grid, with full-width title rows
 * between groups and a time label that follows the first visible row while the grid scrolls. The
 * menu item calls the adapter's setSelectMode; after any mode or selection change, the title, menu
 * text and bottom options bar are all rebuilt from the adapter's mode and selected count. The
 * options bar forwards, deletes or downloads up to MAX_COUNT selected records. Delete removes
 * messages from the store, updates the chat's last message, posts an IMEvent and reloads the grid.
 * Download drains a queue one file at a time, and tapping an item opens a media viewer over all
 * non-title items.
 */
package com.zennono.hula.message;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.bean.ShareInfo;
import com.zennono.hula.core.db.mgt.IMChatDBManager;
import com.zennono.hula.core.db.mgt.IMMessageDBManager;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.simple.SimpleViewListener;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.tools.XLoadManager;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.adapter.ChatRecordMediaAdapter;
import com.zennono.hula.message.item.MediaRecord;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * 搜索聊天记录
 * 图片和视频
 */
public class ChatRecordMediaActivity extends BaseActivity implements View.OnClickListener, SimpleViewListener {
    /**
     * Cap on selected records, enforced only when adding in setItemSelected: with 9 already
     * selected, tapping a tenth unselected item shows a toast and changes nothing.
     */
    public static final int MAX_COUNT = 9;
    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private TextView mTimeView;
    private GridLayoutManager mLayoutManager;
    private ChatRecordMediaAdapter mAdapter;
    private View mOptionsView;
    private ImageView mTransferView, mDeleteView, mDownloadView;
    /**
     * Records still waiting to be downloaded; rebuilt on each download click and consumed one
     * record per finished download by doDownloadImage.
     */
    private Queue<MediaRecord> mDownloadQueue;
    private String mChatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_record_media_layout);
        // Must run before initData, because updateData loads the rows for mChatId.
        getBundle(savedInstanceState);
        initView();
        initAdapter();
        initData();
        initActionBar(true, R.string.chat_record_images_and_video);
        createTextMenu(R.string.select);
        // The Select menu appears only if initData loaded at least one row.
        setMenuVisible(mAdapter.getItemCount() > 0);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mTimeView = findView(R.id.chat_record_media_time_tv);
        mEmptyView = findView(R.id.chat_record_media_empty_tv);
        mRecyclerView = findView(R.id.chat_record_media_grid_rv);
        mOptionsView = findView(R.id.chat_record_media_options_view);
        mTransferView = findView(R.id.chat_record_media_transfer_iv);
        mDeleteView = findView(R.id.chat_record_media_delete_iv);
        mDownloadView = findView(R.id.chat_record_media_download_iv);
        mLayoutManager = new GridLayoutManager(this, 4);
        // Title rows take all 4 spans so each one fills a line by itself, while media items take
        // one cell each, giving four per row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MediaRecord record = mAdapter.getRecord(position);
                return record.isTitle() ? 4 : 1;
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The time label is visible while the grid is dragged or settling, and hidden once
                // it comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mTimeView.setVisibility(View.GONE);
                } else {
                    mTimeView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mAdapter.getItemCount() > 0) {
                    // The label shows the time of the topmost visible row, whether that row is a
                    // title or a media item.
                    int index = mLayoutManager.findFirstVisibleItemPosition();
                    MediaRecord record = mAdapter.getRecord(index);
                    mTimeView.setText(record.getTime());
                }
            }
        });
        mTransferView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mDownloadView.setOnClickListener(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        // A fresh launch reads the id from the intent; after recreation it comes from the key
        // written in onSaveInstanceState.
        if (savedInstanceState == null) {
            mChatId = getIntent().getStringExtra("chat_id");
        } else {
            mChatId = savedInstanceState.getString("chat_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mAdapter = new ChatRecordMediaAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Reloads the rows for mChatId; when nothing is left, the time label is also hidden so no
     * stale time stays on screen.
     */
    private void initData() {
        mAdapter.updateData(mChatId);
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getItemCount() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mTimeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chat_record_media_transfer_iv) {
            // Forwarding wraps each selected record's IMMessage into a ShareInfo, in the adapter's
            // selection order, and opens the chat picker with request code 141.
            List<IMMessage> list = new ArrayList<>();
            for (MediaRecord record : mAdapter.getSelectedList()) {
                list.add(record.getMessage());
            }
            ShareInfo info = new ShareInfo();
            info.setType(10);
            info.setMessages(list);
            Navigation.startSelectChatActivity(this, info, 141);
        } else if (view.getId() == R.id.chat_record_media_delete_iv) {
            // Each selected id is deleted from the store and also collected into a JSON array that
            // goes into the event below.
            JSONArray array = new JSONArray();
            for (MediaRecord record : mAdapter.getSelectedList()) {
                array.put(record.getMoId());
                IMMessageDBManager.getInstance().deleteItem(AppData.getUid(), mChatId, record.getMoId());
            }
            // The chat row is updated with the store's new last message after the deletions; the
            // same value is sent as newId in the event.
            String last = IMMessageDBManager.getInstance().getLast(AppData.getUid(), mChatId);
            IMChatDBManager.getInstance().updateMessage(AppData.getUid(), mChatId, last);
            IMEvent event = new IMEvent();
            // Event 1461 carries the chat id, the removed ids as a JSON string and the new last id
            // to EventBus subscribers.
            event.setId(1461);
            event.put("chatId", mChatId);
            event.put("list", array.toString());
            event.put("newId", last);
            EventBus.getDefault().post(event);
            // setSelectMode runs before initData reloads, so the refreshed grid, title, menu text
            // and options bar all follow the adapter's new mode.
            mAdapter.setSelectMode();
            initData();
            setTitleText();
            setMenuText();
            setOptionVisible();
            setOptionState();
        } else if (view.getId() == R.id.chat_record_media_download_iv) {
            // A new queue replaces any earlier one on each click, holding a snapshot of the
            // current selection.
            mDownloadQueue = new LinkedList<>();
            List<MediaRecord> list = mAdapter.getSelectedList();
            mDownloadQueue.addAll(list);
            doDownloadImage();
        }
    }

    private void doDownloadImage() {
        // Expects at least one queued record; setOptionState enables the download button only
        // while something is selected.
        MediaRecord record = mDownloadQueue.poll();
        XLoadManager.downloadMediaFile(record, new SimpleFileLoaderListener() {
            @Override
            public void onStarted() {
                showLoadingDialog(R.string.downloading);
            }

            @Override
            public void onUpdate(int progress) {
                updateLoadingDialog(StringUtils.format(R.string.downloading_progress, progress, "%"));
            }

            @Override
            public void onSuccess(MFile mFile) {
                MediaManager.save(ChatRecordMediaActivity.this, mFile);
                // Downloads are chained, each success saving its file before starting the next.
                // With three records, the chain runs success 1, start 2, success 2, start 3,
                // success 3, and only then is the dialog closed and a toast shows the last file's
                // folder.
                if (mDownloadQueue == null || mDownloadQueue.isEmpty()) {
                    dismissLoadingDialog();
                    String path = FileUtils.getFileDir(mFile.getFilePath());
                    showToast(StringUtils.format(R.string.save_target_dir_success, path));
                } else {
                    doDownloadImage();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                showToast(R.string.download_failed);
                dismissLoadingDialog();
                // Clearing the queue stops the chain, so records after the failed one are not
                // downloaded.
                if (mDownloadQueue != null) {
                    mDownloadQueue.clear();
                }
            }
        });
    }

    @Override
    public void onMenuItemClick() {
        mAdapter.setSelectMode();
        mAdapter.notifyDataSetChanged();
        setTitleText();
        setMenuText();
        setOptionVisible();
        setOptionState();
    }

    private void setMenuText() {
        if (mAdapter.isSelectMode()) {
            setMenuTitle(R.string.cancel);
        } else {
            setMenuTitle(R.string.select);
        }
    }

    private void setTitleText() {
        if (mAdapter.isSelectMode()) {
            // Select mode shows the selected count in the title; otherwise a fixed picture title
            // is shown.
            setActionbarTitle(StringUtils.format(R.string.search_chat_record_select_file_title, mAdapter.getSelectCount()));
        } else {
            setActionbarTitle(R.string.picture);
        }
    }

    private void setOptionVisible() {
        if (mAdapter.isSelectMode()) {
            mOptionsView.setVisibility(View.VISIBLE);
        } else {
            mOptionsView.setVisibility(View.GONE);
        }
    }

    private void setOptionState() {
        // With zero selected, the bar stays visible but is dimmed to 0.3 alpha and all three
        // buttons are disabled.
        if (mAdapter.getSelectCount() > 0) {
            mOptionsView.setAlpha(1f);
            mTransferView.setEnabled(true);
            mDeleteView.setEnabled(true);
            mDownloadView.setEnabled(true);
        } else {
            mOptionsView.setAlpha(0.3f);
            mTransferView.setEnabled(false);
            mDeleteView.setEnabled(false);
            mDownloadView.setEnabled(false);
        }
    }

    @Override
    public void onAction(int action, int position, View view, Object... params) {
        // Action 1 toggles selection of the record passed in params[0]; action 2 opens the media
        // viewer at the tapped position.
        switch (action) {
            case 1: {
                MediaRecord record = (MediaRecord) params[0];
                setItemSelected(record);
                break;
            }
            case 2: {
                int count = 0;
                ArrayList<Rect> rectList = new ArrayList<>();
                ArrayList<MediaInfo> infoList = new ArrayList<>();
                List<MediaRecord> allList = mAdapter.getDataList();
                // Title rows are skipped, so viewer indexes differ from adapter positions. For
                // rows [title, A, B, title, C], tapping position 4 sets count to 2, the index of C
                // in infoList.
                for (int i = 0, size = allList.size(); i < size; i++) {
                    MediaRecord record = allList.get(i);
                    if (record.isTitle()) {
                        continue;
                    }
                    if (position == i) {
                        count = infoList.size();
                    }
                    infoList.add(record);
                    // rectList stays parallel to infoList, with one on-screen rect per media item.
                    rectList.add(getItemRect(i));
                }
                Navigation.startMediaDisplayActivity(this, null, "_256x256", count, rectList, infoList);
                break;
            }
        }
    }

    /**
     * Finds the laid-out item view at adapter position index and returns the rect of its picture
     * view.
     */
    public Rect getItemRect(int index) {
        View itemView = mLayoutManager.findViewByPosition(index);
        View imageView = ViewTools.getView(itemView, R.id.chat_record_picture_iv);
        return ViewTools.getViewRect(imageView);
    }

    private void setItemSelected(MediaRecord record) {
        // Deselecting is always allowed; the MAX_COUNT check applies only when adding.
        if (mAdapter.isSelected(record)) {
            mAdapter.removeSelected(record);
            mAdapter.notifyDataSetChanged();
        } else {
            if (mAdapter.getSelectCount() >= MAX_COUNT) {
                showToast(StringUtils.format(R.string.image_max_select, MAX_COUNT));
                return;
            }
            mAdapter.addSelected(record);
            mAdapter.notifyDataSetChanged();
        }
        setTitleText();
        setOptionVisible();
        setOptionState();
    }
}
