/*
 * Forwards the game SDK's public calls to a plugin service object that is looked up once, when the
 * bridge is built. On the way in, the SDK's own model types become the plugin API's model types,
 * and results are converted back on the way out. Most of that conversion goes through SwitchData;
 * BuyInfo, PayResultInfo and SkuDetail lists are copied inline here. Every public method first
 * checks whether the lookup found a service. If it did not, the method returns a fixed fallback
 * (-5, -1, null, false, an empty string or NotLogin) or simply returns. Asynchronous results
 * arrive through anonymous GamePluginCallback adapters that pass (resultCode, data) on to whatever
 * listener type the caller supplied.
 */
package com.sdk.commplatform.impl.odin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elrotec.plugable.api.IServiceGamePlugin;
import com.elrotec.plugable.api.game.callback.GamePluginCallback;
import com.sdk.commplatform.CallbackListener;
import com.sdk.commplatform.MiscCallbackListener;
import com.sdk.commplatform.OnInitCompleteListener;
import com.sdk.commplatform.PageCallbackListener;
import com.sdk.commplatform.entry.AppInfo;
import com.sdk.commplatform.entry.BundleInfo;
import com.sdk.commplatform.entry.BundleList;
import com.sdk.commplatform.entry.BuyInfo;
import com.sdk.commplatform.entry.GiftList;
import com.sdk.commplatform.entry.LoginInfo;
import com.sdk.commplatform.entry.LoginStatus;
import com.sdk.commplatform.entry.MyBundleInfo;
import com.sdk.commplatform.entry.MyBundleList;
import com.sdk.commplatform.entry.MyGiftInfo;
import com.sdk.commplatform.entry.MyGiftList;
import com.sdk.commplatform.entry.PayResult;
import com.sdk.commplatform.entry.PayResultInfo;
import com.sdk.commplatform.entry.Payment;
import com.sdk.commplatform.entry.PaymentState;
import com.sdk.commplatform.entry.QueryPayment;
import com.sdk.commplatform.entry.SkuDetail;
import com.sdk.commplatform.entry.UserProfile;
import com.sdk.commplatform.impl.util.SwitchData;

import java.util.ArrayList;
import java.util.List;

public final class GamePluginServiceBridge extends BaseServiceBridge {
	/**
	 * Set at most once, by findService during construction, and never reassigned, so an instance
	 * whose lookup fails stays without a service for its whole life. Every public method guards
	 * against it being null.
	 */
	private IServiceGamePlugin gamePluginService;

	public GamePluginServiceBridge() {
		// The lookup runs in the constructor, so the service must already be obtainable through
		// getService when the bridge is created; creating the bridge earlier leaves the field
		// null.
		findService();
	}

	/**
	 * Casts whatever getService returns to IServiceGamePlugin. A non-null object of another type
	 * would throw ClassCastException here, inside the constructor.
	 */
	private void findService() {
		Object service = getService();
		if (service != null) {
			gamePluginService = (IServiceGamePlugin) service;
		}
	}

	@Override
	protected String getInterfaceName() {
		// Interface name this bridge reports through the base-class hook.
		return "IServiceGamePlugin";
	}

	@Override
	protected String getServiceName() {
		// Service name this bridge reports through the base-class hook.
		return "GamePluginService";
	}

	public void Init(int orientation, AppInfo appInfo,
					 final CallbackListener<Integer> callback) {
		// Without a service the listener is told -5 synchronously, before Init returns, instead of
		// later from the plugin.
		if (gamePluginService == null) {
			if (callback != null)
				callback.callback(-5, null);
			return;
		}
		// The orientation is passed through unchanged; only AppInfo is converted to the plugin's
		// model type.
		gamePluginService.Init(orientation,
				SwitchData.switchAppInfo(appInfo),
				new GamePluginCallback<Integer>() {
					@Override
					public void onResult(int resultCode, Integer data) {
						if (callback != null) {
							callback.callback(resultCode, data);
						}
					}
				}
		);
	}

	/**
	 * Unlike Init, this variant returns the plugin's synchronous status as well as reporting
	 * completion later through the listener. Callers may therefore see a result twice: once as the
	 * return value and once in finishInitProcess.
	 */
	public int init(Activity ma, AppInfo appInfo,
					final OnInitCompleteListener onInitCompleteListener) {
		// The fallback matches Init's code: -5 is both returned and delivered to the listener
		// immediately.
		if (gamePluginService == null) {
			if (onInitCompleteListener != null) {
				onInitCompleteListener.finishInitProcess(-5);
			}
			return -5;
		}
		return gamePluginService.init(ma, SwitchData.switchAppInfo(appInfo),
				new GamePluginCallback<Integer>() {
					@Override
					public void onResult(int resultCode, Integer data) {
						if (onInitCompleteListener != null) {
							onInitCompleteListener.finishInitProcess(resultCode);
						}
					}
				}
		);
	}

	public void destroy() {
		if (gamePluginService == null) return;
		gamePluginService.destroy();
	}

	public String getAppName() {
		// A null name here means there is no service; it does not describe the app.
		if (gamePluginService == null) return null;
		return gamePluginService.getAppName();
	}

	public void Login(Context context,
					  final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		// With no service this returns without calling the listener, so a caller waiting for
		// finishLoginProcess gets no callback.
		if (gamePluginService == null) return;
		// Only the result code reaches the listener; the Bundle the plugin returns with it is
		// discarded. Use LoginEx when the caller needs that data.
		gamePluginService.Login(context, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int resultCode, Bundle data) {
				if (onLoginProcessListener != null) {
					onLoginProcessListener.finishLoginProcess(resultCode);
				}
			}
		});
	}

	public void LoginEx(Context context, Bundle bundle, final CallbackListener<Bundle> onLoginProcessListener) {
		// As with Login, a missing service means the listener is never called.
		if (gamePluginService == null) return;
		gamePluginService.LoginEx(context, bundle, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int resultCode, Bundle data) {
				if (onLoginProcessListener != null) {
					onLoginProcessListener.callback(resultCode, data);
				}
			}
		});
	}

	public boolean isLogined() {
		if (gamePluginService == null) return false;
		return gamePluginService.isLogined();
	}

	/**
	 * Returns -1 without a service. That check comes before buyInfo is read, so a null buyInfo
	 * only throws when a service is present.
	 */
	public int UniPayAsyn(BuyInfo buyInfo, Context context, final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		if (gamePluginService == null)
			return -1;
		// Copies eight fields one by one into the plugin's own BuyInfo type. A field added to the
		// SDK type is not forwarded unless a setter call is added here and in UniPay.
		com.elrotec.plugable.api.game.model.BuyInfo tmpBuyInfo = new com.elrotec.plugable.api.game.model.BuyInfo();
		tmpBuyInfo.setSerial(buyInfo.getSerial());
		tmpBuyInfo.setProductId(buyInfo.getProductId());
		tmpBuyInfo.setProductName(buyInfo.getProductName());
		tmpBuyInfo.setProductPrice(buyInfo.getProductPrice());
		tmpBuyInfo.setProductOrginalPrice(buyInfo.getProductOrginalPrice());
		tmpBuyInfo.setCount(buyInfo.getCount());
		tmpBuyInfo.setPayDescription(buyInfo.getPayDescription());
		tmpBuyInfo.setDescription(buyInfo.getDescription());
		// The plugin's return value is passed straight back; the final pay result arrives
		// separately through finishPayProcess.
		return gamePluginService.UniPayAsyn(tmpBuyInfo, context, new com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener() {

					@Override
					public void finishPayProcess(int arg) {
						if (onPayProcessListener != null) {
							onPayProcessListener.finishPayProcess(arg);
						}
					}
				}
		);
	}

	/**
	 * Same field copy and listener wrapping as UniPayAsyn, but it calls the plugin's UniPay entry
	 * point.
	 */
	public int UniPay(BuyInfo buyInfo, Context context, final MiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		if (gamePluginService == null)
			return -1;
		com.elrotec.plugable.api.game.model.BuyInfo tmpBuyInfo = new com.elrotec.plugable.api.game.model.BuyInfo();
		tmpBuyInfo.setSerial(buyInfo.getSerial());
		tmpBuyInfo.setProductId(buyInfo.getProductId());
		tmpBuyInfo.setProductName(buyInfo.getProductName());
		tmpBuyInfo.setProductPrice(buyInfo.getProductPrice());
		tmpBuyInfo.setProductOrginalPrice(buyInfo.getProductOrginalPrice());
		tmpBuyInfo.setCount(buyInfo.getCount());
		tmpBuyInfo.setPayDescription(buyInfo.getPayDescription());
		tmpBuyInfo.setDescription(buyInfo.getDescription());
		return gamePluginService.UniPay(tmpBuyInfo, context, new com.elrotec.plugable.api.game.callback.MiscCallbackListener.OnPayProcessListener() {

					@Override
					public void finishPayProcess(int arg) {
						if (onPayProcessListener != null) {
							onPayProcessListener.finishPayProcess(arg);
						}
					}
				}
		);
	}

	/**
	 * Without a service the caller gets -5 and false.
	 */
	public void checkPaySuccess(String orderSn, Context context, final CallbackListener<Boolean> callback) {
		if (gamePluginService == null) {
			callback.callback(-5, false);
			return;
		}
		gamePluginService.checkPaySuccess(orderSn, context, new GamePluginCallback<Boolean>() {
			@Override
			public void onResult(int resultCode, Boolean data) {
				callback.callback(resultCode, data);
			}
		});
	}

	/**
	 * Without a service the caller gets -5 and a null PayResultInfo.
	 */
	public void SearchPayResultInfo(String orderSn, Context context, final CallbackListener<PayResultInfo> callback) {
		if (gamePluginService == null) {
			callback.callback(-5, null);
			return;
		}
		gamePluginService.SearchPayResultInfo(orderSn, context, new GamePluginCallback<com.elrotec.plugable.api.game.model.PayResultInfo>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.PayResultInfo data) {
				if (callback != null) {
					// A PayResultInfo is always built, even when the plugin sends no data. For
					// example, if data is null the listener still gets a non-null object holding
					// the type's default field values, alongside the plugin's result code.
					PayResultInfo payResultInfo = new PayResultInfo();
					if (data != null) {
						// Six fields are copied across by hand from the plugin's model to the
						// SDK's model.
						payResultInfo.isSuccess = data.isSuccess;
						payResultInfo.orderSerial = data.orderSerial;
						payResultInfo.goodsId = data.goodsId;
						payResultInfo.goodsName = data.goodsName;
						payResultInfo.goodsCount = data.goodsCount;
						payResultInfo.payDescription = data.payDescription;
					}
					callback.callback(resultCode, payResultInfo);
				}
			}
		});

	}

	public void Logout(int force, Context activity) {
		if (gamePluginService == null) return;
		// The force flag is handed to the plugin unchanged.
		gamePluginService.Logout(force, activity);
	}

	public String getLoginUin() {
		// Returns null when there is no service, unlike getSessionId, which returns an empty
		// string.
		if (gamePluginService == null) return null;
		return gamePluginService.getLoginUin();
	}

	/**
	 * Returns -1 without a service and never calls payListener in that case.
	 */
	public int UniPayExt(Payment payment, Context context, final CallbackListener<PayResult> payListener) {
		if (gamePluginService == null) {
			return -1;
		}
		// The Payment is converted to the plugin's type on the way in, and the PayResult is
		// converted back before the listener sees it. Both conversions are left to SwitchData.
		return gamePluginService.UniPayExt(SwitchData.switchToDyPayment(payment), context, new GamePluginCallback<com.elrotec.plugable.api.game.model.PayResult>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.PayResult data) {
				if (payListener != null) {
					payListener.callback(resultCode, SwitchData.switchToPayResult(data));
				}
			}
		});
	}

	/**
	 * Follows the same pattern as UniPayExt: -1 without a service, and SwitchData conversions for
	 * the query and for the returned PaymentState.
	 */
	public int queryPayment(QueryPayment queryPayment, Context context, final CallbackListener<PaymentState> paymentListener) {
		if (gamePluginService == null) {
			return -1;
		}
		return gamePluginService.queryPayment(SwitchData.switchToDyQueryPayment(queryPayment), context, new GamePluginCallback<com.elrotec.plugable.api.game.model.PaymentState>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.PaymentState data) {
				if (paymentListener != null) {
					paymentListener.callback(resultCode, SwitchData.switchToPaymentState(data));
				}
			}
		});
	}

	public void pause(final PageCallbackListener.OnPauseCompleteListener onPauseCompleteListener) {
		if (gamePluginService == null) return;
		// The plugin's result code and data are both ignored; the listener only learns that
		// pausing finished. With no service, onComplete is never called.
		gamePluginService.pause(new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int resultCode, Integer data) {
				if (onPauseCompleteListener != null) {
					onPauseCompleteListener.onComplete();
				}
			}
		});
	}

	/**
	 * Takes two separate listeners because the plugin reports resuming and exiting through two
	 * distinct callbacks.
	 */
	public void gameResumeOrExit(Context activity, final CallbackListener<Integer> onResumeListener,
								 final CallbackListener<Integer> onExitListener) {
		if (gamePluginService == null) {
			// With no service, each non-null listener receives -1 synchronously. A caller that
			// supplied both listeners therefore gets two callbacks at once.
			if (onResumeListener != null) {
				onResumeListener.callback(-1, null);
			}
			if (onExitListener != null) {
				onExitListener.callback(-1, null);
			}
			return;
		}
		// Each plugin callback is routed only to its matching SDK listener: the first to
		// onResumeListener, the second to onExitListener.
		gamePluginService.gameResumeOrExit(activity, new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int resultCode, Integer data) {
				if (onResumeListener != null) {
					onResumeListener.callback(resultCode, data);
				}
			}
		}, new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int resultCode, Integer data) {
				if (onExitListener != null) {
					onExitListener.callback(resultCode, data);
				}
			}
		});
	}

	public int getBundleInfo(Context context, final CallbackListener<BundleList<BundleInfo>> callback) {
		if (gamePluginService == null) {
			return -1;
		}
		// The plugin's BundleList of plugin BundleInfo is converted as a whole by SwitchData
		// before it reaches the caller.
		return gamePluginService.getBundleInfo(context, new GamePluginCallback<com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo>>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.BundleList<com.elrotec.plugable.api.game.model.BundleInfo> data) {
				if (callback != null) {
					callback.callback(resultCode, SwitchData.switchToBundleList(data));
				}
			}
		});
	}

	public int subscribeBundle(Context context, String channel, String cputag, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) {
			return -1;
		}
		// The channel and cputag strings are passed to the plugin untouched; the integer result is
		// forwarded as is.
		return gamePluginService.subscribeBundle(context, channel, cputag, new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int resultCode, Integer data) {
				if (callback != null) {
					callback.callback(resultCode, data);
				}
			}
		});
	}

	public int getMyBundle(Context context, int pageIndex, final CallbackListener<MyBundleList<MyBundleInfo>> callback) {
		if (gamePluginService == null) {
			return -1;
		}
		// The page index is passed through unchanged; the paged result is converted by
		// SwitchData.switchToMyBundleList.
		return gamePluginService.getMyBundle(context, pageIndex, new GamePluginCallback<com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo>>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.MyBundleList<com.elrotec.plugable.api.game.model.MyBundleInfo> data) {
				if (callback != null) {
					callback.callback(resultCode, SwitchData.switchToMyBundleList(data));
				}
			}
		});
	}

	public void SetDebugMode(Context context, boolean isDebug, int fWriteFile, int fileLevel) {
		if (gamePluginService == null) return;
		// All four debug settings go to the plugin unchanged; without a service the call does
		// nothing.
		gamePluginService.SetDebugMode(context, isDebug, fWriteFile, fileLevel);
	}

	public int getSkuDetails(Context context, final CallbackListener<List<SkuDetail>> callback) {
		if (gamePluginService == null) {
			return -1;
		}
		// Returns -1 without a service; otherwise it returns whatever status the plugin returns.
		return gamePluginService.getSkuDetails(context, new GamePluginCallback<List<com.elrotec.plugable.api.game.model.SkuDetail>>() {
			@Override
			public void onResult(int resultCode, List<com.elrotec.plugable.api.game.model.SkuDetail> data) {
				if (callback != null) {
					// The listener always receives a non-null list. If the plugin sends null or an
					// empty list, the caller gets an empty list.
					List<SkuDetail> skuDetailList = new ArrayList<>();
					if (data != null && !data.isEmpty()) {
						for (int i = 0; i < data.size(); i++) {
							SkuDetail skuDetail = SwitchData.switchToSkuDetail(data.get(i));
							// Entries that SwitchData cannot convert are dropped. For example, if
							// the plugin returns three SKUs and one converts to null, the caller
							// receives a list of two, in the original order.
							if (skuDetail != null) {
								skuDetailList.add(skuDetail);
							}
						}
					}
					callback.callback(resultCode, skuDetailList);
				}
			}
		});
	}

	/**
	 * A missing service makes this return silently, without the -5 callback that Init gives.
	 */
	public void ClientInit(int orientation, AppInfo appInfo, String commServerhost, final CallbackListener<Integer> callback) {
		if (gamePluginService == null)
			return;
		// Same as Init, except that the server host string is also passed through unchanged.
		gamePluginService.ClientInit(orientation,
				SwitchData.switchAppInfo(appInfo), commServerhost,
				new GamePluginCallback<Integer>() {
					@Override
					public void onResult(int resultCode, Integer data) {
						if (callback != null) {
							callback.callback(resultCode, data);
						}
					}
				}
		);
	}

	public void ClientLogin(Context context, final MiscCallbackListener.OnLoginProcessListener onLoginProcessListener) {
		if (gamePluginService == null) return;
		// Like Login, this forwards only the result code and discards the plugin's Bundle.
		gamePluginService.ClientLogin(context, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int resultCode, Bundle data) {
				if (onLoginProcessListener != null) {
					onLoginProcessListener.finishLoginProcess(resultCode);
				}
			}
		});
	}

	public void ClientLogin4HiGame(Context context, Bundle param, final MiscCallbackListener.OnClientLoginProcessListener onClientLoginProcessListener) {
		if (gamePluginService == null) return;
		// Unlike ClientLogin, both the result code and the plugin's Bundle are passed to the
		// listener.
		gamePluginService.ClientLogin4HiGame(context, param, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int arg, Bundle bundle) {
				if (onClientLoginProcessListener != null) {
					onClientLoginProcessListener.finishLoginProcess(arg, bundle);
				}
			}
		});
	}

	public void LoginService(Context context, CallbackListener<LoginInfo> callbackListener) {
		if (gamePluginService == null) return;
		// The plugin's LoginInfo is converted by SwitchData before delivery; the result code is
		// passed through unchanged.
		gamePluginService.LoginService(context, new GamePluginCallback<com.elrotec.plugable.api.game.model.LoginInfo>() {
			@Override
			public void onResult(int arg, com.elrotec.plugable.api.game.model.LoginInfo data) {
				if (callbackListener != null) {
					callbackListener.callback(arg, SwitchData.switchToLoginInfo(data));
				}
			}
		});
	}

	public void setProfileUpdateListener(CallbackListener<UserProfile> listener) {
		if (gamePluginService == null) return;
		// Registers a long-lived adapter with the plugin. Every profile update the plugin reports
		// later is converted and forwarded to this listener. With no service, nothing is
		// registered and the listener is never called.
		gamePluginService.setProfileUpdateListener(new GamePluginCallback<com.elrotec.plugable.api.game.model.UserProfile>() {
			@Override
			public void onResult(int arg, com.elrotec.plugable.api.game.model.UserProfile data) {
				if (listener != null) {
					listener.callback(arg, SwitchData.switchToUserProfile(data));
				}
			}
		});
	}

	public int getProfile(Context context, final CallbackListener<Bundle> callback) {
		if (gamePluginService == null) return -1;
		// The profile comes back as a raw Bundle with no conversion step.
		return gamePluginService.getProfile(context, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int result, Bundle data) {
				if (callback != null) {
					callback.callback(result, data);
				}
			}
		});
	}

	public int getGiftList(Context context, int page, String sort, int limit, int offset, final CallbackListener<GiftList<Bundle>> callback) {
		if (gamePluginService == null) return -1;
		// The paging and sorting arguments go straight to the plugin; only the GiftList wrapper is
		// converted. Its elements stay Bundles.
		return gamePluginService.getGiftList(context, page, sort, limit, offset, new GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>>() {
			@Override
			public void onResult(int arg, com.elrotec.plugable.api.game.model.GiftList<Bundle> data) {
				if (callback != null) {
					callback.callback(arg, SwitchData.switchToGiftList(data));
				}
			}
		});
	}

	public int getGift(Context context, String giftId, String csrfToken, final CallbackListener<String> callback) {
		if (gamePluginService == null) return -1;
		// The gift id and token strings are forwarded untouched, and the plugin's string result
		// reaches the caller as is.
		return gamePluginService.getGift(context, giftId, csrfToken, new GamePluginCallback<String>() {
			@Override
			public void onResult(int result, String data) {
				if (callback != null) {
					callback.callback(result, data);
				}
			}
		});
	}

	public int getMyGifts(Context context, int page, int limit, final CallbackListener<GiftList<Bundle>> callback) {
		if (gamePluginService == null) return -1;
		// Uses the same GiftList conversion as getGiftList, but with only page and limit.
		return gamePluginService.getMyGifts(context, page, limit, new GamePluginCallback<com.elrotec.plugable.api.game.model.GiftList<Bundle>>() {
			@Override
			public void onResult(int arg, com.elrotec.plugable.api.game.model.GiftList<Bundle> data) {
				if (callback != null) {
					callback.callback(arg, SwitchData.switchToGiftList(data));
				}
			}
		});
	}

	public int subVIP(Context context, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) return -1;
		// Returns -1 without a service, otherwise the plugin's status; the later integer result is
		// forwarded unchanged.
		return gamePluginService.subVIP(context, new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int arg, Integer data) {
				if (callback != null) {
					callback.callback(arg, data);
				}
			}
		});
	}

	public int unSubVIP(Context context, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) return -1;
		// Mirrors subVIP, calling the plugin's unSubVIP instead.
		return gamePluginService.unSubVIP(context, new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int arg, Integer data) {
				if (callback != null) {
					callback.callback(arg, data);
				}
			}
		});
	}

	public int validApp(Context context, String statisticsSDKConfigKey, String statisticsSDKConfigValue, String authKey, final CallbackListener<Integer> callback) {
		if (gamePluginService == null) return -1;
		// All three string arguments are handed to the plugin as they are.
		return gamePluginService.validApp(context, statisticsSDKConfigKey, statisticsSDKConfigValue, authKey, new GamePluginCallback<Integer>() {
			@Override
			public void onResult(int arg, Integer data) {
				if (callback != null) {
					callback.callback(arg, data);
				}
			}
		});
	}

	public int subscribePkg(Context context, Bundle param, final CallbackListener<Bundle> callback) {
		if (gamePluginService == null) return -1;
		// The parameter Bundle goes in and the result Bundle comes out without conversion.
		return gamePluginService.subscribePkg(context, param, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int result, Bundle data) {
				if (callback != null) {
					callback.callback(result, data);
				}
			}
		});
	}

	public void querySubscription(Context context, Bundle param, final CallbackListener<Bundle> callback) {
		if (gamePluginService == null) return;
		// Unlike subscribePkg, this returns nothing, and with no service the listener is never
		// called.
		gamePluginService.querySubscription(context, param, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int result, Bundle data) {
				if (callback != null) {
					callback.callback(result, data);
				}
			}
		});
	}

	public int getMyGift(Context context, int page, final CallbackListener<MyGiftList<MyGiftInfo>> callback) {
		if (gamePluginService == null) return -1;
		// The result is converted by SwitchData.switchToMyGiftList. This is separate from
		// getMyGifts, which returns a GiftList of Bundles.
		return gamePluginService.getMyGift(context, page, new GamePluginCallback<com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo>>() {
			@Override
			public void onResult(int resultCode, com.elrotec.plugable.api.game.model.MyGiftList<com.elrotec.plugable.api.game.model.MyGiftInfo> data) {
				if (callback != null) {
					callback.callback(resultCode, SwitchData.switchToMyGiftList(data));
				}
			}
		});
	}

	public int enterUserSetting(Context ma) {
		if (gamePluginService == null) return -1;
		// Passes the plugin's return value straight through; -1 means there is no service.
		return gamePluginService.enterUserSetting(ma);
	}

	public void setScreenOrientation(int orientation) {
		if (gamePluginService == null) return;
		gamePluginService.setScreenOrientation(orientation);
	}

	public void getChannelInfo(Context context, Bundle channelInfo) {
		if (gamePluginService == null) return;
		// The Bundle is handed to the plugin unchanged; nothing is returned to the caller.
		gamePluginService.getChannelInfo(context, channelInfo);
	}

	public int getAppId() {
		if (gamePluginService == null) return -1;
		// Without a service this returns -1, so callers cannot tell that value apart from a plugin
		// that itself reports -1.
		return gamePluginService.getAppId();
	}

	public LoginStatus getLoginStatus() {
		// Falls back to NotLogin when there is no service; otherwise the plugin's status is mapped
		// to the SDK enum by SwitchData.
		if (gamePluginService == null) return LoginStatus.NotLogin;
		return SwitchData.switchToLoginStatus(gamePluginService.getLoginStatus());
	}

	public String getSessionId() {
		// Returns an empty string rather than null when there is no service, unlike getLoginUin
		// and getAppName.
		if (gamePluginService == null) return "";
		return gamePluginService.getSessionId();
	}

	public int subscribe(Context context, Bundle bundle, final CallbackListener<Bundle> result) {
		if (gamePluginService == null) return -1;
		// Returns -1 without a service. The Bundle result is forwarded unchanged to the listener,
		// which this method calls result.
		return gamePluginService.subscribe(context, bundle, new GamePluginCallback<Bundle>() {
			@Override
			public void onResult(int arg, Bundle data) {
				if (result != null) {
					result.callback(arg, data);
				}
			}
		});
	}
}
