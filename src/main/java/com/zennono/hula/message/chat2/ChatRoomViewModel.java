/*
 * Drives the chat screen's widgets on behalf of the presenter. It looks up the views from the
 * activity, sets up a reversed message list and a four-column option grid, and turns user actions
 * into numbered presenter.onEvent calls. Those calls come from the inner adapter shared with the
 * child views, from dialog listeners and from the list scroll listener. setPresenter and onCreate
 * must run before any other method touches the views. onDestroy nulls the shared references, and
 * from then on callbacks guarded by a presenter or layout manager null check do nothing.
 */
package com.zennono.hula.message.chat2;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zennono.hula.core.AppData;
import com.zennono.hula.core.cache.UserObject;
import com.zennono.hula.core.db.model.ChatGroup;
import com.zennono.hula.core.db.model.IMMessage;
import com.zennono.hula.core.ui.base.BaseActivity;
import com.zennono.hula.core.ui.widgets.menu.CenterMenuDialog;
import com.zennono.hula.core.ui.widgets.ximage.BackgroundImageView;
import com.zennono.hula.core.ui.widgets.xview.ARecyclerView;
import com.zennono.hula.core.utils.StringUtils;
import com.zennono.hula.message.R;
import com.zennono.hula.message.chat2.view.ChatAddFriendView;
import com.zennono.hula.message.chat2.view.ChatAudioRecordView;
import com.zennono.hula.message.chat2.view.ChatCallChannelView;
import com.zennono.hula.message.chat2.view.ChatGameFightView;
import com.zennono.hula.message.chat2.view.ChatRoomInputView;
import com.zennono.hula.message.widgets.FightFloatingButton;
import com.zennono.hula.message.widgets.FriendApplyDialog;
import com.zennono.hula.message.widgets.SendToChatDialog;
import com.zennono.hula.smilies.listener.SmiliesListener;
import com.zennono.hula.smilies.tools.SmiliesFilter;
import com.zennono.hula.smilies.view.SmiliesLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomViewModel implements IChatRoomViewModel, View.OnClickListener, ARecyclerView.OnBlankClickListener, SmiliesListener {

	private IChatRoomPresenter mPresenter;
	/**
	 * A single inner adapter is handed to the input, call, friend, record and fight views, so
	 * every one of their callbacks funnels into presenter events.
	 */
	private IChatRoomViewAdapter mAdapter;

	// dynamic view
	private CenterMenuDialog mMenuDialog;
	/**
	 * The share dialog is rebuilt on each showNameCardDialog, while the apply and menu dialogs are
	 * created once and reused.
	 */
	private SendToChatDialog mShareDialog;
	private FriendApplyDialog mApplyDialog;

	// static view
	private BaseActivity mActivity;
	private LinearLayoutManager mListManager;

	// internal layout
	private View mContentView;
	private ARecyclerView mMessageView;
	private BackgroundImageView mBackgroundView;
	private ChatAddFriendView mFriendView;
	private ChatCallChannelView mCallView;
	private ChatGameFightView mFightView;
	private FightFloatingButton mFightBtn;
	private ChatAudioRecordView mRecordView;

	// input panel
	private ChatRoomInputView mInputView;
	private FrameLayout mPanelView;
	private SmiliesLayout mSmiliesView;
	private RecyclerView mOptionView;

	// listview keyboard listener
	private int mListViewHeight;
	/**
	 * Runs on every layout pass but only acts when the content view's height has changed since the
	 * last pass. For example, if the height drops from 1800 to 1100 as the keyboard opens, a
	 * re-scroll is posted. Because mListViewHeight starts at 0, the first real layout also
	 * triggers one.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mListLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if(mActivity != null && mContentView != null && mMessageView != null) {
				int height = mContentView.getHeight();
				if(height != mListViewHeight) {
					mListViewHeight = height;
					// Posting defers the scroll until the current layout pass has finished.
					mMessageView.post(ChatRoomViewModel.this::scrollToPosition);
				}
			}
		}
	};

	// listview listener
	private RecyclerView.OnScrollListener mListScrollListener =  new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// 滑动状态
			if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
				// list dragged
				mPresenter.onEvent(12);

			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// 滑动方向
			if(!recyclerView.canScrollVertically(-1)) {
				// list reached top
				mPresenter.onEvent(11);
			}
		}
	};

	/**
	 * The constructor touches no views; onCreate must run after the activity has set its content
	 * view.
	 */
	ChatRoomViewModel(BaseActivity activity) {
		mActivity = activity;
		mAdapter = new ChatRoomViewAdapter();
	}

	@Override
	public void onCreate() {
		// background
		mBackgroundView = mActivity.findView(R.id.chat_room_background_iv);

		// chat body
		mContentView = mActivity.findViewById(R.id.chat_room_content_view);
		mMessageView = mActivity.findViewById(R.id.chat_room_message_list_rv);
		mCallView = mActivity.findViewById(R.id.chat_room_call_channel_view);
		mFriendView = mActivity.findViewById(R.id.chat_room_add_friend_view);
		mRecordView = mActivity.findViewById(R.id.chat_room_audio_recorder_view);
		mFightView = mActivity.findViewById(R.id.chat_game_fight_panel_view);
		mFightBtn = mActivity.findViewById(R.id.chat_room_fight_start_btn);

		// chat input panel
		mInputView = mActivity.findViewById(R.id.chat_bottom_input_bar_view);
		mPanelView = mActivity.findViewById(R.id.chat_room_bottom_panel_view);
		mSmiliesView = mActivity.findViewById(R.id.chat_room_smilie_list_view);
		mOptionView = mActivity.findViewById(R.id.chat_room_more_option_rv);

		// message list
		mListManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, true);
		mListManager.setStackFromEnd(true);
		mMessageView.setLayoutManager(mListManager);
		mMessageView.setHasFixedSize(true);
		mMessageView.setItemAnimator(new DefaultItemAnimator());
		mMessageView.addOnScrollListener(mListScrollListener);
		mMessageView.getViewTreeObserver().addOnGlobalLayoutListener(mListLayoutListener);

		// more option list
		GridLayoutManager optionManager = new GridLayoutManager(mActivity, 4);
		mOptionView.setLayoutManager(optionManager);
		mOptionView.setHasFixedSize(true);
		mOptionView.setItemAnimator(new DefaultItemAnimator());

		// chat input panel
		mInputView.bind(mActivity, mContentView, mPanelView);
		mRecordView.bind(mInputView.getRecordBtn());
		mFightBtn.bind(mMessageView);

		// view listener
		mInputView.setAdapter(mAdapter);
		mCallView.setAdapter(mAdapter);
		mFriendView.setAdapter(mAdapter);
		mRecordView.setAdapter(mAdapter);
		mFightView.setAdapter(mAdapter);

		// view click
		mFightView.setOnClickListener(this);
		mFightBtn.setOnClickListener(this);
		mBackgroundView.setOnClickListener(this);
		mMessageView.setOnBlankClickListener(this);
	}

	@Override
	public void setPresenter(IChatRoomPresenter presenter) {
		mPresenter = presenter;
	}

	@Override
	public void setMessageAdapter(RecyclerView.Adapter adapter) {
		mMessageView.setAdapter(adapter);
	}

	@Override
	public void setOptionsAdapter(RecyclerView.Adapter adapter) {
		mOptionView.setAdapter(adapter);
	}

	@Override
	public void setGamesAdapter(RecyclerView.Adapter adapter) {
		mFightView.setGameAdapter(adapter);
	}

	@Override
	public void setCallAdapter(RecyclerView.Adapter adapter) {
		mCallView.setMemberAdapter(adapter);
	}

	@Override
	public LinearLayoutManager getLayoutManager() {
		return mListManager;
	}

	@Override
	public void setBackground(int resId) {
		mBackgroundView.setImageRes(resId);
	}

	@Override
	public void setBackground(String path) {
		mBackgroundView.setImagePath(path);
	}

	@Override
	public void scrollToPosition() {
		// The null checks make calls before setPresenter or after onDestroy harmless. The target
		// position comes from the presenter, with the list's own height passed as the offset.
		if(mPresenter != null && mListManager != null) {
			int position = mPresenter.getScrollPosition();
			mListManager.scrollToPositionWithOffset(position, mListManager.getHeight());
		}
	}

	/**
	 * post消息列表到底部
	 */
	@Override
	public void postToBottom() {
		// Posted so it runs after pending layout. Event 18 is sent before the list jumps to
		// position 0, the bottom row.
		if(mMessageView != null)
			mMessageView.post(() -> {
				if(mPresenter != null && mListManager != null) {
					// back to bottom
					mPresenter.onEvent(18);
					mListManager.scrollToPositionWithOffset(0, mListManager.getHeight());
				}
			});
	}

	/**
	 * 是否为列表从上到下第一个item
	 */
	@Override
	public boolean isListLastItem() {
		// Under reverse layout, first-visible position 0 is the bottom item, which is the last one
		// reading from top to bottom.
		return mListManager.findFirstVisibleItemPosition() == 0;
	}

	@Override
	public void inputChatDraft(CharSequence draft) {
		mInputView.inputText(draft);
	}

	@Override
	public void showCallView() {
		mCallView.show();
	}

	@Override
	public void hideCallView() {
		mCallView.hide();
	}

	@Override
	public void updateCallView(int size) {
		mCallView.updateSize(size);
	}

	@Override
	public void showRecordView() {
		mRecordView.show();
	}

	@Override
	public void hideRecordView(boolean isRelease, boolean giveup) {
		mRecordView.hide(isRelease, giveup);
	}

	@Override
	public void showFriendView(String avatar) {
		mFriendView.show();
		mFriendView.setAvatar(avatar);
	}

	@Override
	public void hideFriendView() {
		mFriendView.hide();
	}

	@Override
	public void showInputView() {
		mInputView.show();
	}

	@Override
	public void hideInputView() {
		mInputView.hide();
	}

	@Override
	public void showFightButton() {
		mFightBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFightButton() {
		mFightBtn.setVisibility(View.GONE);
	}

	@Override
	public void updateAudioVolume(int volume) {
		mRecordView.updateAudioVolume(volume);
	}

	@Override
	public CharSequence getInputContent() {
		return mInputView.getInputText();
	}

	@Override
	public void inputAtResult(int uid, String nickname) {
		// A uid of 0 or less, or an empty nickname, is silently ignored.
		if(uid > 0 && !StringUtils.isEmpty(nickname))
			mInputView.inputAtResult(uid, nickname);
	}

	@Override
	public void updateFightSelf(String icon, String name) {
		mFightView.updateSelf(icon, name);
	}

	@Override
	public void updateFightTarget(String icon, String name) {
		mFightView.updateTarget(icon, name);
	}

	@Override
	public void updateFightTarget(String[] icon, String name) {
		mFightView.updateTarget(icon, name);
	}

	/**
	 * 名片分享页面
	 */

	@Override
	public void showNameCardDialog(int type, int uid, String ncard, Object target) {
		mShareDialog = new SendToChatDialog(mActivity);
		// Type 1 casts the target to UserObject and every other type to ChatGroup. A target of the
		// other class throws ClassCastException.
		if(type == 1) {
			mShareDialog.setTarget((UserObject)target);
		} else {
			mShareDialog.setTarget((ChatGroup)target);
		}
		// The dialog text is the name_card_prefix string followed directly by ncard.
		mShareDialog.setMessage(mActivity.getString(R.string.name_card_prefix) + ncard);
		mShareDialog.setListener((listener, chatId, name) -> {
			if(mPresenter != null)
				// send name card
				mPresenter.onEvent(10, uid, name);
		});
		mShareDialog.show();
	}

	/**
	 * 申请加好友页面
	 */
	@Override
	public void showFriendApplyDialog(int uid) {
		if(mApplyDialog == null) {
			mApplyDialog = new FriendApplyDialog(mActivity);
		}
		mApplyDialog.setTarget(uid);
		// The listener is replaced on every call, so a reused dialog always reports to the current
		// presenter.
		mApplyDialog.setListener((target, content) -> {
			if(mPresenter != null)
				// apply friend
				mPresenter.onEvent(13, target, content);
		});
		mApplyDialog.show();
	}

	/**
	 * 消息体长按菜单
	 */
	@Override
	public void showMessageMenuDialog(int position, IMMessage message) {
		// Options are added in the fixed order transfer, copy, resend, delete, and delete is
		// always present. Example: your own text message (content type 1) in state 6 gets transfer
		// because its state is 6, copy because it is text, no resend because of state 6, and then
		// delete.
		List<Integer> list = new ArrayList<>();
		// 添加转发
		addTransferOption(message, list);
		// 添加默认复制
		addCopyOption(message, list);
		// 添加重发
		addResendOption(message, list);
		// 添加默认删除
		list.add(R.string.mm_item_delete);

		if(mMenuDialog == null)
			mMenuDialog = new CenterMenuDialog(mActivity);

		mMenuDialog.setIntData(list).refreshItem();
		// Options are matched by display text, so each label must equal getString of the same
		// resource added to the list. Event numbers 14 to 17 carry the message id, or the content
		// for copy, plus the position for delete.
		mMenuDialog.setListener((item, option) -> {
			if(mPresenter != null) {
				// transfer 14, copy 15, resend 16, delete 17
				if (option.equals(mActivity.getString(R.string.mm_item_transfer))) {
					mPresenter.onEvent(14, message.getMoid());
				} else if (option.equals(mActivity.getString(R.string.mm_item_copy))) {
					mPresenter.onEvent(15, message.getContent());
				} else if (option.equals(mActivity.getString(R.string.mm_item_resend))) {
					mPresenter.onEvent(16, message.getMoid());
				} else if (option.equals(mActivity.getString(R.string.mm_item_delete))) {
					mPresenter.onEvent(17, position, message.getMoid());
				}
			}
		}).show();
	}

	// 添加转发
	private void addTransferOption(IMMessage message, List<Integer> list) {
		int contentType = message.getContentType();
		// Content types outside this set never get the transfer option, whoever sent them.
		if((contentType == 1 || contentType == 15
				|| contentType == 29 || contentType == 3
				|| contentType == 4 || contentType == 5
				|| contentType == 6)) {
			// 别人的消息，或状态为6的自己的消息，可转发
			if(message.getFrom() != AppData.getUid() || message.getState() == 6) {
				list.add(R.string.mm_item_transfer);
			}
		}
	}

	// 添加复制
	private void addCopyOption(IMMessage message, List<Integer> list) {
		if(message.getContentType() == 1) {
			// only text message
			list.add(R.string.mm_item_copy);
		}
	}

	// 添加重发
	private void addResendOption(IMMessage message, List<Integer> list) {
		// 自己发的消息
		if(message.getFrom() == AppData.getUid()) {
			// 状态不为6和10时
			if(message.getState() != 6 && message.getState() != 10) {
				// Messages from other users never get resend.
				list.add(R.string.mm_item_resend);
			}
		}
	}

	/**
	 * 点击事件
	 */

	@Override
	public void onClick(View view) {
		// The fight button toggles the panel, floating it while it is GONE and sinking it
		// otherwise.
		if(view.getId() == R.id.chat_room_fight_start_btn) {
			// 对战面板隐藏时浮起，否则收起
			if(mFightView.getVisibility() == View.GONE) {
				// 先还原输入状态
				if(mInputView.setNormalState()) {
					mFightView.startFloat();
				} else {
					// 延时浮起
					mFightView.postDelayed(() -> mFightView.startFloat(), 300);
				}
			} else {
				mFightView.startSink();
			}
		} else if(view.getId() == R.id.chat_room_background_iv) {
			restoreInputState();
		}
	}

	/**
	 * 列表空白区域点击
	 */
	@Override
	public void onBlankClick() {
		restoreInputState();
	}

	/**
	 * 恢复输入状态
	 */
	@Override
	public void restoreInputState() {
		// Shared by background taps and blank list taps. It sinks the fight panel and returns the
		// input bar to its normal state.
		mFightView.startSink();
		mInputView.setNormalState();
	}

	/**
	 * 生命周期事件
	 */

	@Override
	public boolean onKeyBack() {
		// The && chain short-circuits, so once one view returns false the later views are not
		// asked. The result is true only when all five return true.
		return mInputView.onKeyBack() && mCallView.onKeyBack()
				&& mFriendView.onKeyBack() && mRecordView.onKeyBack() && mFightView.onKeyBack();
	}

	@Override
	public void onHomeBtnClick() {
		// Home and menu clicks both just hide the record view, after the presenter has seen the
		// same click.
		mRecordView.hide();
	}

	@Override
	public void onMenuItemClick() {
		mRecordView.hide();
	}

	@Override
	public void onStop() {
		mCallView.onStop();
		mFriendView.onStop();
		mRecordView.onStop();
		mFightView.onStop();
		mInputView.onStop();
	}

	@Override
	public void onDestroy() {

		// Dialogs are dismissed before their references are dropped, and the background bitmap is
		// cleared before the view reference is released.
		if(mShareDialog != null) {
			mShareDialog.dismiss();
			mShareDialog = null;
		}
		if(mApplyDialog != null) {
			mApplyDialog.dismiss();
			mApplyDialog = null;
		}
		if(mMenuDialog != null) {
			mMenuDialog.dismiss();
			mMenuDialog = null;
		}
		if(mBackgroundView != null) {
			mBackgroundView.setImageBitmap(null);
			mBackgroundView = null;
		}

		// Nulling the layout manager turns any scroll runnables still posted by scrollToPosition
		// or postToBottom into no-ops.
		mListManager = null;

		mAdapter = null;
		mPresenter = null;
		mActivity = null;
	}

	/**
	 * 微笑图标点击
	 *
	 * @param tag
	 * @param key
	 */
	@Override
	public void onSmiliesClicked(int tag, String key) {
		// Event 19 carries the clicked smilie key; the tag is not used.
		if(mPresenter != null) {
			// send smilies
			mPresenter.onEvent(19, key);
		}
	}

	/**
	 * 微笑图标选中
	 */
	@Override
	public void onSmiliesSelected(int tag, String key) {

	}

	/**
	 * Being an inner class, it reads the outer mPresenter and views directly. Each callback maps
	 * to one event number, from 1 to 9, and does nothing once the presenter is cleared.
	 */
	public class ChatRoomViewAdapter implements IChatRoomViewAdapter {

		@Override
		public void onInputTextChanged(int length, String text) {
			// Event 1 fires only when ChatAt.check accepts the new length and text.
			if(ChatAt.check(length, text) && mPresenter != null)
				// input @
				mPresenter.onEvent(1);
		}

		@Override
		public void onSendButtonClick(Editable text) {
			// Mentioned uids are taken from the full Editable before trailing whitespace is
			// trimmed off the text sent as event 2.
			int[] uids = ChatAt.filter(text);
			String draft = StringUtils.trimEnd(text.toString());
			if(mPresenter != null)
				// send text
				mPresenter.onEvent(2, draft, uids);
		}

		@Override
		public void onFriendAvatarClick() {
			if(mPresenter != null)
				mPresenter.onEvent(3);
		}

		@Override
		public void onAddFriendBtnClick() {
			if(mPresenter != null)
				mPresenter.onEvent(4);
		}

		@Override
		public void setRecordAudioCanceled(boolean cancel) {
			if(mPresenter != null)
				mPresenter.onEvent(5, cancel);
		}

		@Override
		public void onRecordBtnActionDown() {
			if(mPresenter != null)
				mPresenter.onEvent(6);
		}

		@Override
		public void onRecordBtnActionUp() {
			if(mPresenter != null)
				mPresenter.onEvent(7);
		}

		@Override
		public void onCallRoomBarClick() {
			if(mPresenter != null)
				mPresenter.onEvent(8);
		}

		@Override
		public void onJoinCallBtnClick() {
			if(mPresenter != null)
				mPresenter.onEvent(9);
		}

		@Override
		public void showSmiliesView(boolean visible) {
			// Runs on every call, even when hiding. It replaces any existing input filters with a
			// single SmiliesFilter and re-initialises the smilies layout against the input field
			// before toggling its visibility.
			EditText editText = mInputView.getInputView();
			editText.setFilters(new InputFilter[] { new SmiliesFilter(1024) });
			mSmiliesView.init(editText, 20, false);
			mSmiliesView.setListener(ChatRoomViewModel.this);
			mSmiliesView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void showOptionView(boolean visible) {
			mOptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void scrollToBottom() {
			// Reuses postToBottom, so event 18 also fires when the child views ask for a scroll to
			// the bottom.
			postToBottom();
		}
	}

}
