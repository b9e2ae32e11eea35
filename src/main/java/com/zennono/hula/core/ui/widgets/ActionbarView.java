/*
 * Controls an action bar made of a home icon, a title, and a menu slot that shows either text or
 * an icon. The child views come from this layout's own view tree by id. They are looked up only on
 * the first init call, which also makes the bar visible and stores the listener. setShowHome,
 * createTextMenu and createImageMenu use the child fields without null checks, so they need init
 * to have run first. setTitleText and the setMenu methods quietly do nothing before init. Clicks
 * on the home icon map to onHomeBtnClick, and clicks on either menu control map to
 * onMenuItemClick.
 */
package com.zennono.hula.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennono.hula.core.R;
import com.zennono.hula.core.tools.ViewTools;

/**
 * @ClassName ActionbarView
 */
public class ActionbarView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Makes sure initView runs once, so calling init again neither repeats the view lookups nor
	 * re-registers the click handlers.
	 */
	private boolean mInitialized;
	private ImageView custom_actionbar_home_iv;
	private TextView custom_actionbar_title_tv;
	private TextView custom_actionbar_menu_tv;
	private ImageView custom_actionbar_menu_iv;
	private FrameLayout custom_actionbar_menu_fl;

	public ActionbarView(Context context) {
		super(context);
	}

	public ActionbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionbarView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ActionbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	// 初始化界面
	private void initView(){
        custom_actionbar_home_iv = (ImageView) findViewById(R.id.custom_actionbar_home_iv);
        custom_actionbar_title_tv = (TextView) findViewById(R.id.custom_actionbar_title_tv);
        custom_actionbar_menu_fl = (FrameLayout) findViewById(R.id.custom_actionbar_menu_fl);
        custom_actionbar_menu_tv = (TextView) findViewById(R.id.custom_actionbar_menu_tv);
        custom_actionbar_menu_iv = (ImageView) findViewById(R.id.custom_actionbar_menu_iv);

        custom_actionbar_home_iv.setOnClickListener(this);
        custom_actionbar_menu_tv.setOnClickListener(this);
        custom_actionbar_menu_iv.setOnClickListener(this);
        // 翻转
		ViewTools.setViewFlip(custom_actionbar_home_iv);

		setVisibility(View.GONE);

		// 阻止事件继续传递
		this.setOnClickListener(this);
	}


	/**
	 * Can be called again to change the home button, the title or the listener. Each call replaces
	 * the listener and forces the bar visible.
	 */
	public void init(boolean showHome,String title,OnActionbarListener actionbarListener){
		if(!mInitialized){
			initView();
			mInitialized = true;
		}

		setVisibility(View.VISIBLE);

		// Passing null turns off all click callbacks while leaving the buttons clickable.
		this.mListener = actionbarListener;

		// 是否显示标题回退按钮
		setShowHome(showHome);

		// 标题
		setTitleText(title);

	}


	/**
	 * GONE, rather than INVISIBLE, also frees the icon's space in the RelativeLayout.
	 */
	public void setShowHome(boolean show){
		if(show){
			custom_actionbar_home_iv.setVisibility(View.VISIBLE);
		}else{
			custom_actionbar_home_iv.setVisibility(View.GONE);
		}
	}

	public void setTitleText(String titleText){
		if(custom_actionbar_title_tv!=null)
			custom_actionbar_title_tv.setText(titleText);
	}

	/**
	 * Hides the icon variant so that only one menu control is shown in the shared menu frame at a
	 * time.
	 */
	public void createTextMenu(int textResId){
	    custom_actionbar_menu_iv.setVisibility(View.GONE);
		custom_actionbar_menu_tv.setVisibility(View.VISIBLE);
		custom_actionbar_menu_tv.setText(textResId);
	}

    public void createTextMenu(String text){
        custom_actionbar_menu_iv.setVisibility(View.GONE);
        custom_actionbar_menu_tv.setVisibility(View.VISIBLE);
        custom_actionbar_menu_tv.setText(text);
    }

    /**
     * An id of 0 clears the image instead of passing 0 to setImageResource.
     */
    public void createImageMenu(int drawableResId){
        custom_actionbar_menu_tv.setVisibility(View.GONE);
        custom_actionbar_menu_iv.setVisibility(View.VISIBLE);
        if (drawableResId != 0){
            custom_actionbar_menu_iv.setImageResource(drawableResId);
        }else {
            custom_actionbar_menu_iv.setImageDrawable(null);
        }
    }

	/**
	 * Changes only the text and leaves visibility alone, unlike createTextMenu, which also
	 * switches the text control on.
	 */
	public void setMenuText(String text){
		if (custom_actionbar_menu_tv != null) {
			custom_actionbar_menu_tv.setText(text);
		}
	}

    public void setMenuIcon(int drawableResId){
        if (custom_actionbar_menu_iv != null) {
            custom_actionbar_menu_iv.setImageResource(drawableResId);
        }
    }

    public void setMenuEnabled(boolean enabled){
    	if (custom_actionbar_menu_tv != null) {
    		custom_actionbar_menu_tv.setEnabled(enabled);
    	}
    	if (custom_actionbar_menu_iv != null) {
    		custom_actionbar_menu_iv.setEnabled(enabled);
    	}
    }

	/**
	 * Toggles the container that holds both menu controls, so this hides or shows the menu
	 * whichever variant createTextMenu or createImageMenu chose.
	 */
	public void setMenuVisible(boolean visible){
        if (visible){
            if (custom_actionbar_menu_fl != null) {
                custom_actionbar_menu_fl.setVisibility(View.VISIBLE);
            }
        }else {
            if (custom_actionbar_menu_fl != null) {
                custom_actionbar_menu_fl.setVisibility(View.GONE);
            }
        }
	}
	
	/**
	 * Returns null until init has run.
	 */
	public TextView getTitleView(){
		return custom_actionbar_title_tv;
	}

	private OnActionbarListener mListener;
	/**
	 * Clicks on the bar itself, which is registered as its own listener in initView, match none of
	 * the ids, so they are consumed with no callback.
	 */
	@Override
	public void onClick(View view){
		int id = view.getId();
		if (id == R.id.custom_actionbar_home_iv) {// 标题栏 回退按钮
                if (mListener != null) {
                    mListener.onHomeBtnClick();
                }
		} else if (id == R.id.custom_actionbar_menu_tv) {// 标题栏 菜单按钮文字
                if (mListener != null) {
                    mListener.onMenuItemClick();
                }
		} else if (id == R.id.custom_actionbar_menu_iv) {// 标题栏 菜单按钮图片
                if (mListener != null) {
                    mListener.onMenuItemClick();
                }
		}
	}
	
	public interface OnActionbarListener{
		public void onHomeBtnClick();
		public void onMenuItemClick();
	}
}
