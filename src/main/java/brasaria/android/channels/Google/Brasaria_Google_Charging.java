/*
 * Runs in-app purchases and subscriptions through the Play Billing client and recovers purchases
 * left unfinished. GooglePay stores the request in static fields, connects if needed, looks up the
 * SkuDetails and launches the billing flow. The PurchasesUpdatedListener built in InitGoogle
 * passes each result to handlePurchase, which checks the RSA signature, consumes one-time items or
 * acknowledges subscriptions, and reports through the TstorePayListener. QueryPurchase and
 * onResume re-scan owned purchases. Those with an empty account id whose SKU is a
 * pre-registration, gift-card, points or EAP id are queued and later redeemed through server
 * verification when the game asks via Channel_Spreads. All state is static and shared by these
 * callbacks, so Init must run before any pay or query call.
 */
package brasaria.android.channels.Google;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.channels.Tstore.Brasaria_Tstore_Pay;
import brasaria.android.channels.USLoginUi.Brasaria_US_New_ReminderBox;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateMD5;

/**
 * Every billing callback reads and writes the static fields below, so one request's SKU, extend
 * params and listener stay in place until a later GooglePay, verify or consume call overwrites
 * them.
 */
@SuppressLint("HandlerLeak") public class Brasaria_Google_Charging {

	/**
	 * Purchases whose SKU equals the pre-registration id passed to checkGooglePreRegistrationCode;
	 * consumeGooglePreRegistrationCode reads from it and handlePurchase removes the entry it
	 * redeems.
	 */
	private static ArrayList<Purchase> packageCodeList;
	/**
	 * Set by consumeGooglePreRegistrationCode; handlePurchase sends a purchase with an empty
	 * account id to pre-registration verification when its first SKU equals this value.
	 */
	private static String mPreRegistrationId;
	/**
	 * Role id, role name and server id sent with each verification request; each verify method
	 * reloads them from the game info, except the pre-registration path, which uses the values the
	 * game passed in.
	 */
	private static String mRoleId;
	private static String mRoleName;
	private static String mGameServerId;
	/**
	 * Delivery URL for pre-registration verification, stored just before handlePurchase runs for
	 * that purchase.
	 */
	private static String mDeliverUrl;
	/**
	 * Extend params of the current payment, also used as the fallback extraInfo in PaymentFail and
	 * sendSdkPayLogs; the verify methods overwrite it with the params of the code being redeemed.
	 */
	private static String mExtendParams;
	/**
	 * JSON snapshot of the last matched SkuDetails; returnPaySuccessResult reads local price and
	 * currency from it and then clears it, so each snapshot feeds at most one result.
	 */
	private static String mSkuDetails;
	/**
	 * Owned purchases whose order id is empty, collected by queryGooglePurchases and not handled
	 * further here.
	 */
	private static ArrayList<Purchase> promotionCodeList;
	/**
	 * The gift-card, points and EAP lists pair up: each *PropId list holds prop ids fetched from
	 * the promotion-id service, and each *CodeList holds owned purchases whose first SKU matches
	 * one of them.
	 */
	private static ArrayList<Purchase> giftCardCodeList;
	private static ArrayList<String> giftCardPropId;
	private static ArrayList<Purchase> pointsCodeList;
	private static ArrayList<String> pointsPropId;
	private static ArrayList<Purchase> eapCodeList;
	private static ArrayList<String> eapPropId;
	/**
	 * SKU of the first queued purchase of each kind, set by the check* methods; handlePurchase
	 * uses these ids to choose the verification route, and the consume* methods use them to pick
	 * the purchase.
	 */
	private static String mGooglePromotionId;
	private static String mGooglePointsId;
	private static String mGoogleEapId;
	/**
	 * Delivery URLs and extend params per kind, saved by the check* methods and read once
	 * verification starts.
	 */
	private static String mPromotionDeliverUrl;
	private static String mPointsCodeDeliverUrl;
	private static String mEapCodeDeliverUrl;
	private static String mGiftCardExtendParams;
	private static String mPointsExtendParams;
	private static String mEapExtendParams;
	/**
	 * Receives every payment, pending and query outcome; each report checks it for null first, so
	 * results before startGoogleQuery or GooglePay are dropped.
	 */
	private static Brasaria_Tstore_Pay.TstorePayListener mGooglePayListener;
	/**
	 * Built in InitGoogle and set to null by Destroyed; code that dereferences it without a check
	 * relies on the surrounding catch blocks.
	 */
	private static BillingClient billingClient;
	/**
	 * True only after a setup callback returned OK; disconnects, setup errors and connection
	 * exceptions reset it to false.
	 */
	private static boolean isConnected;
	/**
	 * Set by GooglePay and cleared by the purchase update and by every failure path; while true, a
	 * successful setup relaunches the pending payment and onResume skips its query.
	 */
	private static boolean isPaying;
	/**
	 * Set on every onResume and cleared only by ConnectionGoogle's setup callback, which then runs
	 * one resume query if no payment is pending.
	 */
	private static boolean isResumePay;
	/**
	 * Set by handlePurchase around consume or acknowledge and cleared in their callbacks; onResume
	 * does not query while it is true.
	 */
	private static boolean isConsumming;
	/**
	 * Trimmed prop id of the current payment; onPurchasesUpdated handles only purchases whose
	 * first SKU equals it, and log and failure reports fall back to it.
	 */
	private static String SKU;
	/**
	 * 1 selects the SUBS type in queries; any other value selects INAPP.
	 */
	private static int mSkuType;
	/**
	 * SkuDetails list built by getSkuDetails and read by iapHandler when it reports back to the
	 * game.
	 */
	private static JSONArray sku_list;
	/**
	 * Name of the manifest metadata entry that holds the base64 public key used to check purchase
	 * signatures.
	 */
	private static final String App_KEY = "EncodedPublicKey";
	private static String base64EncodedPublicKey;
	/**
	 * what codes handled by mHandler: the plain promotion code shows the redeem prompt, success
	 * and fail show result dialogs, and the points and EAP codes show their redeem prompts.
	 */
	private static final int GOOGLE_PROMOTIONCODE_MASSAGE = 10005;
	private static final int GOOGLE_PROMOTIONCODE_SUCCESS_MASSAGE = 10006;
	private static final int GOOGLE_PROMOTIONCODE_FAIL_MASSAGE = 10007;
	private static final int GOOGLE_POINTSCODE_MASSAGE = 10008;
	private static final int GOOGLE_EAPCODE_MASSAGE = 10009;

	/**
	 * The steps run in this order because InitGoogle needs the key-independent Activity context to
	 * build the client and ConnectionGoogle dereferences billingClient; if building fails, the
	 * NullPointerException in ConnectionGoogle is caught there and only logged.
	 */
	public void Init() {
		Logs.i("msg", "Brasaria_Google_Charging, Init start...");
		isConnected = false;
		isPaying = false;
		isResumePay = false;
		isConsumming = false;
		packageCodeList = new ArrayList<Purchase>();
		mPreRegistrationId = "";
		mSkuDetails = "";
		promotionCodeList = new ArrayList<Purchase>();
		mGooglePromotionId = "";
		giftCardCodeList = new ArrayList<Purchase>();
		giftCardPropId = new ArrayList<String>();
		pointsCodeList = new ArrayList<Purchase>();
		pointsPropId = new ArrayList<String>();
		eapCodeList = new ArrayList<Purchase>();
		eapPropId = new ArrayList<String>();
		ReadMetaData();
		InitGoogle();
		ConnectionGoogle();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void testPurchaseQuery() {
	}

	/**
	 * If the package lookup fails, the key keeps its previous value (null on first run);
	 * Security.verifyPurchase then returns false for an empty key, so every purchase fails the
	 * signature check.
	 */
	private void ReadMetaData() {
		try {
			base64EncodedPublicKey = Brasaria_Entry_Model.mActivity.getPackageManager().getApplicationInfo(Brasaria_Entry_Model.mActivity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(App_KEY);
		} catch (PackageManager.NameNotFoundException e) {
			Logs.e("msg", "Brasaria_Google_Charging, ReadMetaData get base64EncodedPublicKey is error, e == " + e);
		}
		Logs.i("msg", "Brasaria_Google_Charging, ReadMetaData base64EncodedPublicKey == " + base64EncodedPublicKey);
	}

	/**
	 * Pending purchases are enabled so a purchase in state 2 can arrive and be reported as an
	 * order success; a build exception is only logged and leaves billingClient unchanged.
	 */
	private void InitGoogle() {
		try {
			billingClient = BillingClient.newBuilder(Brasaria_Entry_Model.mActivity).enablePendingPurchases().setListener(new PurchasesUpdatedListener() {

				@Override public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
					// Cleared first so that a later successful connection callback does not
					// relaunch a flow that has already finished.
					isPaying = false;
					if (result == null) {
						Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated other error billingResult is null");
						sendSdkPayLogs("onPurchasesUpdated billingResult null", "", "", "", "");
						PaymentFail(-4, -1, "", "");
						return;
					}
					int ResponseCode = result.getResponseCode();
					String ResponseMsg = result.getDebugMessage();
					Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated code =" + ResponseCode + ", ResponseMsg =" + ResponseMsg);
					// Only purchases whose first SKU equals the current SKU are handled here with
					// flag "1"; others in the list stay for QueryPurchase. For example, with SKU
					// "gem_100", a list holding "gem_100" and "vip" handles only the first.
					if (ResponseCode == BillingResponseCode.OK && purchases != null) {
						Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated BillingResponseCode.OK...");
						for (Purchase purchase : purchases) {
							if (purchase.getSkus().get(0).equals(SKU)) {
								// The extraInfo comes from the account id that googlePurchase set
								// from mExtendParams, so it ties the purchase back to the game
								// order.
								String extraInfo = getExtraInfoFromPurchase(purchase);
								handlePurchase(extraInfo, purchase, mSkuType, "1");
							}
						}
					} else if (ResponseCode == BillingResponseCode.USER_CANCELED) {
						Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated BillingResponseCode.USER_CANCELED...");
						sendSdkPayLogs("onPurchasesUpdated user canceled", "", mExtendParams, ResponseMsg, "PayGoogleCancel");
						// A cancel is reported with code 103, every other failure here with -4,
						// together with the billing response code and its debug message.
						PaymentFail(103, ResponseCode, ResponseMsg, mExtendParams);
					} else {
						Logs.i("msg", "Brasaria_Google_Charging, onPurchasesUpdated other error codes...BillingResponseCode == " + ResponseCode);
						// An owned item blocks a new purchase until it is consumed, so a
						// non-resume query is started to find and handle it; the game still
						// receives a failure for this attempt.
						if (ResponseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
							QueryPurchase(false);
							sendSdkPayLogs("onPurchasesUpdated item already owned", SKU, mExtendParams, ResponseMsg, "");
							PaymentFail(-4, ResponseCode, ResponseMsg, mExtendParams);
						} else {
							sendSdkPayLogs("onPurchasesUpdated other error =" + ResponseCode, SKU, mExtendParams, ResponseMsg, "");
							PaymentFail(-4, ResponseCode, ResponseMsg, mExtendParams);
						}
					}
				}
			}).build();
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, InitGoogle is error, e == " + e);
		}
	}

	/**
	 * Static so GooglePay can reconnect. On OK, a pending payment is retried by calling GooglePay
	 * again with the stored fields, which logs the start again and re-shows the loading view;
	 * otherwise a flagged resume runs one resume query.
	 */
	private static void ConnectionGoogle() {
		try {
			billingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult result) {
					// Without a result the connection state is unknown; only a pending payment is
					// failed, since nothing else waits on this callback.
					if (result == null) {
						isConnected = false;
						if (isPaying) {
							sendSdkPayLogs("onBillingSetupFinished billingResult null", "", "", "", "");
							PaymentFail(-4, -1, "", "");
						}
						return;
					}
					int responseCode = result.getResponseCode();
					String responseMsg = result.getDebugMessage();
					if (responseCode == BillingResponseCode.OK) {
						Logs.i("msg", "Brasaria_Google_Charging, startConnection onBillingSetupFinished, BillingResponseCode.OK...");
						isConnected = true;
						if (isPaying)
							GooglePay(SKU, mSkuType, mExtendParams, mGooglePayListener);
						else if (isResumePay) {
							isResumePay = false;
							QueryPurchase(true);
						}
					} else {
						Logs.i("msg", "Brasaria_Google_Charging, startConnection onBillingSetupFinished, other error code=" + responseCode);
						isConnected = false;
						if (isPaying) {
							sendSdkPayLogs("onBillingSetupFinished other error=" + responseCode, "", "", responseMsg, "");
							PaymentFail(-4, responseCode, responseMsg, "");
						}
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					Logs.i("msg", "Brasaria_Google_Charging, startConnection onBillingServiceDisconnected...");
					isConnected = false;
				}
			});
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, ConnectionGoogle is error, e == " + e);
			isConnected = false;
			if (isPaying) {
				PaymentFail(-4, -1, "", "");
			}
		}
	}

	/**
	 * Used by onResume; it only restores isConnected and starts no payment or query, leaving
	 * isResumePay for a later ConnectionGoogle success.
	 */
	private void ResumeConnectionGoogle() {
		try {
			billingClient.startConnection(new BillingClientStateListener() {

				@Override
				public void onBillingSetupFinished(BillingResult result) {
					if (result == null) {
						isConnected = false;
						return;
					}
					int responseCode = result.getResponseCode();
					if (responseCode == BillingResponseCode.OK) {
						Logs.i("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle onBillingSetupFinished, BillingResponseCode.OK...");
						isConnected = true;
					} else {
						Logs.i("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle onBillingSetupFinished, other error code=" + responseCode);
						isConnected = false;
					}
				}

				@Override
				public void onBillingServiceDisconnected() {
					Logs.i("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle onBillingServiceDisconnected...");
					isConnected = false;
				}
			});
		} catch (Exception e) {
			Logs.e("msg", "Brasaria_Google_Charging, ResumeConnectionGoogle is error, e == " + e);
			isConnected = false;
		}
	}

	/**
	 * Stores the request in static fields read by every later callback, shows the loading view and
	 * returns true at once; the outcome reaches the listener through paySuccess, PayOrderSuccess
	 * or payFail. A null propid or extra throws before any state is set.
	 */
	public static boolean GooglePay(String propid, int proptype, String extra, Brasaria_Tstore_Pay.TstorePayListener googlePayListener) {
		mGooglePayListener = googlePayListener;
		SKU = propid.trim();
		mSkuType = proptype;
		mExtendParams = extra.trim();
		isPaying = true;
		Logs.i("msg", "Brasaria_Google_Charging Pay start...");
		sendSdkPayLogs("googlePurchase launchBillingFlow", "", "", "", "PayGoogleStart");
		Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_paying"), false);
		// Reconnects when either the flag says disconnected or an existing client is not ready;
		// the setup callback then resumes this payment because isPaying is already true.
		if (!isConnected | (null != billingClient && !billingClient.isReady())) {
			Logs.i("msg", "Brasaria_Google_Charging, billingClient is not ready...");
			ConnectionGoogle();
		} else {
			// A null billingClient with isConnected still true lands here, and the resulting
			// exception is reported as failure -4.
			try {
				querySkuDetailsAndPay(mSkuType);
			} catch (Exception e) {
				isPaying = false;
				Logs.e("msg", "Brasaria_Google_Charging, querySkuDetailsAndPay is error, e == " + e);
				PaymentFail(-4, -1, "", mExtendParams);
			}
		}
		return true;
	}

	/**
	 * Sets the listener first so the query results, delivered through querySuccess, have a
	 * receiver.
	 */
	public static void startGoogleQuery(Brasaria_Tstore_Pay.TstorePayListener googlePayListener) {
		mGooglePayListener = googlePayListener;
		QueryPurchase(false);
	}

	public boolean Pay() {
		return true;
	}

	/**
	 * Queries details for the single current SKU, stores the match as JSON in mSkuDetails for the
	 * later success payload, and launches the billing flow for it.
	 */
	private static void querySkuDetailsAndPay(int skuType) {
		List<String> skuList = new ArrayList<>();
		skuList.add(SKU);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		String skutype = BillingClient.SkuType.INAPP;
		if (skuType == 1)
			skutype = BillingClient.SkuType.SUBS;
		params.setSkusList(skuList).setType(skutype);
		// Cleared before the query so a snapshot from an earlier SKU is never attached to this
		// payment.
		mSkuDetails = "";
		billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {

			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
				if (billingResult == null) {
					sendSdkPayLogs("onSkuDetailsResponse billingResult null", "", "", "", "");
					PaymentFail(-4, -1, "", "");
				} else {
					Logs.i("msg", "querySkuDetailsAsync onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingResponseCode.OK) {
						if (skuDetailsList != null && skuDetailsList.size() > 0) {
							for (SkuDetails skuDetails : skuDetailsList) {
								try {
									Logs.i("msg", "querySkuDetailsAsync onSkuDetailsResponse, skuDetailsList sku");
									String sku = skuDetails.getSku();
									if (SKU.equals(sku)) {
										String price = skuDetails.getPrice();
										String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
										String Description = skuDetails.getDescription();
										String OriginalPrice = skuDetails.getOriginalPrice();
										String Title = skuDetails.getTitle();
										String Type = skuDetails.getType();
										Logs.i("msg",
												"getSkuDetails, sku == " + sku + ", price == " + price
														+ ", PriceCurrencyCode == "
														+ PriceCurrencyCode + ", Description == " + Description
														+ ", OriginalPrice == "
														+ OriginalPrice + ", Title == " + Title + ", Type == " + Type);
										JSONObject suk_tem = new JSONObject();
										suk_tem.put("productId", sku);
										suk_tem.put("price", price);
										suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
										suk_tem.put("title", Title);
										suk_tem.put("type", Type);
										suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
										suk_tem.put("description", Description);
										mSkuDetails = suk_tem.toString();

										googlePurchase(skuDetails);
										// Returns after the first match so the flow is launched at
										// most once per response.
										return;
									}
								} catch (Exception e) {
									isPaying = false;
									Log.i("msg", "Brasaria_Google_Charging, querySkuDetailsAsync e=" + e);
									PaymentFail(-4, -1, "", "");
								}
							}
						} else {
							isPaying = false;
							sendSdkPayLogs("onSkuDetailsResponse error code =999", "", "", billingResult.getDebugMessage(), "");
							PaymentFail(-4, 999, billingResult.getDebugMessage(), "");
						}
					} else {
						isPaying = false;
						Logs.i("msg", "Brasaria_Google_Charging, querySkuDetailsAsync onSkuDetailsResponse other error code...");
						sendSdkPayLogs("onSkuDetailsResponse error code =" + billingResult.getResponseCode(), "", "", billingResult.getDebugMessage(), "");
						PaymentFail(-4, billingResult.getResponseCode(), billingResult.getDebugMessage(), "");
					}
				}
			}
		});
	}

	/**
	 * The account id is set to mExtendParams so the purchase carries it back as extraInfo; the
	 * response code of launchBillingFlow is only logged, and the real outcome arrives in
	 * onPurchasesUpdated.
	 */
	private static void googlePurchase(SkuDetails skuDetails) {
		try {
			BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(mExtendParams).build();
			BillingResult billingResult = billingClient.launchBillingFlow(Brasaria_Entry_Model.mActivity, flowParams);
			Logs.i("msg", "Brasaria_Google_Charging, launchBillingFlow BillingResult responseCode == " + billingResult.getResponseCode());
		} catch (Exception e) {
			isPaying = false;
			Logs.e("msg", "Brasaria_Google_Charging, googlePurchase is error, e == " + e);
			sendSdkPayLogs("googlePurchase error", "", "", "", "");
			PaymentFail(-4, -1, "", mExtendParams);
		}
	}

	/**
	 * Flag "1" is the live purchase path that reports success, pending or failure to the game;
	 * flag "0" is the query and redeem path that reports only through QuerySuccess or the
	 * verification callbacks. skuType 0 consumes the purchase, any other value acknowledges it.
	 */
	private static void handlePurchase(String extraInfo, Purchase purchase, int skuType, String flag) {
		if (purchase == null) {
			Logs.i("msg", "Brasaria_Google_Charging handlePurchase purchase is null...");
			sendSdkPayLogs("handlePurchase purchase null", "", extraInfo, "", "");
			if (flag.equals("1")) {
				PaymentFail(-4, -1, "", extraInfo);
				return;
			}
		} else {
			Logs.i("msg", "Brasaria_Google_Charging handlePurchase extraInfo =" + extraInfo + ", purchase =" + purchase.toString() + ", flag =" + flag);
			try {
				Logs.i("msg", "Brasaria_Google_Charging  getPurchaseState =" + purchase.getPurchaseState());
				// State 1 is PurchaseState.PURCHASED in the billing library; state 2 below is
				// PENDING.
				if (purchase.getPurchaseState() == 1) {
					Logs.i("msg", "Brasaria_Google_Charging  getOriginalJson =" + purchase.getOriginalJson());
					// The original JSON is checked against its signature with the manifest key; a
					// failed check stops here without consuming, so the purchase stays owned and
					// reappears in later queries.
					if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
						Logs.i("msg", "Brasaria_Google_Charging, handlePurchase verifyValidSignature is fail...");
						sendSdkPayLogs("handlePurchase verifyValidSignature is fail", "", extraInfo, "", "");
						if (flag.equals("1")) {
							PaymentFail(-4, -1, "", extraInfo);
						}
						return;
					} else {
						// Success event logging; exceptions are swallowed so a logging failure
						// cannot block consumption or delivery.
						try {
							JSONObject mJsonObject = new JSONObject();
							if (flag.equals("1")) {
								mJsonObject.put("message", "handlePurchase purchase is success");
							} else {
								mJsonObject.put("message", "handlePurchase query is success");
							}
							mJsonObject.put("propId", purchase.getSkus().get(0));
							mJsonObject.put("extraInfo", extraInfo);
							mJsonObject.put("googleOrderId", purchase.getOrderId());
							mJsonObject.put("googlePurchaseTime", purchase.getPurchaseTime());
							mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
							mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
							HashMap<String, Object> logValue = new HashMap<String, Object>();
							if (flag.equals("1")) {
								logValue.put("eventKey", "PayGooglePurchaseSuccess");
							} else {
								logValue.put("eventKey", "PayGoogleQuerySuccess");
							}
							logValue.put("eventParams", mJsonObject.toString());
							Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
						} catch (Exception e) {
						}
					}
					// Consumption is requested before routing, so it goes ahead whether or not the
					// later verification succeeds.
					if (skuType == 0) {
						googleBillingConsumePurchase(purchase, extraInfo, flag);
						// A non-empty extraInfo always means a normal game order. With an empty
						// one, the SKU is tested against the pre-registration, promotion, points
						// and EAP ids in that order, and the first match is verified on the
						// server. For example, with extraInfo "", mPreRegistrationId "",
						// mGooglePromotionId "x" and mGooglePointsId "p1", SKU "p1" passes the
						// first two tests and goes to verifyGooglePointsCode.
						if (!Brasaria_Statics.IsNull(extraInfo) || Brasaria_Statics.IsNull(mPreRegistrationId) ||
								!mPreRegistrationId.equals(purchase.getSkus().get(0))) {
							if(!Brasaria_Statics.IsNull(extraInfo) || Brasaria_Statics.IsNull(mGooglePromotionId) || !mGooglePromotionId.equals(purchase.getSkus().get(0))) {
								if(!Brasaria_Statics.IsNull(extraInfo) || Brasaria_Statics.IsNull(mGooglePointsId) || !mGooglePointsId.equals(purchase.getSkus().get(0))) {
									if(!Brasaria_Statics.IsNull(extraInfo) || Brasaria_Statics.IsNull(mGoogleEapId) || !mGoogleEapId.equals(purchase.getSkus().get(0))) {
										returnPaySuccessResult(extraInfo, purchase, 0, flag);
									} else {
										if (eapCodeList != null && eapCodeList.size() > 0) {
											// Removed from its queue before verification so a
											// later check call does not offer the same purchase
											// again.
											eapCodeList.remove(purchase);
										}
										verifyGoogleEapCode(purchase);
									}
								} else {
									if (pointsCodeList != null && pointsCodeList.size() > 0) {
										pointsCodeList.remove(purchase);
									}
									verifyGooglePointsCode(purchase);
								}
							} else {
								if (giftCardCodeList != null && giftCardCodeList.size() > 0) {
									giftCardCodeList.remove(purchase);
								}
								verifyGooglePromotionCode(purchase);
							}

						} else {
							if (packageCodeList != null && packageCodeList.size() > 0) {
								packageCodeList.remove(purchase);
							}
							verifyGooglePreRegistrationCode(purchase);
						}
						isConsumming = true;
					} else {
						// A subscription is acknowledged and reported only when not yet
						// acknowledged; an already acknowledged one returns with no report.
						isConsumming = true;
						if (!purchase.isAcknowledged()) {
							googleBillingAcknowledgePurchase(purchase, extraInfo, flag);
							returnPaySuccessResult(extraInfo, purchase, 1, flag);
						}
					}
					return;
				} else if (purchase.getPurchaseState() == 2) {
					Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is PENDING...");
					if (flag.equals("1")) {
						PaymentOrderSuccess(purchase.getSkus().get(0), extraInfo);
					}
				} else {
					Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is not PURCHASED...");
					sendSdkPayLogs("handlePurchase not PURCHASED", "", extraInfo, "", "");
					if (flag.equals("1")) {
						PaymentFail(-4, -1, "", extraInfo);
					}
					return;
				}
			} catch (Exception e) {
				Logs.e("msg", "Brasaria_Google_Charging, handlePurchase is error, e == " + e);
				sendSdkPayLogs("handlePurchase is error, e =" + e, "", extraInfo, "", "");
				if (flag.equals("1")) {
					PaymentFail(-4, -1, "", extraInfo);
				}
				return;
			}
			// Reached only from the pending branch, since every other branch above returns.
			try {
				JSONObject mJsonObject = new JSONObject();
				if (flag.equals("1")) {
					mJsonObject.put("message", "handlePurchase purchase is pending");
				} else {
					mJsonObject.put("message", "handlePurchase query is pending");
				}
				mJsonObject.put("propId", purchase.getSkus().get(0));
				mJsonObject.put("extraInfo", extraInfo);
				mJsonObject.put("googleOrderId", purchase.getOrderId());
				mJsonObject.put("googlePurchaseTime", purchase.getPurchaseTime());
				mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
				mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
				HashMap<String, Object> logValue = new HashMap<String, Object>();
				if (flag.equals("1")) {
					logValue.put("eventKey", "PayGooglePurchasePending");
				} else {
					logValue.put("eventKey", "PayGoogleQueryPending");
				}
				logValue.put("eventParams", mJsonObject.toString());
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns the account id set at launch; a null purchase yields "".
	 */
	private static String getExtraInfoFromPurchase(Purchase purchase) {
		String extraInfo = "";
		if (purchase != null) {
			extraInfo = purchase.getAccountIdentifiers().getObfuscatedAccountId();
			Logs.i("msg", "Brasaria_Google_Charging getExtraInfoFromPurchase extraInfo =" + extraInfo);
		}
		return extraInfo;
	}

	/**
	 * An invalid key makes generatePublicKey throw IOException, which is turned into false here;
	 * RuntimeExceptions propagate to handlePurchase's catch.
	 */
	private static boolean verifyValidSignature(String signedData, String signature) {
		boolean issuccess = false;
		try {
			issuccess = Security.verifyPurchase(base64EncodedPublicKey, signedData, signature);
		} catch (IOException e) {
			Logs.e("msg", "Brasaria_Google_Charging, verifyValidSignature is error, e == " + e);
		}
		return issuccess;
	}

	/**
	 * Does nothing when the client is missing or not ready. Otherwise both types are queried from
	 * a new thread, INAPP first, but both calls are asynchronous, so their responses can arrive in
	 * either order.
	 */
	public static void QueryPurchase(final boolean isResumeQuery) {
		if (null != billingClient && billingClient.isReady()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						queryGooglePurchases(0,isResumeQuery);
						queryGooglePurchases(1,isResumeQuery);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Sorts every owned purchase of one type. An empty order id goes to promotionCodeList. A
	 * non-empty account id is handled as a normal order. An empty account id is matched against
	 * the gift-card, points and EAP prop ids; a match is queued for redemption, and no match is
	 * handled as a normal order.
	 */
	private static void queryGooglePurchases(final int skuType,final boolean isResumeQuery) {
		String PurchasesType = BillingClient.SkuType.INAPP;
		if(skuType == 1)
			PurchasesType = BillingClient.SkuType.SUBS;
		billingClient.queryPurchasesAsync(PurchasesType, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
				if (null != billingResult) {
					Logs.i("msg","Brasaria_Google_Charging QueryPurchase, skuType = "+skuType+", isResumeQuery ="+isResumeQuery+",ResponseCode == " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingResponseCode.OK) {
						if (null != purchaseList && purchaseList.size() > 0) {
							// Each non-empty response rebuilds all queues and prop-id lists, so a
							// later response, such as SUBS after INAPP, replaces what the earlier
							// one queued.
							promotionCodeList.clear();
							giftCardCodeList.clear();
							giftCardPropId.clear();
							pointsCodeList.clear();
							pointsPropId.clear();
							eapCodeList.clear();
							eapPropId.clear();
							for (Purchase purchase : purchaseList) {
								Logs.i("msg","---------------------");
								Logs.i("msg","Brasaria_Google_Charging QueryPurchase, purchase == " + purchase);
								String extraInfo = getExtraInfoFromPurchase(purchase);
								Logs.i("msg","Brasaria_Google_Charging QueryPurchase, extraInfo =" + extraInfo);
								if (!Brasaria_Statics.IsNull(purchase.getOrderId())) {
									if (!Brasaria_Statics.IsNull(extraInfo)) {
										querySkuDetailsAndHandlePurchase(purchase.getSkus().get(0), extraInfo, purchase, skuType, "0",isResumeQuery);
									} else {
										// The prop-id lists were cleared above, so the first
										// purchase always takes the server fetch below; later
										// purchases in the same loop use the local lists only if a
										// fetch has already filled them.
										int giftCardPropIdLen = giftCardPropId.size();
										int pointsPropIdLen = pointsPropId.size();
										int eapPropIdLen = eapPropId.size();
										if(giftCardPropIdLen > 0 || pointsPropIdLen > 0 || eapPropIdLen > 0){
											for (int i = 0; i < giftCardPropIdLen; i++) {
												if (purchase.getSkus().get(0).equals(giftCardPropId.get(i))) {
													giftCardCodeList.add(purchase);
													// On a resume query the game is told a redeemable
													// code exists; it can then call the matching Check
													// command through Channel_Spreads.
													if(isResumeQuery && Brasaria_Statics.mSpreadsCallBack != null){
														Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleGiftCardCodeResume", "1");
													}
													break;
												}
											}
											for (int i = 0; i < pointsPropIdLen; i++) {
												if (purchase.getSkus().get(0).equals(pointsPropId.get(i))) {
													pointsCodeList.add(purchase);
													if(isResumeQuery && Brasaria_Statics.mSpreadsCallBack != null){
														Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GooglePointsCodeResume", "1");
													}
													break;
												}
											}
											for (int i = 0; i < eapPropIdLen; i++) {
												if (purchase.getSkus().get(0).equals(eapPropId.get(i))) {
													eapCodeList.add(purchase);
													if(isResumeQuery && Brasaria_Statics.mSpreadsCallBack != null){
														Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleEapCodeResume", "1");
													}
													break;
												}
											}
											// The test uses the sizes of all three queues, so a
											// purchase is handled as a normal order only while
											// nothing has been queued yet in this query.
											if (pointsCodeList.size() == 0 && giftCardCodeList.size() == 0 && eapCodeList.size() == 0){
												querySkuDetailsAndHandlePurchase(purchase.getSkus().get(0), extraInfo, purchase, skuType, "0",isResumeQuery);
											}
										} else {
											// A fresh request per purchase; each response appends
											// to the shared prop-id lists, so several fetches in
											// one loop can add the same id more than once, though
											// the break in each match loop keeps a purchase from
											// being queued twice in one list.
											Brasaria_Google_PromotionId_Net mPromotionId_Net = new Brasaria_Google_PromotionId_Net(Brasaria_Entry_Model.mActivity);
											mPromotionId_Net.start_getPromotionId(new Brasaria_Google_PromotionId_Net.GetPromotionIdInfo_Listener() {
												@Override
												public void start() {
												}
												@Override
												public void GetIdInfo_Res(int status, int code, JSONObject res) {
													try {
														Logs.i("msg", "google getGoogleGiftCardPropId status =" + status + ", code="+code+", res="+res.toString());
														// Status 1 means the ids arrived. productType
														// "10006" feeds giftCardPropId, "10007" pointsPropId
														// and "10008" eapPropId; other types are ignored.
														if (status == 1) {
															JSONArray dataArray = res.optJSONArray("data");
															if(dataArray != null){
																int dataArrayLen = dataArray.length();
																for (int i = 0; i < dataArrayLen; i++) {
																	JSONObject promoIdInfo = dataArray.getJSONObject(i);
																	String productType = promoIdInfo.getString("productType");
																	if (productType.equals("10006")) {
																		String gamePropId = promoIdInfo.getString("gamePropId");
																		giftCardPropId.add(gamePropId);
																	}
																	if (productType.equals("10007")) {
																		String gamePropId = promoIdInfo.getString("gamePropId");
																		pointsPropId.add(gamePropId);
																	}
																	if (productType.equals("10008")) {
																		String gamePropId = promoIdInfo.getString("gamePropId");
																		eapPropId.add(gamePropId);
																	}
																}
																for (int i = 0; i < giftCardPropId.size(); i++) {
																	if (purchase.getSkus().get(0).equals(giftCardPropId.get(i))) {
																		giftCardCodeList.add(purchase);
																		if(isResumeQuery){
																			Logs.i("msg", "google giftCardCode resume");
																			if(Brasaria_Statics.mSpreadsCallBack != null){
																				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleGiftCardCodeResume", "1");
																			}
																		}
																		break;
																	}
																}
																Logs.i("msg","google giftCardCodeList size ="+ giftCardCodeList.size());
																for (int i = 0; i < pointsPropId.size(); i++) {
																	if (purchase.getSkus().get(0).equals(pointsPropId.get(i))) {
																		pointsCodeList.add(purchase);
																		if(isResumeQuery){
																			Logs.i("msg", "google pointsCode resume");
																			if(Brasaria_Statics.mSpreadsCallBack != null){
																				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GooglePointsCodeResume", "1");
																			}
																		}
																		break;
																	}
																}
																Logs.i("msg","google pointsCodeList size ="+ pointsCodeList.size());
																for (int i = 0; i < eapPropId.size(); i++) {
																	if (purchase.getSkus().get(0).equals(eapPropId.get(i))) {
																		eapCodeList.add(purchase);
																		if(isResumeQuery){
																			Logs.i("msg", "google eapCode resume");
																			if(Brasaria_Statics.mSpreadsCallBack != null){
																				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("GoogleEapCodeResume", "1");
																			}
																		}
																		break;
																	}
																}
																Logs.i("msg","google eapCodeList size ="+ eapCodeList.size());
																if(giftCardCodeList.size() == 0 && pointsCodeList.size() == 0 && eapCodeList.size() == 0){
																	querySkuDetailsAndHandlePurchase(purchase.getSkus().get(0), extraInfo, purchase, skuType, "0",isResumeQuery);
																}
															}else{
																querySkuDetailsAndHandlePurchase(purchase.getSkus().get(0), extraInfo, purchase, skuType, "0",isResumeQuery);
															}
														} else {
															querySkuDetailsAndHandlePurchase(purchase.getSkus().get(0), extraInfo, purchase, skuType, "0",isResumeQuery);
														}
													} catch (Exception e) {
													}
												}
											});
										}
									}
								} else {
									// Purchases without an order id are only collected here;
									// nothing in this code consumes them.
									promotionCodeList.add(purchase);
								}
								Logs.i("msg","---------------------");
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Skipped on resume queries, so those only sort redeemable codes and never handle normal
	 * orders. Otherwise it refreshes mSkuDetails so the query result carries local price and
	 * currency, then hands off to handlePurchase; if the SKU is not in the response, the purchase
	 * is not handled.
	 */
	private static void querySkuDetailsAndHandlePurchase(String Sku,final String extraInfo,final Purchase purchase,final int skuType,final String flag,final boolean isResumeQuery) {
		if(!isResumeQuery) {
			List<String> skuList = new ArrayList<>();
			skuList.add(Sku);
			SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
			String skutype = BillingClient.SkuType.INAPP;
			if (skuType == 1)
				skutype = BillingClient.SkuType.SUBS;
			params.setSkusList(skuList).setType(skutype);
			mSkuDetails = "";
			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					Logs.i("msg", "querySkuDetailsAndHandlePurchase onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingResponseCode.OK) {
						if (null != skuDetailsList) {
							for (SkuDetails skuDetails : skuDetailsList) {
								try {
									String sku = skuDetails.getSku();
									if (Sku.equals(sku)) {
										String price = skuDetails.getPrice();
										String PriceCurrencyCode = skuDetails.getPriceCurrencyCode();
										String Description = skuDetails.getDescription();
										String OriginalPrice = skuDetails.getOriginalPrice();
										String Title = skuDetails.getTitle();
										String Type = skuDetails.getType();
										Logs.i("msg",
												"querySkuDetailsAndHandlePurchase getSkuDetails, sku == " + sku + ", "
														+ "price == " + price + ", PriceCurrencyCode == " + PriceCurrencyCode
														+ ", Description == "
														+ Description + ", OriginalPrice == "
														+ OriginalPrice + ", Title == " + Title + ", Type == " + Type);
										JSONObject suk_tem = new JSONObject();
										suk_tem.put("productId", sku);
										suk_tem.put("price", price);
										suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
										suk_tem.put("title", Title);
										suk_tem.put("type", Type);
										suk_tem.put("priceCurrencyCode", PriceCurrencyCode);
										suk_tem.put("description", Description);
										mSkuDetails = suk_tem.toString();
										handlePurchase(extraInfo, purchase, skuType, flag);
										return;
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Builds the payload the game sends to its server and routes it to PaymentSuccess for flag "1"
	 * or QuerySuccess otherwise; an empty extraInfo becomes "".
	 */
	private static void returnPaySuccessResult(final String extraInfo, Purchase purchase, int skuType, String flag) {
		Logs.i("msg","google returnPaySuccessResult extraInfo ="+extraInfo +", skuType ="+skuType+", flag ="+flag);
		String Extra = extraInfo;
		if (Brasaria_Statics.IsNull(Extra)) {
			Extra = "";
		}
		String goodId = purchase.getSkus().get(0);
		// Sign is the MD5 of "|orderId|state|sku|null"; for order "A1", state 1 and SKU "gem" the
		// input is "|A1|1|gem|null".
		String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSkus().get(0) + "|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", goodId);
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
			// Local price fields are added only when a details snapshot exists, and it is cleared
			// so it cannot be attached to a different purchase.
			if (!Brasaria_Statics.IsNull(mSkuDetails)) {
				JSONObject suk_tem = new JSONObject(mSkuDetails);
				data.put("localCurrencyCode", suk_tem.getString("priceCurrencyCode"));
				data.put("localPrice", suk_tem.getString("price"));
				mSkuDetails = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// payType is the skuType as text, "0" for consumed items or "1" for acknowledged
		// subscriptions.
		String googleInfo = getGooglePayInfo(goodId, Extra, Integer.toString(skuType), data);
		Logs.i("msg", "Brasaria_Google_Charging returnPaySuccessResult, googleInfo == " + googleInfo);
		if (flag.equals("1")) {
			PaymentSuccess(goodId, Extra, googleInfo);
		} else {
			QuerySuccess(goodId, Extra, googleInfo);
		}
	}

	public boolean Pay(JSONObject data, Brasaria_GW_ShowDialog show) {
		return true;
	}

	public boolean Login() {
		return false;
	}

	/**
	 * Ends the connection only for a ready client. Afterwards billingClient is null, so pay calls
	 * fail through the catch paths, and QueryPurchase and onResume do nothing until Init runs
	 * again.
	 */
	public void Destroyed() {
		if (null != billingClient && billingClient.isReady()) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	public boolean Exit() {
		return false;
	}

	public void onStart() {
	}

	/**
	 * isResumePay is set on every resume. An idle, ready client runs a resume INAPP query right
	 * away; a client that is not ready is reconnected through ResumeConnectionGoogle. A query is
	 * skipped while a payment or consume is in progress.
	 */
	public void onResume() {
		isResumePay = true;
		if (null != billingClient && billingClient.isReady()&& !isPaying && !isConsumming)
			queryGooglePurchases(0, true);
		else if (null != billingClient && !billingClient.isReady())
			ResumeConnectionGoogle();
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void SwitchAccount() {
	}

	public void Goto_UserCenter() {
	}

	public void logout() {
	}

	public boolean Analysis_ChargrInfo(JSONObject data) {
		Logs.i("msg", "Analysis_ChargrInfo, data == " + data.toString());
		return true;
	}

	/**
	 * Dispatches game commands by data[0]. ConsumeGooglePreRegistrationCode needs seven elements,
	 * CheckGooglePointsCode and CheckGoogleEapCode need three, and CheckGooglePromotionCode
	 * accepts two or more; results come back through mSpreadsCallBack, and the return value is
	 * null.
	 */
	public String Channel_Spreads(String... data) {
		if (data[0].equals("SkuDetails")) {
			// The whole array, command name included, is passed on as the SKU list; for
			// ("SkuDetails", "gem_1") both strings are queried.
			ExecuteSkuDetails(0, data);
		} else if (data[0].equals("SubsSkuDetails")) {
			ExecuteSkuDetails(1, data);
		} else if(data[0].equals("DownloadObb") || data[0].equals("QueryInventoryPurchase")){

		} else if (data[0].equals("CheckGooglePreRegistrationCode")) {
			checkGooglePreRegistrationCode(data[1]);
		} else if (data[0].equals("ConsumeGooglePreRegistrationCode")) {
			consumeGooglePreRegistrationCode(data[1], data[2], data[3], data[4], data[5], data[6]);
		} else if (data[0].equals("CheckGooglePromotionCode")) {
			if(data.length <= 2) {
				checkGooglePromotionCode(data[1], "");
			}else{
				checkGooglePromotionCode(data[1], data[2]);
			}
		} else if (data[0].equals("CheckGooglePointsCode")) {
			checkGooglePointsCode(data[1], data[2]);
		} else if (data[0].equals("CheckGoogleEapCode")) {
			checkGoogleEapCode(data[1], data[2]);
		}

		return null;
	}

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
		if (data == null || Brasaria_Statics.IsNull(data.toString()))
			Logs.i("msg", "Brasaria_Google_Charging onActivityResultBrasariaPay null");
	}

	/**
	 * Produces {"common": device and init data, "options": propId, extendParams, payType,
	 * versions, the Google data block and two tracking ids}; null strings become "" through
	 * isStringNull.
	 */
	private static String getGooglePayInfo(String propId, String extra, String payType, JSONObject googleData) {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			optionsObject.put("propId", propId);
			optionsObject.put("extendParams", isStringNull(extra));
			optionsObject.put("payType", payType);
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("gameClientVersion", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()));
			optionsObject.put("data", googleData);
			optionsObject.put("adjustAdid", Brasaria_Statics.getHeaderValue(Brasaria_Statics.getAdjustAdid()));
			optionsObject.put("appInstanceId", Brasaria_Statics.getHeaderValue(Brasaria_Statics.getFirebaseAppInstanceId()));
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logs.i("msg", "google getGooglePayInfo  = " + jObject.toString());
		return jObject.toString();
	}

	/**
	 * Identity fields come from the init data and the phone-info map; idfa, deviceUniqueId and
	 * phoneNum are sent as empty strings.
	 */
	private static JSONObject ReqData_head() {
		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			deviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			deviceObject.put("idfa", "");
			deviceObject.put("deviceUniqueId", "");
			deviceObject.put("phoneNum", "");
			deviceObject.put("deviceUdId", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_udid")));
			commonObject.put("device", deviceObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commonObject;
	}

	private static String isStringNull(String arg) {
		if (arg == null)
			return "";
		return arg;
	}

	/**
	 * Saves the URL and params for verification; when a gift-card purchase is queued, the first
	 * one's SKU becomes mGooglePromotionId and the redeem prompt is posted. With nothing queued
	 * there is no callback.
	 */
	private void checkGooglePromotionCode(final String deliverUrl, final String extendParams) {
		try {
			Logs.i("info", "googleplay checkGooglePromotionCode giftCardCodeList ="+giftCardCodeList.toString());
			mPromotionDeliverUrl = deliverUrl;
			mGiftCardExtendParams = extendParams;
			if (giftCardCodeList != null && giftCardCodeList.size() > 0){
				mGooglePromotionId = giftCardCodeList.get(0).getSkus().get(0);
				mHandler.sendEmptyMessage(GOOGLE_PROMOTIONCODE_MASSAGE);
			}
		} catch (Exception e) {
			Logs.i("info", "googleplay checkGooglePromotionCode e ="+e);
		}
	}

	/**
	 * Same as the gift-card check, for the points queue; the prompt's confirm button runs
	 * consumeGooglePointsCode.
	 */
	private void checkGooglePointsCode(final String deliverUrl, final String extendParams) {
		try {
			Logs.i("info", "googleplay checkGooglePointsCode pointsCodeList ="+pointsCodeList.toString());
			mPointsCodeDeliverUrl = deliverUrl;
			mPointsExtendParams = extendParams;
			if (pointsCodeList != null && pointsCodeList.size() > 0){
				mGooglePointsId = pointsCodeList.get(0).getSkus().get(0);
				mHandler.sendEmptyMessage(GOOGLE_POINTSCODE_MASSAGE);
			}
		} catch (Exception e) {
			Logs.i("info", "googleplay checkGooglePointsCode e ="+e);
		}
	}

	/**
	 * Same as the points check, for the EAP queue; the prompt's confirm button runs
	 * consumeGoogleEapCode.
	 */
	private void checkGoogleEapCode(final String deliverUrl, final String extendParams) {
		try {
			Logs.i("info", "googleplay checkGoogleEapCode eapCodeList ="+eapCodeList.toString());
			mEapCodeDeliverUrl = deliverUrl;
			mEapExtendParams = extendParams;
			if (eapCodeList != null && eapCodeList.size() > 0){
				mGoogleEapId = eapCodeList.get(0).getSkus().get(0);
				mHandler.sendEmptyMessage(GOOGLE_EAPCODE_MASSAGE);
			}
		} catch (Exception e) {
			Logs.i("info", "googleplay checkGoogleEapCode e ="+e);
		}
	}

	/**
	 * Runs on the UI thread and hands the queued purchase matching mGooglePromotionId to
	 * handlePurchase with an empty extraInfo, skuType 0 and flag "0", so it is consumed and routed
	 * to promotion verification.
	 */
	private static void consumeGooglePromotionCode() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logs.i("info", "googleplay consumeGooglePromotionCode promotionCodeList ="+promotionCodeList.toString());
					if (giftCardCodeList != null && giftCardCodeList.size() > 0) {
						for (Purchase purchase : giftCardCodeList) {
							if (purchase.getSkus().get(0).equals(mGooglePromotionId)) {
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGooglePromotionCode e ="+e);
				}
			}
		});
	}

	/**
	 * Same hand-off as for gift cards, matched on mGooglePointsId, which routes to
	 * verifyGooglePointsCode.
	 */
	private static void consumeGooglePointsCode() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logs.i("info", "googleplay consumeGooglePointsCode pointsCodeList ="+promotionCodeList.toString());
					if (pointsCodeList != null && pointsCodeList.size() > 0) {
						for (Purchase purchase : pointsCodeList) {
							if (purchase.getSkus().get(0).equals(mGooglePointsId)) {
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGooglePointsCode e ="+e);
				}
			}
		});
	}

	/**
	 * Same hand-off, matched on mGoogleEapId, which routes to verifyGoogleEapCode.
	 */
	private static void consumeGoogleEapCode() {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Logs.i("info", "googleplay consumeGoogleEapCode eapCodeList ="+eapCodeList.toString());
					if (eapCodeList != null && eapCodeList.size() > 0) {
						for (Purchase purchase : eapCodeList) {
							if (purchase.getSkus().get(0).equals(mGoogleEapId)) {
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGoogleEapCode e ="+e);
				}
			}
		});
	}

	/**
	 * Sends the signed purchase data to the promotion-code service with the current role and
	 * gift-card params. A reply with code 21000 and status 0 shows the success dialog; any other
	 * reply or an exception shows the failure dialog, both posted through mHandler.
	 */
	private static void verifyGooglePromotionCode(Purchase purchase) {
		String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSkus().get(0) + "|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSkus().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		// Overwrites mExtendParams, so later failure reports without their own extra fall back to
		// the gift-card params.
		mExtendParams = mGiftCardExtendParams;
		Logs.i("msg", "google verifyGooglePromotionCode data ="+data);
		Brasaria_Google_PromotionCode_Net mPromotionCode_Net = new Brasaria_Google_PromotionCode_Net(Brasaria_Entry_Model.mActivity);
		mPromotionCode_Net.start_verifyPromotionCode(mGooglePromotionId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,
				mPromotionDeliverUrl, new Brasaria_Google_PromotionCode_Net.GetPromotionCodeInfo_Listener() {

			@Override public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"),
						false);
			}

			@Override public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg", "google verifyGooglePromotionCode status =" + status + ", code="+code+", res="+res.toString());
					if (code == 21000 && status == 0) {
						mHandler.sendEmptyMessage(GOOGLE_PROMOTIONCODE_SUCCESS_MASSAGE);
					} else {
						mHandler.sendEmptyMessage(GOOGLE_PROMOTIONCODE_FAIL_MASSAGE);
					}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGooglePromotionCode e ="+e);
					mHandler.sendEmptyMessage(GOOGLE_PROMOTIONCODE_FAIL_MASSAGE);
				}
			}
		});
	}

	/**
	 * Verifies a points purchase and reports "1" or "0" to the game under CheckGooglePointsCode; a
	 * "1" needs code 21000 with status 0.
	 */
	private static void verifyGooglePointsCode(Purchase purchase) {
		String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSkus().get(0) + "|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSkus().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mPointsExtendParams;
		Logs.i("msg", "google verifyGooglePointsCode data ="+data);
		Brasaria_Google_PointsCode_Net mPointsCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPointsCode_Net.start_verifyPointsCode(mGooglePointsId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,
				mPointsCodeDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() {

			@Override public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"),
						false);
			}

			@Override public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg", "google verifyGooglePointsCode status =" + status + ", code="+code+", res="+res.toString());
					if (code == 21000 && status == 0) {
						if(Brasaria_Statics.mSpreadsCallBack != null){
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "1");
						}
					} else {
						if(Brasaria_Statics.mSpreadsCallBack != null){
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "0");
						}
					}
				} catch (Exception e) {
					Logs.i("msg", "google verifyGooglePointsCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePointsCode", "0");
					}
				}
			}
		});
	}

	/**
	 * Verifies an EAP purchase through the same points-code service class, using the EAP id, URL
	 * and params, and reports under CheckGoogleEapCode with the same 21000 and status 0 rule.
	 */
	private static void verifyGoogleEapCode(Purchase purchase) {
		String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSkus().get(0) + "|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSkus().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mRoleId = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId();
		mRoleName = Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName();
		mGameServerId = Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId();
		mExtendParams = mEapExtendParams;
		Logs.i("msg", "google verifyGoogleEapCode data ="+data);
		Brasaria_Google_PointsCode_Net mPointsCode_Net = new Brasaria_Google_PointsCode_Net(Brasaria_Entry_Model.mActivity);
		mPointsCode_Net.start_verifyPointsCode(mGoogleEapId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,
				mEapCodeDeliverUrl, new Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener() {

					@Override public void start() {
						Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"),
								false);
					}

					@Override public void GetCodeInfo_Res(int status, int code, JSONObject res) {
						try {
							Brasaria_Loading.stop_Loading();
							Logs.i("msg", "google verifyGoogleEapCode status =" + status + ", code="+code+", res="+res.toString());
							if (code == 21000 && status == 0) {
								if(Brasaria_Statics.mSpreadsCallBack != null){
									Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "1");
								}
							} else {
								if(Brasaria_Statics.mSpreadsCallBack != null){
									Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "0");
								}
							}
						} catch (Exception e) {
							Logs.i("msg", "google verifyGoogleEapCode e ="+e);
							if(Brasaria_Statics.mSpreadsCallBack != null){
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGoogleEapCode", "0");
							}
						}
					}
				});
	}

	/**
	 * Built with no Looper argument, so it is bound to the Looper of the thread that first
	 * initializes this class; the dialogs are shown on that thread.
	 */
	@SuppressLint("HandlerLeak") private static Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			Logs.i("msg", "google pay handler msg ="+msg.what);
			switch (msg.what) {
				// Redeem prompt with exchange and cancel buttons; only exchange consumes the
				// queued gift-card purchase.
				case GOOGLE_PROMOTIONCODE_MASSAGE:
					String promotionmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotioncode_msg");
					Brasaria_US_New_ReminderBox exchage_tip = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, false,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotion_btn_exchange_string"),
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"), promotionmsg,
							new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
								@Override public void onClickConfirm() {
									consumeGooglePromotionCode();
								}

								@Override public void onClickCancel() {
								}
							});
					exchage_tip.show();
					break;
				// Result dialogs have a single confirm button that does nothing beyond closing.
				case GOOGLE_PROMOTIONCODE_SUCCESS_MASSAGE:
					String promotionSuccessmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotioncode_success_msg");
					Brasaria_US_New_ReminderBox success_tip = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), "", promotionSuccessmsg,
							new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
								@Override public void onClickConfirm() {
								}

								@Override public void onClickCancel() {
								}
							});
					success_tip.show();
					break;
				case GOOGLE_PROMOTIONCODE_FAIL_MASSAGE:
					String promotionFailmsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_promotioncode_fail_msg");
					Brasaria_US_New_ReminderBox fail_tip = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), "", promotionFailmsg,
							new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
								@Override public void onClickConfirm() {
								}

								@Override public void onClickCancel() {
								}
							});
					fail_tip.show();
					break;
				// The points and EAP prompts use the single-button form, so confirming is the only
				// way to start redemption from them.
				case GOOGLE_POINTSCODE_MASSAGE:
					String pointsMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_pointscode_msg");
					Brasaria_US_New_ReminderBox exchage_points_tip = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), "", pointsMsg,
							new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
								@Override public void onClickConfirm() {
									consumeGooglePointsCode();
								}

								@Override public void onClickCancel() {
								}
							});
					exchage_points_tip.show();
					break;
				case GOOGLE_EAPCODE_MASSAGE:
					String eapMsg = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_googlelib_eapcode_msg");
					Brasaria_US_New_ReminderBox exchage_eap_tip = new Brasaria_US_New_ReminderBox(Brasaria_Entry_Model.mActivity, true,
							Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_confirm"), "", eapMsg,
							new Brasaria_US_New_ReminderBox.Brasaria_New_USReminderBox_OnTipClickListener() {
								@Override public void onClickConfirm() {
									consumeGoogleEapCode();
								}

								@Override public void onClickCancel() {
								}
							});
					exchage_eap_tip.show();
					break;
			}
		}
	};

	/**
	 * Scans owned INAPP purchases for the given SKU; the first match replaces packageCodeList's
	 * contents and reports "1". A null or non-OK result reports "0", while an OK result with an
	 * empty list or no match reports nothing.
	 */
	private void checkGooglePreRegistrationCode(final String preRegistrationId) {
		Logs.i("msg", "google checkGooglePreRegistrationCode preRegistrationId="+ preRegistrationId);
		billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {

			@Override public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
				if (null == billingResult) {
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
					}
				} else {
					if (billingResult.getResponseCode() == BillingResponseCode.OK && purchaseList != null) {
						if(purchaseList.size() > 0) {
							 Logs.i("msg", "google checkGooglePreRegistrationCode purchaseSize=" + purchaseList);
							 packageCodeList.clear();
							 for(Purchase purchase : purchaseList) {
								String sku = purchase.getSkus().get(0);
								Logs.i("msg", "google checkGooglePreRegistrationCode, purchase == " + purchase);
								if(preRegistrationId.equals(sku)){
									packageCodeList.add(purchase);
									if(Brasaria_Statics.mSpreadsCallBack != null){
										Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "1");
									}
									return;
								}
							}
						}
					} else {
						if(Brasaria_Statics.mSpreadsCallBack != null){
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CheckGooglePreRegistrationCode", "0");
						}
					}
				}
			}
		});
	}

	/**
	 * Stores every argument in static fields before the lookup, because handlePurchase routes on
	 * mPreRegistrationId and verifyGooglePreRegistrationCode reads the rest. No queued match, or
	 * an exception, reports "0".
	 */
	private void consumeGooglePreRegistrationCode(final String preRegistrationId, final String roleId, final String roleName,
			final String gameServerId, final String deliverUrl, final String extendParams) {
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logs.i("info",
						"googleplay consumeGooglePreRegistrationCode preRegistrationId =" + preRegistrationId + ", roleId =" + roleId + ", roleName =" + roleName
								+ ", gameServerId =" + gameServerId + ", deliverUrl =" + deliverUrl + ", extendParams =" + extendParams);
				mPreRegistrationId = preRegistrationId;
				mRoleId = roleId;
				mRoleName = roleName;
				mGameServerId = gameServerId;
				mDeliverUrl = deliverUrl;
				mExtendParams = extendParams;
				try {
					Logs.i("info", "googleplay consumeGooglePreRegistrationCode packageCodeList ="+packageCodeList.toString());
					if (packageCodeList != null && packageCodeList.size() > 0) {
						for(Purchase purchase : packageCodeList) {
							if (purchase.getSkus().get(0).equals(preRegistrationId)) {
								// Returns so the failure report below is skipped; the verification
								// callback reports the outcome instead.
								handlePurchase("", purchase, 0, "0");
								return;
							}
						}
					}
				} catch (Exception e) {
					Logs.i("info", "googleplay consumeGooglePreRegistrationCode e ="+e);
				}
				if(Brasaria_Statics.mSpreadsCallBack != null){
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
				}
			}
		});

	}

	/**
	 * Sends the signed purchase data with the stored role, URL and params, then reports "1" under
	 * ConsumeGooglePreRegistrationCode only for code 21000 with status 0, otherwise "0".
	 */
	private static void verifyGooglePreRegistrationCode(Purchase purchase) {
		String Sign = DK_CreateMD5.Create_MD5("|" + purchase.getOrderId() + "|" + purchase.getPurchaseState() + "|" + purchase.getSkus().get(0) + "|null");
		JSONObject data = new JSONObject();
		try {
			data.put("ssid", "");
			data.put("result", purchase.getPurchaseState());
			data.put("other_ssid", purchase.getOrderId());
			data.put("goodid", purchase.getSkus().get(0));
			data.put("sign", Sign);
			data.put("purchase_Info", purchase.getOriginalJson());
			data.put("purchase_sign", purchase.getSignature());
			data.put("price", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("msg", "google verifyGooglePreRegistrationCode data ="+data);
		Brasaria_Google_PreRegistrationCode_Net mPreRegistrationCode_Net = new Brasaria_Google_PreRegistrationCode_Net(Brasaria_Entry_Model.mActivity);
		mPreRegistrationCode_Net.start_verifyPreRegistrationCode(mPreRegistrationId, mRoleId, mRoleName, mGameServerId, data, mExtendParams,
				mDeliverUrl, new Brasaria_Google_PreRegistrationCode_Net.GetCodeInfo_Listener() {

			@Override public void start() {
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"),
						false);
			}

			@Override public void GetCodeInfo_Res(int status, int code, JSONObject res) {
				try {
					Brasaria_Loading.stop_Loading();
					Logs.i("msg", "google PreRegistrationCode status =" + status + ", code="+code+", res="+res.toString());
					if (code == 21000 && status == 0) {
						if(Brasaria_Statics.mSpreadsCallBack != null){
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "1");
						}
					} else {
						if(Brasaria_Statics.mSpreadsCallBack != null){
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
						}
					}
				} catch (Exception e) {
					Logs.i("msg", "google PreRegistrationCode e ="+e);
					if(Brasaria_Statics.mSpreadsCallBack != null){
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("ConsumeGooglePreRegistrationCode", "0");
					}
				}
			}
		});
	}

	/**
	 * Runs the query off the calling thread; any exception thrown before a message is sent is
	 * swallowed, and then the game gets no reply.
	 */
	private void ExecuteSkuDetails(final int skutype, final String... params) {
		new Thread() {
			@Override
			public void run() {
				try {
					getSkuDetails(skutype, params);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * arg1 records the requested type (0 INAPP, 1 SUBS) so iapHandler answers under the matching
	 * command name; arg2 is 0 for success and 1 for failure, and each path below sets it and sends
	 * the message.
	 */
	private void getSkuDetails(final int skuType, String... value) {
		List<String> skuList = new ArrayList<>();
		final Message msg = new Message();
		if (skuType == 0) {
			msg.arg1 = 0;
		} else {
			msg.arg1 = 1;
		}
		// sku_list is shared, so overlapping calls write into the same array and the last reset
		// wins.
		sku_list = null;
		sku_list = new JSONArray();
		for (String sku : value) {
			skuList.add(sku);
		}
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		String skutype = BillingClient.SkuType.INAPP;
		if (skuType == 1)
			skutype = BillingClient.SkuType.SUBS;
		params.setSkusList(skuList).setType(skutype);
		if (billingClient == null) {
			msg.arg2 = 1;
			iapHandler.sendMessage(msg);
		} else {
			billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> responseList) {
					try {
						Logs.i("msg", "getSkuDetails onSkuDetailsResponse, ResponseCode == " + billingResult.getResponseCode());
						// A non-OK result or a null list is reported as failure with an empty
						// string.
						if (billingResult == null || billingResult.getResponseCode() != BillingResponseCode.OK || null == responseList) {
							Logs.i("info", "getSkuDetails responseList = null ");
							msg.arg2 = 1;
							iapHandler.sendMessage(msg);
						} else {
							for (SkuDetails skuDetails : responseList) {
								JSONObject suk_tem = new JSONObject();
								suk_tem.put("productId", skuDetails.getSku());
								suk_tem.put("price", skuDetails.getPrice());
								suk_tem.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
								suk_tem.put("title", skuDetails.getTitle());
								suk_tem.put("type", skuDetails.getType());
								suk_tem.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
								suk_tem.put("description", skuDetails.getDescription());
								sku_list.put(suk_tem);
							}
							msg.arg2 = 0;
							iapHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						Logs.i("msg", "google getSkuDetails e ="+e);
						msg.arg2 = 1;
						iapHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Created with the object, so it runs on the creating thread's Looper, and turns getSkuDetails
	 * messages into SkuDetails or SubsSkuDetails callbacks carrying the JSON array text or "".
	 */
	@SuppressLint("HandlerLeak") Handler iapHandler = new Handler() {

		@Override public void handleMessage(Message msg) {

			if (msg.arg1 == 0) {
				if (msg.arg2 == 0) {
					Logs.i("msg", "Brasaria_Google_Charging iapHandler == " + "获取成功 ");
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", sku_list.toString());
					}
				} else {
					Logs.i("msg", "Brasaria_Google_Charging iapHandler == " + "获取失败 ");
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SkuDetails", "");
					}
				}
			} else {
				if (msg.arg2 == 0) {
					Logs.i("msg", "Brasaria_Google_Charging iapHandler == " + "获取成功 ");
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SubsSkuDetails", sku_list.toString());
					}
				} else {
					Logs.i("msg", "Brasaria_Google_Charging iapHandler == " + "获取失败 ");
					if (Brasaria_Statics.mSpreadsCallBack != null) {
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("SubsSkuDetails", "");
					}
				}
			}
		}
	};

	/**
	 * Consuming lets the item be bought again; any response clears isConsumming, and a failure is
	 * only logged under PayGoogleConsumeFail, since success has been reported separately.
	 */
	private static void googleBillingConsumePurchase(final Purchase purchase, final String extra, final String flag) {
		if (purchase != null) {
			final ConsumeParams mConsumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
			billingClient.consumeAsync(mConsumeParams, new ConsumeResponseListener() {
				@Override public void onConsumeResponse(BillingResult paramBillingResult, String purchaseToken) {
					isConsumming = false;
					if (paramBillingResult.getResponseCode() == BillingResponseCode.OK) {
						Logs.i("msg", "Brasaria_Google_Charging, handlePurchase onConsumeResponse success");
					} else {
						sendSdkPayLogs("handlePurchase onConsumeResponse fail code =" + paramBillingResult.getResponseCode(), "", extra, paramBillingResult.getDebugMessage(),
								"PayGoogleConsumeFail");
					}
				}
			});
		}
	}

	/**
	 * Acknowledgement is what keeps a subscription from being refunded by the store; any response
	 * clears isConsumming, and a failure is only logged.
	 */
	private static void googleBillingAcknowledgePurchase(final Purchase purchase, final String extra, String flag) {
		if (purchase != null) {
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
					@Override public void onAcknowledgePurchaseResponse(BillingResult paramBillingResult) {
						isConsumming = false;
						Logs.i("msg", "Brasaria_Google_Charging, handlePurchase onAcknowledgePurchaseResponse ResponseCode == " + paramBillingResult.getResponseCode() +
								", brasaria_order == " + extra);
						if (paramBillingResult.getResponseCode() == BillingResponseCode.OK) {
							Logs.i("msg", "Brasaria_Google_Charging, handlePurchase onAcknowledgePurchaseResponse ok");
						} else {
							sendSdkPayLogs("handlePurchase onAcknowledge PurchaseResponse fail code =" + paramBillingResult.getResponseCode(), "", extra,
									paramBillingResult.getDebugMessage(), "");
						}
					}
				});
			} else {
				Logs.i("msg", "Brasaria_Google_Charging handlePurchase getPurchaseState is isAcknowledged...");
			}
		}
	}

	/**
	 * Empty arguments fall back to shared state: propId to SKU, extraInfo to mExtendParams, and
	 * eventKey to "PayGoogleFail"; orderId is always sent as "0".
	 */
	private static void sendSdkPayLogs(String logMsg, String propId, String extraInfo, String errorMsg, String eventKey) {
		try {
			JSONObject mJsonObject = new JSONObject();
			if (!Brasaria_Statics.IsNull(logMsg))
				mJsonObject.put("message", logMsg);
			mJsonObject.put("propId", Brasaria_Statics.IsNull(propId) ? SKU : propId);
			mJsonObject.put("orderId", "0");
			if (Brasaria_Statics.IsNull(extraInfo))
				extraInfo = mExtendParams;
			mJsonObject.put("extraInfo", extraInfo);
			if (!Brasaria_Statics.IsNull(errorMsg))
				mJsonObject.put("errormessage", errorMsg);
			mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
			mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			if (!Brasaria_Statics.IsNull(eventKey))
				logValue.put("eventKey", eventKey);
			else {
				eventKey = "PayGoogleFail";
				logValue.put("eventKey", eventKey);
			}
			logValue.put("eventParams", mJsonObject.toString());
			Logs.i("msg", "sendSdkPayLogs message =" + logMsg + ", eventKey =" + eventKey + ", extraInfo =" + extraInfo
					+ ", errormessage =" + errorMsg);
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		} catch (Exception e) {
			Logs.e("info", "google sendSdkPayLogs e ="+e);
		}
	}

	/**
	 * Stops the loading view, logs PaySuccess and reports code 101 with the payload from
	 * getGooglePayInfo.
	 */
	private static void PaymentSuccess(String propid, String extra, String googledata) {
		Brasaria_Loading.stop_Loading();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("message", "sdk pay success");
			mJsonObject.put("propId", propid);
			mJsonObject.put("extraInfo", extra);
			mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
			mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "PaySuccess");
			logValue.put("eventParams", mJsonObject.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != mGooglePayListener)
			mGooglePayListener.paySuccess(101, propid, extra, googledata);
	}

	/**
	 * Reported for pending purchases with code 104; no payload is sent because nothing is consumed
	 * yet.
	 */
	private static void PaymentOrderSuccess(String propid, String extra) {
		Brasaria_Loading.stop_Loading();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("message", "sdk pay order success");
			mJsonObject.put("propId", propid);
			mJsonObject.put("extraInfo", extra);
			mJsonObject.put("loginUUID", Brasaria_Statics.loginUUID);
			mJsonObject.put("payUUID", Brasaria_Statics.payUUID);
			HashMap<String, Object> logValue = new HashMap<String, Object>();
			logValue.put("eventKey", "PayOrderSuccess");
			logValue.put("eventParams", mJsonObject.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null != mGooglePayListener)
			mGooglePayListener.PayOrderSuccess(104, propid, extra);
	}

	/**
	 * Clears isPaying so onResume queries can run again, and reports the current SKU with the SDK
	 * code and the billing code and message.
	 */
	private static void PaymentFail(int code, int google_code, String msg, String extra) {
		Brasaria_Loading.stop_Loading();
		isPaying = false;
		if (Brasaria_Statics.IsNull(extra)) {
			extra = mExtendParams;
		}
		if (null != mGooglePayListener)
			mGooglePayListener.payFail(code, SKU, extra, google_code, msg);
	}

	/**
	 * Query results carry the same payload as payments but go to querySuccess, so the game can
	 * tell a recovered purchase from a new one.
	 */
	private static void QuerySuccess(String propid, String extra, String googledata) {
		Brasaria_Loading.stop_Loading();
		if (null != mGooglePayListener)
			mGooglePayListener.querySuccess(propid, extra, googledata);
	}

	/**
	 * Verifies purchase signatures locally with RSA and SHA1withRSA, using a base64 X.509 public
	 * key.
	 */
	static class Security {
		private static final String TAG = "IABUtil/Security";
		private static final String KEY_FACTORY_ALGORITHM = "RSA";
		private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

		/**
		 * Any empty input returns false before key parsing, so a missing manifest key fails every
		 * purchase.
		 */
		public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
			if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
				Logs.i(TAG, "Purchase verification failed: missing data.");
				return false;
			}

			PublicKey key = generatePublicKey(base64PublicKey);
			return verify(key, signedData, signature);
		}

		/**
		 * The key is base64-decoded and parsed as an X.509 SubjectPublicKeyInfo; a malformed key
		 * becomes an IOException, while a missing RSA provider becomes a RuntimeException.
		 */
		public static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
			try {
				byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
				KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
				return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeySpecException e) {
				String msg = "Invalid key specification: " + e;
				Logs.i(TAG, msg);
				throw new IOException(msg);
			}
		}

		/**
		 * Returns true only when the decoded signature verifies over the bytes of signedData; bad
		 * base64, an invalid key or a signature error gives false, and a missing algorithm throws.
		 */
		public static boolean verify(PublicKey publicKey, String signedData, String signature) {
			byte[] signatureBytes;
			try {
				signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			} catch (IllegalArgumentException e) {
				Logs.i(TAG, "Base64 decoding failed.");
				return false;
			}
			try {
				Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
				signatureAlgorithm.initVerify(publicKey);
				// getBytes uses the platform default charset, which is UTF-8 on Android, matching
				// the JSON the store signed.
				signatureAlgorithm.update(signedData.getBytes());
				if (!signatureAlgorithm.verify(signatureBytes)) {
					Logs.i(TAG, "Signature verification failed.");
					return false;
				}
				return true;
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			} catch (InvalidKeyException e) {
				Logs.i(TAG, "Invalid key specification.");
			} catch (SignatureException e) {
				Logs.i(TAG, "Signature exception.");
			}
			return false;
		}
	}

}
