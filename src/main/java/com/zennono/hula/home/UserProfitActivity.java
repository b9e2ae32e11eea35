/*
 * Shows eight profit figures, a user value and a room value for each of today, yesterday, this
 * month and last month. onCreate binds the eight text views and then sends one user API request
 * with id -89 while a loading dialog is up. The reply comes back through onReceiveResult, which
 * closes the dialog and then either fills the views or shows the response description as a toast.
 * initView runs before getData, so the fields the callback writes into are already set.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.GetProfitRespData;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.utils.ScreenUtils;

public class UserProfitActivity extends BaseActivity implements HttpReceiver {

    /**
     * In each mTimeN pair, View1 shows the user figure and View2 the room figure. N is 1 for
     * today, 2 for yesterday, 3 for this month and 4 for last month, following the setters in
     * onReceiveResult.
     */
    private TextView mTime1View1;
    private TextView mTime1View2;
    private TextView mTime2View1;
    private TextView mTime2View2;
    private TextView mTime3View1;
    private TextView mTime3View2;
    private TextView mTime4View1;
    private TextView mTime4View2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profit_layout);
        initActionBar(true, R.string.profit_title);
        initView();
        getData();
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);
        mTime1View1 = (TextView) findView(R.id.user_profit_time1_view1);
        mTime1View2 = (TextView) findView(R.id.user_profit_time1_view2);
        mTime2View1 = (TextView) findView(R.id.user_profit_time2_view1);
        mTime2View2 = (TextView) findView(R.id.user_profit_time2_view2);
        mTime3View1 = (TextView) findView(R.id.user_profit_time3_view1);
        mTime3View2 = (TextView) findView(R.id.user_profit_time3_view2);
        mTime4View1 = (TextView) findView(R.id.user_profit_time4_view1);
        mTime4View2 = (TextView) findView(R.id.user_profit_time4_view2);
    }

    private void getData() {
        showLoadingDialog(R.string.get_data_now);
        // The byte -89 widens to the int -89 that onReceiveResult checks, so the two values must
        // change together.
        API.userApi(this, (byte) -89, CommonGeneralReqData.newInstance());
    }

    @Override
    public void onReceiveResult(int ntfId, BaseRespData respData) {
        // Results with any other id are ignored and leave the dialog as it is.
        if (ntfId == -89) {
            dismissLoadingDialog();
            if (respData.isSuccess()) {
                // The cast assumes a successful -89 reply is a GetProfitRespData; any other type
                // would throw ClassCastException.
                GetProfitRespData respData1 = (GetProfitRespData) respData;
                // String.valueOf turns each getter's value into text as it is, with no number
                // formatting.
                mTime1View1.setText(String.valueOf(respData1.getUserToday()));
                mTime1View2.setText(String.valueOf(respData1.getRoomToday()));
                mTime2View1.setText(String.valueOf(respData1.getUserYesterday()));
                mTime2View2.setText(String.valueOf(respData1.getRoomYesterday()));
                mTime3View1.setText(String.valueOf(respData1.getUserThisMonth()));
                mTime3View2.setText(String.valueOf(respData1.getRoomThisMonth()));
                mTime4View1.setText(String.valueOf(respData1.getUserLastMonth()));
                mTime4View2.setText(String.valueOf(respData1.getRoomLastMonth()));
            } else {
                showToast(respData.getDesc());
            }
        }
    }

}
