/*
 * Panel view that hosts the smilies pager, its page indicator and two buttons for jumping between
 * the default emoji pages and the custom GIF pages. The constructors only inflate the layout and
 * wire the buttons. A caller then runs init to build the pages and attach an editor and text size,
 * and setListener to receive custom smilie events. Taps on grid cells arrive through
 * mGridListener: default emoji are inserted into or deleted from the bound EditText via
 * SmiliesInput, while custom smilie clicks and long presses go to the SmiliesListener. Page
 * changes switch which button is highlighted.
 */
package com.zennono.hula.smilies.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zennono.hula.core.simple.SimpleOnPageChangeListener;
import com.zennono.hula.core.tools.ImageLoader;
import com.zennono.hula.core.ui.widgets.PageIndicatorLayout;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.adapter.SPagerAdapter;
import com.zennono.hula.smilies.data.SmiliesItem;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.factory.SmiliesFactory;
import com.zennono.hula.smilies.listener.GridItemListener;
import com.zennono.hula.smilies.listener.SmiliesListener;
import com.zennono.hula.smilies.tools.SmiliesInput;

/**
 * 表情列表容器
 */

public class SmiliesLayout extends LinearLayout implements View.OnClickListener {

    // Smilies listener
    private SmiliesListener mListener;

    // Init status
    private boolean mInitialized;

    // Edit text
    private EditText mEditText;
    // Text size
    private int mTextSize;

    // Views
    private ViewPager mPager;
    private PageIndicatorLayout mIndex;
    private ImageView mStaticBtn;
    private ImageView mCommonBtn;

    // Page adapter
    private SPagerAdapter mPageAdapter;

    public SmiliesLayout(Context context) {
        super(context);
        initView();
    }

    public SmiliesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmiliesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below resolve on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_smilies_layout, this);

        mPager = (ViewPager) findViewById(R.id.smilies_list_vp);
        mIndex = (PageIndicatorLayout) findViewById(R.id.smilies_index_view);
        mStaticBtn = (ImageView) findViewById(R.id.smilies_static_view);
        mCommonBtn = (ImageView) findViewById(R.id.smilies_common_view);

        // Register click listener
        mStaticBtn.setOnClickListener(this);
        // Both buttons share onClick, which tells them apart by view id.
        mCommonBtn.setOnClickListener(this);

        // Loading button icon
        ImageLoader.loadAssets(getContext(), SmiliesFactory.getIcon(), mCommonBtn);
    }

    /**
     * Hide
     */
    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Initializes the layout once: pages, bound editor and text size
     *
     * @param editText
     * @param size
     * @param isMini
     * @return this
     */
    public SmiliesLayout init(EditText editText, int size, boolean isMini) {
        // The flag makes this overload run only once; later calls return without rebinding the
        // editor or changing the size. The single-argument init has no such guard.
        if (!mInitialized) {
            mInitialized = true;
            init(isMini);
            bind(editText);
            setSize(size);
        }
        return this;
    }

    /**
     * Sets up pager, pages and index
     *
     * @param isMini
     * @return this
     */
    public SmiliesLayout init(boolean isMini) {
        // Setting pager adapter
        mPageAdapter = new SPagerAdapter(getContext(), mGridListener);
        // Init pages
        mPageAdapter.initPages(isMini);
        // Setting view pager
        mPager.setAdapter(mPageAdapter);
        // Register page change listener
        mPager.addOnPageChangeListener(mPageListener);

        // Initial index
        mIndex.setViewPager(mPager);
        // The indicator needs the page count, so this must come after initPages; before that, the
        // adapter's count is 0.
        mIndex.setPages(mPageAdapter.getCount());
        mIndex.setStyles(3, false, R.color.white, R.color.white_30);
        // Each indicator cell is 14 dp wide, converted to pixels for the current screen density.
        mIndex.setCellWidth(ScreenUtils.dipToPx(SmiliesLayout.this.getContext(), 14.0F));
        // This schedules a redraw so the indicator shows the new page count and styles.
        mIndex.postInvalidate();

        // Hidden expand button
        if (isMini) {
            // In mini mode the custom-page button is hidden, leaving only the default emoji
            // button.
            mCommonBtn.setVisibility(View.GONE);
        }

        return this;
    }

    /**
     * SmiliesLayout text size
     *
     * @param size
     * @return this
     */
    public SmiliesLayout setSize(int size) {
        // The size arrives in dp and is stored in pixels. This pixel value is what
        // SmiliesInput.input receives when it builds an emoji span.
        this.mTextSize = ScreenUtils.dipToPx(getContext(), size);
        return this;
    }

    /**
     * SmiliesLayout String editor
     *
     * @param editText
     * @return this
     */
    public SmiliesLayout bind(EditText editText) {
        this.mEditText = editText;
        return this;
    }

    /**
     * SmiliesLayout listener
     *
     * @param listener
     * @return this
     */
    public SmiliesLayout setListener(SmiliesListener listener) {
        this.mListener = listener;
        return this;
    }

    /**
     * Page change listener
     */
    private SimpleOnPageChangeListener mPageListener = new SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int index) {
            SmiliesPage page = mPageAdapter.getItem(index);
            // The selected page's type decides which button looks active.
            toggleBtn(page.getPageType());
        }
    };

    /**
     * Grid item listener
     */
    private GridItemListener mGridListener = new GridItemListener() {

        @Override
        public void onItemClick(SmiliesPage page, SmiliesItem item) {
            // Items with an empty id, such as blank cells, are ignored.
            if (StringUtils.isEmpty(item.getId())) return;
            switch (page.getPageType()) {
                case 1: // Default Emoji
                    // The id "s_btn_delete" marks the delete cell. Instead of inserting text, it
                    // works like backspace through SmiliesInput.delete.
                    if (item.getId().equals("s_btn_delete")) {
                        // Delete emoji
                        if (mEditText != null) {
                            SmiliesInput.delete(mEditText);
                        }
                    } else {
                        // Insert emoji
                        if (mEditText != null) {
                            // mTextSize stays 0 until setSize runs, either directly or through the
                            // three-argument init.
                            SmiliesInput.input(getContext(), mEditText, mTextSize, item.getId());
                        }
                    }
                    break;
                case 2: // Custom GIF Smilies
                    // Custom smilies are not put into the editor. Their page type and id go to the
                    // SmiliesListener, if one is set.
                    if (mListener != null)
                        mListener.onSmiliesClicked(page.getPageType(), item.getId());
                    break;
            }
        }

        @Override
        public void onItemLongClick(SmiliesPage page, SmiliesItem item) {
            // Long presses on default emoji pages are ignored; only type 2 reports a selection.
            switch (page.getPageType()) {
                case 2: // Custom GIF Smilies
                    if (mListener != null)
                        mListener.onSmiliesSelected(page.getPageType(), item.getId());
                    break;
            }
        }
    };

    /**
     * Click listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smilies_static_view) {
            // Switch to default emoji page
            mPager.setCurrentItem(0, false);
            mIndex.setCurrentIndex(0);
        } else if (v.getId() == R.id.smilies_common_view) {
            // Switch to custom gif smilies page
            int index = SmiliesFactory.getPages();
            // Both the pager and the indicator switch, without animation, to the page index that
            // SmiliesFactory.getPages() reports.
            mPager.setCurrentItem(index, false);
            mIndex.setCurrentIndex(index);
        }
    }

    /**
     * Change button background style
     *
     * @param pageType
     */
    private void toggleBtn(int pageType) {
        // Type 1 highlights the default emoji button; any other type highlights the custom button.
        // The other button's background is cleared to transparent.
        if (pageType == 1) { // Choose default emoji page
            mStaticBtn.setBackgroundResource(R.color.white_30);
            mCommonBtn.setBackgroundResource(R.color.transparent);
        } else { // Choose custom gif smilies page
            mStaticBtn.setBackgroundResource(R.color.transparent);
            mCommonBtn.setBackgroundResource(R.color.white_30);
        }
    }

}
