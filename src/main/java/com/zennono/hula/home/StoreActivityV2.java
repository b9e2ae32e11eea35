/*
 * Store screen with two tabs, each a three-column grid of products. One request, payment API tag
 * 123 with type 1, loads every product. Subclass 1 goes to the first adapter and subclass 2 to the
 * second, and other subclasses are shown in neither. Tapping a product opens the payment screen
 * with its product id. The outcome arrives as PayEvent 1501 on EventBus, which refreshes the gold
 * and diamond header and, on success, shows a reward toast. That toast treats a first-grid
 * product's count as diamonds and a second-grid product's count as gold.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetProductListRespData;
import com.zennono.hula.core.data.ProductData;
import com.zennono.hula.core.event.PayEvent;
import com.zennono.hula.core.simple.SimpleOnItemClickListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.ui.widgets.CaterpillarLine;
import com.zennono.hula.core.ui.widgets.RewardToast;
import com.zennono.hula.core.ui.widgets.xview.GridSpaceDecoration;
import com.zennono.hula.core.utils.NumUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.home.adapter.StoreAdapterV2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreActivityV2 extends BaseActivity implements HttpReceiver, View.OnClickListener {

    private RecyclerView mRecyclerView1;
    private RecyclerView mRecyclerView2;

    private StoreAdapterV2 mAdapter1;
    private StoreAdapterV2 mAdapter2;

    private RewardToast mRewardToast;

    private TextView mGoldTextView;
    private TextView mDiamondTextView;

    private CaterpillarLine mTabLineView;
    /**
     * Index of the tab now shown, 0 for left and 1 for right; it is the start point of the next
     * tab-line animation.
     */
    private int mPosition;

    /**
     * Negative positions are ignored before the item is looked up.
     */
    private SimpleOnItemClickListener mListener1 = (position) -> {
        if (position < 0) {
            return;
        }
        ProductData product = mAdapter1.getItem(position);
        Navigation.startPaymentActivity(this, product.getProductId());
    };

    private SimpleOnItemClickListener mListener2 = (position) -> {
        if (position < 0) {
            return;
        }
        ProductData product = mAdapter2.getItem(position);
        Navigation.startPaymentActivity(this, product.getProductId());
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_layout_v2);
        initView();
        initAdapter();
        updateHeader();
        getProductList();
        // Registration comes after the views exist, since onPayEvent writes to the header views.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mRecyclerView1 = (RecyclerView) findView(R.id.store_list_view1);
        mRecyclerView1.setHasFixedSize(true);
        mRecyclerView1.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView1.addItemDecoration(new GridSpaceDecoration(ScreenUtils.dipToPx(this, 4.0F)));
        mRecyclerView1.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView2 = (RecyclerView) findView(R.id.store_list_view2);
        mRecyclerView2.setHasFixedSize(true);
        mRecyclerView2.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView2.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView2.addItemDecoration(new GridSpaceDecoration(ScreenUtils.dipToPx(this, 4.0F)));

        mGoldTextView = (TextView) findView(R.id.store_gold_text_view);
        mDiamondTextView = (TextView) findView(R.id.store_diamond_text_view);

        findView(R.id.store_left_tab_tv).setOnClickListener(this);
        findView(R.id.store_right_tab_tv).setOnClickListener(this);
        findView(R.id.store_actionbar_home_iv).setOnClickListener(this);

        mTabLineView = (CaterpillarLine) findView(R.id.store_tab_line_view);
        // Two tabs, starting on position 0 to match mPosition's default.
        mTabLineView.setTabCount(2);
        mTabLineView.setPosition(0);
    }

    private void initAdapter() {
        mAdapter1 = new StoreAdapterV2(1, mListener1);
        mRecyclerView1.setAdapter(mAdapter1);
        mAdapter2 = new StoreAdapterV2(2, mListener2);
        mRecyclerView2.setAdapter(mAdapter2);
    }

    private void getProductList() {
        showLoadingDialog(R.string.get_data_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        reqData.putInt("type", 1);
        API.paymentApi(this, (byte) 123, reqData);
    }

    @Override
    public void onReceiveResult(int tag, BaseRespData result) {
        switch (tag) {
            case 123:
                dismissLoadingDialog();
                if (result.isSuccess()) {
                    GetProductListRespData respData = (GetProductListRespData) result;
                    updateAdapter(respData.getList());
                    // Each adapter is sorted only after all items from the response have been
                    // added.
                    mAdapter1.sortList();
                    mAdapter1.notifyDataSetChanged();
                    mAdapter2.sortList();
                    mAdapter2.notifyDataSetChanged();
                } else {
                    showToast(result.getDesc());
                }
                break;
        }
    }

    private void updateAdapter(List<ProductData> list) {
        if (list != null) {
            for (ProductData data : list) {
                // A product with any other subclass value appears in neither grid.
                if (data.getSubclass() == 1) {
                    mAdapter1.addItem(data);
                } else if (data.getSubclass() == 2) {
                    mAdapter2.addItem(data);
                }
            }
        }
    }

    /**
     * 更新顶部钻石，金币信息
     */
    private void updateHeader() {
        mGoldTextView.setText(NumUtils.getNumber(AppData.getGold()));
        mDiamondTextView.setText(NumUtils.getNumber(AppData.getDiamond()));
    }

    /**
     * The event is delivered on the main thread, so the header and toast can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPayEvent(PayEvent event) {
        if (event.getId() == 1501) {
            updateHeader();
            // A result of 1 means success and -1 means failure; any other value only refreshes the
            // header.
            if (event.getInt("result") == 1) {
                showRewardToast(event.getInt("productId"));
            } else if (event.getInt("result") == -1) {
                showToast(R.string.pay_failed);
            }
        }
    }

    /**
     * Returns the first product with a matching id, or null when the list is null or nothing
     * matches.
     */
    private ProductData getProduct(List<ProductData> list, int productId) {
        if (list != null) {
            for (ProductData data : list) {
                if (data.getProductId() == productId) {
                    return data;
                }
            }
        }
        return null;
    }

    private void showRewardToast(int productId) {
        // The first grid is searched first, so an id found there is shown as diamonds and the
        // second grid is not checked.
        if (mAdapter1 != null) {
            ProductData data = getProduct(mAdapter1.getList(), productId);
            if (data != null) {
                showRewardToast(data.getCount(), 0);
                return;
            }
        }
        if (mAdapter2 != null) {
            ProductData data = getProduct(mAdapter2.getList(), productId);
            if (data != null) {
                showRewardToast(0, data.getCount());
            }
        }
    }

    private void showRewardToast(int diamond, int gold) {
        if (mRewardToast == null) {
            mRewardToast = new RewardToast(this);
        }
        mRewardToast.show(diamond, gold);
    }

    private void dismissRewardToast() {
        if (mRewardToast != null) {
            mRewardToast.dismiss();
            mRewardToast = null;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.store_left_tab_tv) {
            mRecyclerView1.setVisibility(View.VISIBLE);
            mRecyclerView2.setVisibility(View.GONE);
            mAdapter1.notifyDataSetChanged();
            // The animation reads the old mPosition as its start, so mPosition must be updated
            // only after this call.
            mTabLineView.startWriggle(mPosition, 0);
            mPosition = 0;
        } else if (view.getId() == R.id.store_right_tab_tv) {
            mRecyclerView1.setVisibility(View.GONE);
            mRecyclerView2.setVisibility(View.VISIBLE);
            mAdapter2.notifyDataSetChanged();
            mTabLineView.startWriggle(mPosition, 1);
            mPosition = 1;
        } else {
            // The only other view using this listener is the action-bar home icon, which closes
            // the screen.
            smoothFinish();
        }
    }

    @Override
    protected void onDestroy() {
        dismissRewardToast();
        // Unregistering here stops PayEvents from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
