package com.zennono.hula.discover.common;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SendFlowerRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Dynamic;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseFragment;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.discover.R;

import org.json.JSONObject;

/**
 * 话题列表 (type Dynamic.NEW_TOPIC or HOT_TOPIC): the moments list with topic rows, which open the
 * topic or its subject and take flowers.
 */
public class TopicListPresenter extends MomentsListPresenter {

    private final int mType;
    /** The row a flower is on its way to, until 117 answers. */
    private Dynamic mFlowerDynamic;
    private View mFlowerView;
    /** The row last tapped for a flower, until a request for it goes out. */
    private View mPendingFlowerView;

    public TopicListPresenter(BaseActivity activity, BaseFragment fragment, int type) {
        super(activity, fragment);
        mType = type;
        mPostType = Dynamic.TYPE_TOPIC;
    }

    @Override
    public void onAction(int action, int type, View v, Object... params) {
        switch (action) {
            case 116:
                Navigation.startTopicActivity(mActivity, (String) params[0]);
                break;
            case 101:
                // Lists of one subject hide the label, so this comes from the plaza tabs only.
                Navigation.startTopicListActivity(mActivity, mType == Dynamic.HOT_TOPIC ? 1 : 0, (String) params[0]);
                break;
            case 119:
                mPendingFlowerView = v;
                sendFlower((Rect) params[0], (Dynamic) params[1]);
                break;
            default:
                super.onAction(action, type, v, params);
        }
    }

    /**
     * One flower (item 1/3) to the owner; its price is confirmed once a day.
     */
    private void sendFlower(Rect rect, Dynamic dynamic) {
        if (AppData.getUid() == dynamic.getOwner()) {
            showToast(R.string.send_gift_to_self_tip);
            return;
        }
        Item item = ItemDBManager.getInstance().getItem(1, 3);
        if (item == null || StringUtils.isEmpty(item.getPrice())) return;
        if (!DateTime.isToday(Prefs.getGiftConsumePromptTime())) {
            JSONObject price = JsonUtils.toJsonObj(item.getPrice());
            String name = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");
            String content = StringUtils.format(R.string.confirm_send_gift_tip, Users.getName(dynamic.getOwner()), name, 1,
                    HulaTools.getTotalPrice(price, 1), HulaTools.getCurrencyText(price.optInt("type")));
            mViewModel.showConfirmDialog(content, rect, item, dynamic);
        } else {
            startSendFlower(rect, item, dynamic);
        }
    }

    /** Gold (price type 1) or diamonds (2) must cover it, else the prompt offers tasks or the store. */
    private void startSendFlower(Rect rect, Item item, Dynamic dynamic) {
        JSONObject price = JsonUtils.toJsonObj(item.getPrice());
        int count = price.optInt("count");
        int assets = price.optInt("type");
        if ((assets == 1 && AppData.isEnoughGold(count)) || (assets == 2 && AppData.isEnoughDiamond(count))) {
            mViewModel.sendFlower(rect);
            mFlowerDynamic = dynamic;
            mFlowerView = mPendingFlowerView;
            CommonGeneralReqData req = new CommonGeneralReqData();
            req.putString("did", dynamic.getDid());
            req.putInt("uid", dynamic.getOwner());
            req.putInt("iid", item.getIid());
            req.putInt("count", 1);
            req.putString("code", Language.getLanguage());
            API.dynamicApi(this, (byte) 117, req);
        } else if (assets == 1 || assets == 2) {
            mViewModel.showPromptDialog(assets);
        }
    }

    @Override
    public void onEvent(int id, Object... values) {
        if (id == 120) {
            if ((Boolean) values[0]) Prefs.setGiftConsumePromptTime(System.currentTimeMillis());
            startSendFlower((Rect) values[1], (Item) values[2], (Dynamic) values[3]);
        } else {
            super.onEvent(id, values);
        }
    }

    @Override
    public void onReceiveResult(int action, BaseRespData resp) {
        if (action != 117) {
            super.onReceiveResult(action, resp);
        } else if (!resp.isSuccess()) {
            showToast(resp.getDesc());
        } else if (mFlowerDynamic != null && mFlowerView != null) {
            long total = ((SendFlowerRespData) resp).getTotal();
            mFlowerDynamic.setFlower(total);
            TextView flowerView = mFlowerView.findViewById(R.id.dynamic_item_flower_tv);
            if (flowerView != null) flowerView.setText(String.valueOf(total));
        }
    }
}
