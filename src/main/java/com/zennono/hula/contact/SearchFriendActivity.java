/*
 * Lets the user type a keyword, shows a tappable search row that echoes it, and on tap sends a
 * user search request. The reply either opens the found user's home page or shows an empty-result
 * message. The text watcher set up in initView controls whether the row is visible. doSearch sends
 * the request with code 21, and onReceiveResult handles only replies carrying that same code.
 */
package com.zennono.hula.contact;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennono.hula.core.api2.API;
import com.zennono.hula.core.api2.HttpReceiver;
import com.zennono.hula.core.data.BaseRespData;
import com.zennono.hula.core.data.CommonGeneralReqData;
import com.zennono.hula.core.data.SearchUserRespData;
import com.zennono.hula.core.simple.SimpleTextChangedListener;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.CompatUtils;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;

public class SearchFriendActivity extends BaseActivity implements HttpReceiver {

    private EditText mEditText;
    private View mSearchView;
    private TextView mTextView, mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend_layout);

        initView();
        initActionBar(true, R.string.search_friends);
    }

    private void initView() {
        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

        mEditText = findView(R.id.common_search_bar_et);
        mSearchView = findView(R.id.search_friend_search_ll);
        mTextView = findView(R.id.search_friend_search_text_tv);
        mEmptyView = findView(R.id.search_friend_empty_tv);

        // Both the search row and the empty message start hidden; the text watcher is what first
        // shows the row.
        mSearchView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        mEditText.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears an earlier no-result message, since that message applied to the
                // previous keyword.
                mEmptyView.setVisibility(View.GONE);
                // The text is trimmed, so input of only spaces counts as empty and hides the
                // search row; "  bob " becomes "bob".
                String keyword = mEditText.getText().toString().trim();
                if (StringUtils.isNullOrEmpty(keyword)) {
                    mSearchView.setVisibility(View.GONE);
                } else {
                    mSearchView.setVisibility(View.VISIBLE);
                    // The keyword is wrapped by the highlight string resource and then placed in
                    // the search template. The result is rendered as HTML, so the highlight markup
                    // takes effect in mTextView.
                    keyword = getString(R.string.high_light_text, keyword);
                    String searchString = StringUtils.format(R.string.search_template, keyword);
                    CompatUtils.setHtml(mTextView, searchString);
                }
            }
        });

        mSearchView.setOnClickListener(v -> doSearch());
    }

    private void doSearch() {
        showLoadingDialog(R.string.find_contact_now);
        CommonGeneralReqData reqData = new CommonGeneralReqData();
        // The keyword is read again at tap time and trimmed the same way as in the watcher.
        reqData.putString("keyword", mEditText.getText().toString().trim());
        API.userApi(this, (byte) 21, reqData);
    }

    @Override
    public void onReceiveResult(int module, BaseRespData resp) {
        // Only replies for code 21, the code doSearch sends, are handled. The loading dialog is
        // dismissed on both success and failure.
        if (module == 21) {
            dismissLoadingDialog();
            if (resp.isSuccess()) {
                SearchUserRespData respData = (SearchUserRespData) resp;
                // A uid of 0 is treated as no match: the empty message shows and the search row
                // hides until the text changes again.
                if (respData.getUid() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mSearchView.setVisibility(View.GONE);
                } else {
                    Navigation.startHomePageActivity(this, 118, respData.getUid());
                }
            } else {
                showToast(resp.getDesc());
            }
        }
    }
}
