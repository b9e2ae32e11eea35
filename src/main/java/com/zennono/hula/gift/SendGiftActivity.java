/*
 * Lets the user send a gift picked from a three-column grid, or a typed number of flowers, to a
 * target user, and returns the outcome to the caller. A grid tap sends one item, and the flower
 * button sends the typed count. Both go through startSendItem, which prices the gift and may ask
 * for confirmation at most once a day. checkCurrency then checks the balance and either calls
 * sendGiftItem or shows a prompt that leads to tasks or the store. On a successful response,
 * onReceiveResult updates the local balances, posts a user event and finishes with a result intent
 * holding the item id, count and target uid.
 */
package com.zennono.hula.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.common.LanguageManager;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GiveItemRespData;
import com.zennono.hula.core.db.mgt.ItemDBManager;
import com.zennono.hula.core.db.model.Item;
import com.zennono.hula.core.event.UserEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.DateTime;
import com.zennono.hula.core.tools.HulaTools;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.tools.Prefs;
import com.zennono.hula.core.tools.Users;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.AssetsPromptDialog;
import com.zennono.hula.core.ui.widgets.ConfirmDialog;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration2;
import com.zennono.hula.core.utils.JsonUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.ranking.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SendGiftActivity extends BaseActivity implements HttpReceiver, SimpleOnItemClickListener, View.OnClickListener {

    private RecyclerView mRecyclerView;
    private GiftListAdapter mAdapter;
    private AssetsPromptDialog mPromptDialog;
    private ConfirmDialog mConfirmDialog;

    /**
     * Hits per flower from the flower item. The text watcher multiplies it by the typed number for
     * the score preview; it stays 0 if there is no flower item.
     */
    private int mFlowerHits;
    /**
     * Unit price of a flower, read from the "count" field of the item's price JSON.
     */
    private int mFlowerPrice;

    private EditText mFlowerNumberView;
    private TextView mFlowerPriceTv;
    private TextView mFlowerScoreView;
    private ImageView mFlowerPriceIv;
    private ImageView mFlowerIconView;
    private View mFlowerTitleView;
    private View mFlowerContentView;
    private View mFlowerButtonView;

    private String mChatId;
    private int mChatType;
    /**
     * mItemId and mCount hold the last gift sent, so doFinish can report them after the response
     * arrives.
     */
    private int mItemId;
    private int mCount;
    private int mTarget;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_send_gift_layout);
        // Must run before anything reads mTarget or mChatType. On recreation, it reads the saved
        // state instead of the intent.
        getBundle(bundle);
        initView();
        initActionBar(true, R.string.send_gift_title);
        createTextMenu(R.string.confirm);
        setMenuEnabled(false);
        initAdapter();
        // Runs after initView because it fills those views. It also sets the hits and price that
        // the text watcher uses.
        initFlowerInfo();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mFlowerTitleView = findView(R.id.send_gift_flower_title_view);
        mFlowerContentView = findView(R.id.send_gift_flower_content_view);
        mFlowerPriceIv = (ImageView) findView(R.id.send_gift_flower_price_iv);
        mFlowerPriceTv = (TextView) findView(R.id.send_gift_flower_price_tv);
        mFlowerIconView = (ImageView) findView(R.id.send_gift_flower_icon_iv);
        mFlowerNumberView = (EditText) findView(R.id.send_gift_flower_number_et);
        mFlowerScoreView = (TextView) findView(R.id.send_gift_flower_score_tv);
        mFlowerButtonView = findView(R.id.send_gift_flower_button_tv);

        mRecyclerView = (RecyclerView) findView(R.id.send_gift_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        int columnSpacing = ScreenUtils.dipToPx(this, 2.0f);
        int rowSpacing = ScreenUtils.dipToPx(this, 4.0f);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration2(columnSpacing, rowSpacing));

        mFlowerButtonView.setOnClickListener(this);

        mFlowerNumberView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = mFlowerNumberView.getText().toString().trim();
                int number = StringUtils.parseInt(text);
                // Any parsed value below 1 is raised to 1 for the preview only. For example, with
                // a price of 10 and hits of 2, typing 5 shows a price of 50 and a score of 10.
                number = Math.max(number, 1);

                int hits = mFlowerHits * number;
                int price = number * mFlowerPrice;
                mFlowerPriceTv.setText(String.valueOf(price));
                mFlowerScoreView.setText(StringUtils.format(R.string.increase_content, hits));
            }
        });
    }

    private void getBundle(Bundle bundle) {
        if (bundle != null) {
            mChatId = bundle.getString("chat_id");
            mChatType = bundle.getInt("chat_type");
            mTarget = bundle.getInt("uid");
        } else {
            Intent intent = getIntent();
            mChatId = intent.getStringExtra("chat_id");
            // Missing extras leave the chat type and target at 0.
            mChatType = intent.getIntExtra("chat_type", 0);
            mTarget = intent.getIntExtra("uid", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that getBundle reads back on recreation.
        outState.putString("chat_id", mChatId);
        outState.putInt("chat_type", mChatType);
        outState.putInt("uid", mTarget);
        super.onSaveInstanceState(outState);
    }

    private void initAdapter() {
        mAdapter = new GiftListAdapter(this, this);
        mAdapter.updateList();
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initFlowerInfo() {
        // item type 1, id 3: the flower gift
        Item item = ItemDBManager.getInstance().getItem(1, 3);
        // Without a flower item the whole flower section is hidden, and hits and price stay 0.
        if (item != null) {
            mFlowerHits = item.getHits();
            ImageLoader.load(this, item.getIcon("icon1"), "_128x128", mFlowerIconView);
            JSONObject jsonObject = JsonUtils.toJsonObj(item.getPrice());
            // The price JSON gives the currency in "type" and the unit price in "count".
            int currency = jsonObject.optInt("type");
            mFlowerPrice = jsonObject.optInt("count");
            HulaTools.setItemPrice(mFlowerPriceIv, mFlowerPriceTv, currency, mFlowerPrice);
            mFlowerTitleView.setVisibility(View.VISIBLE);
            mFlowerContentView.setVisibility(View.VISIBLE);
        } else {
            mFlowerTitleView.setVisibility(View.GONE);
            mFlowerContentView.setVisibility(View.GONE);
        }
    }

    private void sendGiftItem(int id, int count) {
        mItemId = id;
        mCount = count;
        showLoadingDialog(R.string.sending_gift);
        CommonGeneralReqData reqData = CommonGeneralReqData.newInstance();
        reqData.putInt("uid", mTarget);
        reqData.putInt("iid", id);
        reqData.putInt("count", count);
        reqData.putInt("conType", 8);
        // Passes along the chat type the caller supplied.
        reqData.putInt("typeArg", mChatType);
        // command -22: give item
        API.userApi(this, (byte) -22, reqData);
    }

    private void startSendItem(Item item, int count) {
        // An item with an empty price string does nothing at all.
        if (!StringUtils.isEmpty(item.getPrice())) {
            JSONObject priceObject = JsonUtils.toJsonObj(item.getPrice());
            int price = HulaTools.getTotalPrice(priceObject, count);
            int currencyType = priceObject.optInt("type");

            // Ask for confirmation at most once a day
            if (!DateTime.isToday(Prefs.getGiftConsumePromptTime())) {
                String name = Users.getName(mTarget);
                String unit = HulaTools.getCurrencyText(currencyType);
                String text = LanguageManager.optValue(LanguageManager.CONFIG_ITEM, item.getName(), "code");

                showConfirmDialog(StringUtils.format(R.string.confirm_send_gift_tip, name, text, count, price, unit),
                        checked -> {
                            if (checked) {
                                Prefs.setGiftConsumePromptTime(System.currentTimeMillis());
                            }
                            // The flow continues to the balance check whether or not the box was
                            // checked.
                            checkCurrency(item, count, currencyType, price);
                        });
            } else {
                checkCurrency(item, count, currencyType, price);
            }
        }
    }

    // currency type 1: gold, 2: diamond
    private void checkCurrency(Item item, int count, int currencyType, int price) {
        // Any currency type other than 1 or 2 does nothing.
        if (currencyType == 1) {
            if (AppData.isEnoughGold(price)) {
                sendGiftItem(item.getIid(), count);
            } else {
                showPromptDialog(currencyType);
            }
        } else if (currencyType == 2) {
            if (AppData.isEnoughDiamond(price)) {
                sendGiftItem(item.getIid(), count);
            } else {
                showPromptDialog(currencyType);
            }
        }
    }

    private void showPromptDialog(int currency) {
        // Created once and reused; setContentTip and the listener are reapplied on each show.
        if (mPromptDialog == null) {
            mPromptDialog = new AssetsPromptDialog(this);
        }
        mPromptDialog.setContentTip(currency);
        mPromptDialog.setListener(id -> {
            // Choice 0 opens the task list; any other choice opens the store.
            if (id == 0) {
                Navigation.startTaskListActivity(this, 0);
            } else {
                Navigation.startStoreActivity(this);
            }
        });
        mPromptDialog.show();
    }

    private void dismissPromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
    }

    private void showConfirmDialog(String content, ConfirmDialog.OnDialogConfirmListener listener) {
        // Title, button texts and the checked box are set only when the dialog is created. Later
        // calls replace just the content and listener.
        if (mConfirmDialog == null) {
            mConfirmDialog = new ConfirmDialog(this);
            mConfirmDialog.setTitle(R.string.hint);
            mConfirmDialog.setConfirmText(R.string.confirm);
            mConfirmDialog.setCancelText(R.string.cancel);
            mConfirmDialog.setChecked(true);
        }
        mConfirmDialog.setContent(content);
        mConfirmDialog.setConfirmListener(listener);
        mConfirmDialog.show();
    }

    private void dismissConfirmDialog() {
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Negative positions are ignored, and a grid tap always sends a count of one.
        if (position >= 0) {
            startSendItem(mAdapter.getItem(position), 1);
        }
    }

    @Override
    public void onReceiveResult(int command, BaseRespData respData) {
        if (command == -22) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                GiveItemRespData dataRespData = (GiveItemRespData) respData;
                // Both the transport status and isResult must hold. A failed status shows the
                // server's description, while a false result shows a generic message.
                if (dataRespData.isResult()) {
                    // Local balances are replaced with the values the server returns.
                    AppData.updateCurrency(dataRespData.getDiamond(), dataRespData.getGold());

                    UserEvent userEvent = new UserEvent();
                    userEvent.setId(2004);
                    EventBus.getDefault().post(userEvent);

                    // The activity finishes only after a successful gift, so the caller gets
                    // RESULT_OK only then.
                    doFinish();
                } else {
                    showToast(R.string.operation_failed);
                }
            } else {
                showToast(respData.getDesc());
            }
        }
    }

    private void doFinish() {
        Intent intent = new Intent();
        intent.putExtra("id", mItemId);
        // The "result" extra carries the count sent, not a status.
        intent.putExtra("result", mCount);
        intent.putExtra("uid", mTarget);
        setResult(RESULT_OK, intent);
        silentlyFinish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_gift_flower_button_tv) {
            String text = mFlowerNumberView.getText().toString().trim();
            // Unlike the preview, which treats empty or zero input as 1, sending rejects both with
            // their own messages.
            if (StringUtils.isEmpty(text)) {
                showToast(R.string.send_count_input_tip);
                return;
            }

            int count = StringUtils.parseInt(text);
            if (count <= 0) {
                showToast(R.string.send_count_zero_tip);
                return;
            }

            // The flower item is read again here; if it is missing, the click does nothing.
            Item item = ItemDBManager.getInstance().getItem(1, 3);
            if (item != null) {
                startSendItem(item, count);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and cleared before the activity is destroyed.
        dismissPromptDialog();
        dismissConfirmDialog();
        super.onDestroy();
    }
}
