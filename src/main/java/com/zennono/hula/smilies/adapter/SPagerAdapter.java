/*
 * Pager adapter that turns each SmiliesPage into a GridView page. The page list is empty until
 * initPages fills it from SmiliesFactory. instantiateItem inflates a grid sized to the page's
 * column count and gives it its own SGridAdapter, with every grid sharing one GridItemListener;
 * destroyItem removes that view again.
 */
package com.zennono.hula.smilies.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zennono.hula.smilies.R;
import com.zennono.hula.smilies.data.SmiliesPage;
import com.zennono.hula.smilies.factory.SmiliesFactory;
import com.zennono.hula.smilies.listener.GridItemListener;

import java.util.ArrayList;
import java.util.List;

public class SPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<SmiliesPage> mPages;
    private GridItemListener mListener;

    public SPagerAdapter(Context context, GridItemListener listener) {
        this.mContext = context;
        this.mPages = new ArrayList<>();
        this.mListener = listener;
    }

    public void initPages(boolean isSimple) {
        // Replaces the list wholesale. SmiliesLayout calls this before attaching the adapter to
        // its pager, so the pager sees the full count from the start.
        this.mPages = SmiliesFactory.getPageList(isSimple);
    }

    public SmiliesPage getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        SmiliesPage page = mPages.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_smilies_page_layout, null);
        GridView mGridView = (GridView) view.findViewById(R.id.smilies_page_gv);
        mGridView.setNumColumns(page.getPageColumns());
        // Setting grid adapter
        mGridView.setAdapter(new SGridAdapter(mContext, page, mListener));
        // The page view itself is returned as the key object. That is why isViewFromObject
        // compares by identity and destroyItem casts the object back to a View.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
