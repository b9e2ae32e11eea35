/*
 * Lists help topics from a string-array resource beneath a header row, and opens a topic's web
 * page in the in-app browser when its row is tapped. Adapter position 0 is the header and position
 * i shows array entry i - 1. A tapped row passes its adapter position to openHelp, which builds
 * the page URL from the help base URL, the current language and that position.
 */
package com.zennono.hula.home;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennono.hula.core.Server;
import com.zennono.hula.core.common.Language;
import com.zennono.hula.core.tools.ViewTools;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.base.BaseViewHolder;
import com.zennono.hula.core.ui.nav.Navigation;
import com.zennono.hula.core.utils.ScreenUtils;

public class HelpActivity extends BaseActivity{

    private RecyclerView mRecyclerView;

    private HelpAdapter mHelpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_layout);
        initView();
        initActionBar(true,R.string.help);

        ViewTools.initStatusBar(this);
        ScreenUtils.setStatusBarTransparent(this);

    }

    private void initView(){

        mRecyclerView = findView(R.id.help_list_rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mHelpAdapter = new HelpAdapter();
        mRecyclerView.setAdapter(mHelpAdapter);

    }

    /**
     * Positions of 0 or below are ignored, covering the header and RecyclerView.NO_POSITION (-1).
     * Example: position 3 with language L gives Server.getHelpUrl() + "/" + L + "/help_3.html", so
     * topic pages are numbered from 1 in array order.
     */
    public void openHelp(int position){
        if (position > 0){
            String title = "/help_" + position + ".html";
            String param = "/" + Language.getLanguage();

            String url = Server.getHelpUrl() + param + title;
            Navigation.startBrowserActivity(this,
                    getResources().getString(R.string.help),
                    url);
        }
    }

    private class HelpViewHolder extends BaseViewHolder<String> implements View.OnClickListener{

        private TextView mTextView;

        HelpViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.help_item_title_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bind(String data, int position) {
            mTextView.setText(data);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION while the layout is changing; openHelp
            // drops that case.
            openHelp(getAdapterPosition());
        }
    }

    private class HelpAdapter extends RecyclerView.Adapter<BaseViewHolder<String>>{

        private String[] mArr;

        HelpAdapter() {
            // Read once, when the adapter is built; the item count and titles come from this
            // array.
            mArr = getResources().getStringArray(R.array.help_title_arr);
        }

        @Override
        public BaseViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(HelpActivity.this);
            View view;
            // View type 0 is the header layout; every other position gets a clickable title row.
            if (viewType == 0){
                view = inflater.inflate(R.layout.item_help_header_layout, parent, false);
                return new HelpHeaderHolder(view);
            }else {
                view = inflater.inflate(R.layout.item_help_title_layout, parent, false);
                return new HelpViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<String> holder, int position) {
            // position 0 is the header
            if (position > 0){
                // The header holder is never bound, and title rows take their text from the array
                // with the header offset removed.
                holder.bind(mArr[position - 1], position);
            }
        }

        @Override
        public int getItemCount() {
            // An array of 5 titles gives 6 items; a null array gives 0, with no header either.
            return mArr == null ? 0 : mArr.length + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }
    }

    private class HelpHeaderHolder extends BaseViewHolder<String>{

        HelpHeaderHolder(View itemView) {
            super(itemView);
            int screenWidth = ScreenUtils.getScreenWidth(HelpActivity.this);
            // keep the header at a 480:288 aspect ratio
            int height = screenWidth * 288 / 480;
            // The layout params exist because the row was inflated with its parent passed in, and
            // the height is set before the first layout.
            itemView.getLayoutParams().height = height;
        }

        @Override
        public void bind(String data, int position) {

        }
    }
}
