/*
 * Lets the user set a chat background, either for one chat when a chat id is supplied or globally
 * when it is empty, by picking a preset, choosing a gallery image or taking a photo. Each choice
 * launches another screen with a request code, and onActivityResult routes the reply by that code.
 * Gallery and camera images first pass through the preview screen and return under 190, while
 * presets return an index under 110. Accepted choices are encoded as JSON by buildBackground,
 * stored by setBackground in preferences or the chat-setting database, and announced by postEvent
 * on EventBus.
 */
package com.zennono.hula.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.bean.MediaInfo;
import com.zennono.hula.core.db.mgt.ChatSettingDBManager;
import com.zennono.hula.core.event.IMEvent;
import com.zennono.hula.core.tools.MediaManager;
import com.zennono.hula.core.tools.PathManager;
import com.zennono.hula.core.tools.Permissions;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.BitmapUtils;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingChatBackgroundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * An empty or null mChatId selects the global background. mCameraFile holds the path of the
     * pending capture so the 103 result can find the photo, and both survive recreation through
     * the saved bundle.
     */
    private String mChatId,mCameraFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_chat_background_layout);
        getBundle(savedInstanceState);
        initView();
        initActionBar(true,R.string.chat_background);
    }

    private void initView(){

        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        (findViewById(R.id.setting_chat_back_select_background_rl)).setOnClickListener(this);
        (findViewById(R.id.setting_chat_back_select_photo_rl)).setOnClickListener(this);
        (findViewById(R.id.setting_chat_back_take_photo_rl)).setOnClickListener(this);
    }


    /**
     * The camera path is read only from saved state, because a fresh launch has no pending
     * capture.
     */
    private void getBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mChatId = savedInstanceState.getString("chat_id");
            mCameraFile = savedInstanceState.getString("camera_file");
        } else {
            mChatId = getIntent().getStringExtra("chat_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("chat_id", mChatId);
        outState.putString("camera_file", mCameraFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Gives 0 when nothing is stored or the JSON does not parse. Gives the stored value for type 1
     * and -1 for any other type. Example: {"type":1,"value":3} gives 3, and
     * {"type":2,"value":"a.jpg"} gives -1.
     */
    private int getIndex(){
        String background;
        if(StringUtils.isEmpty(mChatId)){
            background = Prefs.getChatGlobalBackground();
        }else{
            background = ChatSettingDBManager.getInstance().getBackground(AppData.getUid(),mChatId);
        }
        if(!StringUtils.isEmpty(background)){
            JSONObject result = JsonUtils.toJsonObj(background);
            if(result != null){
                if(result.optInt("type") == 1){
                    return result.optInt("value");
                }else{
                    return -1;
                }
            }
        }
        return 0;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
            if(id == R.id.setting_chat_back_select_background_rl){
                Navigation.startSettingSelectChatBackgroundActivity(this,110,getIndex());
            }else if(id == R.id.setting_chat_back_select_photo_rl){
                Navigation.startMediaGalleryActivity(this,101,true);
            }else if(id == R.id.setting_chat_back_take_photo_rl){
                // When check returns false, the camera is opened instead by
                // onRequestPermissionsResult, which does so for any granted result whatever its
                // request code.
                if(Permissions.check(this, 1010, true)){
                    // A new path is made for each capture and stored before launching, so the 103
                    // branch saves and previews that same file.
                    mCameraFile = PathManager.getCameraImagePathName();
                    Navigation.openPhotoCamera(this,null,mCameraFile,103);
                }
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(Permissions.granted(grantResults)){
            mCameraFile = PathManager.getCameraImagePathName();
            Navigation.openPhotoCamera(this,null,mCameraFile,103);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 101){ // gallery
            if(resultCode == RESULT_OK){
              if(data != null){
                 // Only the first selected item is previewed; a null or empty list does nothing.
                 ArrayList<MediaInfo> list =(ArrayList<MediaInfo>)
                         data.getSerializableExtra("selected_list");
                 if(list != null && !list.isEmpty()){
                     Navigation.startSettingChatBackgroundPreviewActivity(this,list.get(0).getFile(),190);
                 }
              }
            }
        }else if(requestCode == 103){ // take photo
             if(resultCode == RESULT_OK){
                 MediaManager.saveImage(SettingChatBackgroundActivity.this, mCameraFile);
                 Navigation.startSettingChatBackgroundPreviewActivity(this,mCameraFile,190);
             }
        }else if(requestCode == 110){  //set background type or color
            if(resultCode == RESULT_OK){
                if(data != null){
                    // The -1 default means a missing or negative index leaves the stored
                    // background unchanged.
                    int result = data.getIntExtra("result",-1);
                    if(result >= 0){
                        setBackground(buildBackground(1,result));
                        postEvent();
                    }
                }
            }
        }else if(requestCode == 190){   //set background file
             if(resultCode == RESULT_OK){
                 if(data != null){
                     String path = data.getStringExtra("image_path");
                     if(!StringUtils.isEmpty(path)){
                        //压缩图片到背景图支持的大小
                        String dir = PathManager.getChatBackgroundDir();
                        String fileName = PathManager.getImageFileName();
                        // The target size is 80% of the screen, at quality 90; a 1080x1920 screen
                        // gives 864x1536. Only the file name is stored, so readers must join it
                        // with getChatBackgroundDir.
                        int width = (int)(ScreenUtils.getScreenWidth(this)*0.8f);
                        int height = (int)(ScreenUtils.getScreenHeight(this)*0.8f);

                        BitmapUtils.compressBitmap(path,dir + "/" + fileName,width,height,90);
                         setBackground(buildBackground(2,fileName));
                         postEvent();
                     }
                 }
             }
        }
    }

    /**
     * Type 1 carries a preset index and type 2 a file name. putOpt skips a null value, and a
     * JSONException still returns whatever was built.
     */
    private String buildBackground(int type, Object value){
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("type", type);
            obj.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * insertOrIgnore makes sure the chat's row exists, so the following update has a row to
     * change; both are keyed by the current user id.
     */
    private void setBackground(String value){
        if(StringUtils.isEmpty(mChatId)){
            Prefs.saveChatGlobalBackground(value);
        }else{
            ChatSettingDBManager.getInstance().insertOrIgnore(AppData.getUid(), mChatId);
            ChatSettingDBManager.getInstance().updateBackground(AppData.getUid(),mChatId,value);
        }
    }

    /**
     * groupId is the chat id, or null or empty for the global background, so listeners can tell
     * which chat changed.
     */
    private void postEvent(){
        IMEvent event = new IMEvent();
        event.setId(1451);
        event.put("groupId",mChatId);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
