/*
 * Builds a report from a checkable list of reasons loaded from a string array, a free-text
 * explanation and an optional image picked from the media gallery. onClick toggles reasons in
 * mReasonMap and shows the commit menu only while at least one reason is checked. On commit, a
 * picked image is uploaded first and its task id is passed on; without an image the report goes
 * out at once. doReport packs the image, explanation and checked reason indices into a JSON string
 * and sends it as request 24 with type 1. onReceiveResult closes the dialog and finishes with
 * RESULT_OK on a true result.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.ResultRespData;
import com.zennono.hula.core.db.model.MFile;
import com.zennono.hula.core.simple.SimpleFileLoaderListener;
import com.zennono.hula.core.tools.FileUploader;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.FileUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserReportActivity extends BaseActivity implements HttpReceiver, View.OnClickListener {

    private int mUserId;
    /**
     * Keys are the indices into mReasonArr of the checked rows, and values are their texts. Only
     * the key set is sent.
     */
    private Map<Integer, String> mReasonMap;
    private EditText mEditText;
    private ViewGroup mReasonView;
    private String[] mReasonArr;
    private ImageView mImageView;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_report_layout);
        getBundle(savedInstanceState);
        initView();
        initData();
        initActionBar(true, R.string.report);
        createTextMenu(R.string.commit);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mReasonView = (ViewGroup) findView(R.id.user_report_reason_list_ll);
        mEditText = (EditText) findView(R.id.user_report_reason_explain_et);
        mImageView = (ImageView) findView(R.id.user_report_add_image_iv);
        mImageView.setOnClickListener(this);
    }

    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            mUserId = getIntent().getIntExtra("uid", 0);
        } else {
            mUserId = savedInstanceState.getInt("uid", 0);
        }
        // A fresh map is made on every creation, so checked reasons are not carried across
        // recreation.
        mReasonMap = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("uid", mUserId);
        super.onSaveInstanceState(outState);
    }

    private void initData() {
        int height = ScreenUtils.dipToPx(this, 44f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mReasonArr = getResources().getStringArray(R.array.report_reason);
        for (int i = 0, count = mReasonArr.length; i < count; i++) {
            // The row is inflated with a null parent, so its layout comes from the params passed
            // to addView: full width and 44dp high.
            View view = LayoutInflater.from(this).inflate(R.layout.item_report_reason_layout, null);
            TextView textView = (TextView) view.findViewById(R.id.item_report_reason_tv);
            textView.setText(mReasonArr[i]);
            // The tag is the row's index into mReasonArr. onClick uses a non-null tag to tell
            // reason rows apart from the image view.
            view.setTag(i);
            view.setOnClickListener(this);
            mReasonView.addView(view, params);
        }
    }

    @Override
    public void onClick(View v) {
        // onActivityResult matches the gallery reply by request code 101.
        if (v.getId() == R.id.user_report_add_image_iv) {
            Navigation.startMediaGalleryActivity(this, 101, true);
        } else if (v.getTag() != null) {
            ImageView imageView = (ImageView) v.findViewById(R.id.item_report_check_iv);
            int index = (int) v.getTag();
            // Tapping a checked row removes its index and restores the normal checkbox; tapping
            // again re-adds it.
            if (mReasonMap.containsKey(index)) {
                mReasonMap.remove(index);
                imageView.setImageResource(R.drawable.item_checkbox_normal);
            } else {
                mReasonMap.put(index, mReasonArr[index]);
                imageView.setImageResource(R.drawable.item_checkbox_checked);
            }
            // The commit menu is visible exactly while at least one reason is checked.
            setMenuVisible(mReasonMap.size() > 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // Only the first selected item's file is used, and each new pick replaces mPath.
            ArrayList list = (ArrayList) data.getSerializableExtra("selected_list");
            if (list != null && !list.isEmpty()) {
                mPath = ((MediaInfo) list.get(0)).getFile();
                ImageLoader.loadLocal(this, mPath, mImageView);
            }
        }
    }

    @Override
    public void onMenuItemClick() {
        // With no image, the report is sent straight away with a null image.
        if (!StringUtils.isEmpty(mPath)) {
            // If the picked file no longer exists, a toast is shown and nothing is sent or shown
            // as loading.
            if (!FileUtils.exists(mPath)) {
                showToast(R.string.file_not_exist_or_error);
            } else {
                showLoadingDialog(R.string.submit_now);
                doUploadImage();
            }
        } else {
            showLoadingDialog(R.string.submit_now);
            doReport(null);
        }
    }

    /**
     * The picked image goes up first; the report then carries its upload task id as "image".
     */
    private void doUploadImage() {
        FileUploader uploader = new FileUploader(4);
        uploader.setUrl(Server.getUpLoadUrl());
        uploader.setFilePath(mPath);
        uploader.setListener(new SimpleFileLoaderListener() {
            @Override
            public void onSuccess(MFile file) {
                // The upload's task id, not the local path, becomes the report's "image".
                doReport(file.getTaskId());
            }

            @Override
            public void onFailed(int retCode) {
                // The dialog is closed here because no report request follows a failed upload.
                dismissLoadingDialog();
                showToast(R.string.upload_failed);
            }
        });
        uploader.start();
    }

    private void doReport(String path) {
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so without an image the "image" key is left out entirely.
            jsonObject.putOpt("image", path);
            jsonObject.putOpt("explain", mEditText.getText().toString().trim());
            // Reason indices go in the HashMap key set's order, which is not guaranteed to be
            // sorted.
            jsonObject.putOpt("reason", JsonUtils.toJsonArr(mReasonMap.keySet()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reqData.putInt("type", 1);
        reqData.putString("content", jsonObject.toString());
        API.userApi(this, (byte) 24, reqData);
    }

    @Override
    public void onReceiveResult(int ntfId, BaseRespData respData) {
        // This id, 24, matches the byte sent in doReport.
        if (ntfId == 24) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                ResultRespData respData1 = (ResultRespData) respData;
                if (respData1.isResult()) {
                    showToast(R.string.report_success);
                    setResult(RESULT_OK);
                    smoothFinish();
                } else {
                    showToast(R.string.report_failed);
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }
}
