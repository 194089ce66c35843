/*
 * Runs a second authentication step after a provider login, choosing passkey, one-time-password
 * web page or direct success from the security state the server returns for the account.
 * authenticateWithOtp stores the caller's listener in resultListener, and that stored listener
 * marks a flow as running. It then asks NXPAuth for the user's security info and opens either
 * NUIJppcPasskeyCallbackActivity or an NUIWebDialog. Every outcome ends in dispatchSuccessResult
 * or dispatchFailedResult, which take and clear resultListener under lock. Only the first result
 * reaches the listener, and the next attempt is accepted after it.
 */
package com.callalin.platform.ui.security.otp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core_ktx.auth.NXPAuth;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.auth.provider.jp.NUIJppcPasskeyCallbackActivity;
import com.callalin.platform.ui.util.NUILocaleManager;
import com.callalin.platform.ui.web.NUIWebDialog;
import com.callalin.platform.ui.web.NUIWebInfo;
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.npaccount.auth.result.NXToyGetUserSecurityInfoResult;

public class NUIJPPC2FAProvider implements com.callalin.platform.ui.security.otp.OtpProvider {

    /**
     * Already ends in an open query parameter, so the URL-encoded security id is appended directly
     * as its value.
     */
    private final String URL_OTP_CONNECT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan) + "/authopenotp?nexonSN=";
    private final String URL_PASSKEY_NOTICE_BASE = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan) + "/passkey-login-notice";
    private final String URL_SCHEME_SUCCESS = "nxptoy://toylogin.nexon.co.jp/authsuccess";
    private final String URL_SCHEME_CLOSE = "nxptoy://toylogin.nexon.co.jp/webviewclose";

    private Context localizedContext;
    private NUIWebDialog webDialog;
    private NXPProviderAuthenticationListener resultListener;
    private final Object lock = new Object();

    /**
     * The same code is used to register the result callback and to start the activity, so the two
     * must stay equal for the result to be routed back.
     */
    private static final int REQUEST_CODE_JPPC_PASSKEY = 50432;

    @Override
    public void authenticateWithOtp(Activity activity, NXPProviderAuthenticationInfo authenticationInfo, NXPProviderAuthenticationListener listener) {
        // A non-null listener means an earlier flow has not yet dispatched a result, so a second
        // concurrent call is refused.
        if (resultListener != null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.ALREADY_RUNNING_IN_ANOTHER_PROCESS.getCode(), "", ""));
        } else if (authenticationInfo == null) {
            listener.onFailure(new NXPAuthError(NXToyErrorCode.NEXON_OTP_INTERNAL_ERROR.getCode(), "internal logic error", ""));
        } else {
            int loginType = authenticationInfo.getLoginType();
            // Login types that are not main providers, and the one type matched just below, need
            // no second step and get the input info back unchanged.
            if (!NXToyLoginType.isMainProviderType(loginType)) {
                listener.onSuccess(authenticationInfo);
            } else if (loginType == NXToyLoginType.LoginTypeNXJapan.getValue()) {
                listener.onSuccess(authenticationInfo);
            } else {
                // Stored before the asynchronous call so the running check above holds for its
                // whole duration; localizedContext is kept to resolve error strings in later
                // callbacks.
                resultListener = listener;
                localizedContext = NUILocaleManager.localizedContext(activity);

                String memberSN = NXStringUtil.getOrEmpty(authenticationInfo.getEncryptedMemberSN());
                // For the login type compared here, the business token is sent in place of the
                // account id.
                String id = (loginType == NXToyLoginType.LoginTypeFaceBook.getValue()) ? authenticationInfo.getFbBizToken() : authenticationInfo.getId();
                String email = authenticationInfo.getEmail();
                // The callback is a function type that must return a value, hence the null
                // returned at its end.
                NXPAuth.INSTANCE.getUserSecurityInfo(loginType, id, memberSN, email, it -> {
                    if (it.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        // release the running state so a later attempt is not rejected
                        synchronized (lock) {
                            resultListener = null;
                        }
                        listener.onFailure(new NXPAuthError(it.errorCode, it.errorText, it.errorDetail));
                    } else {
                        // A successful response is cast to the security-info result to read
                        // securityId and securityState.
                        NXToyGetUserSecurityInfoResult result = (NXToyGetUserSecurityInfoResult) it;
                        String securityId = result.result.securityId;
                        int securityState = result.result.securityState;
                        ToyLog.dd("NUIJPPC2FAProvider getUserSecurityInfo success, securityState: " + securityState);
                        // Passkey users go to the browser-based activity, OTP users go to the web
                        // dialog, and any other state succeeds at once with securityId stored as
                        // the encrypted member SN.
                        if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.JPPC_PASSKEY_USER.getValue()) {
                            try {
                                // Encoded because the id becomes a query value, for example
                                // "a+b/c" becomes "a%2Bb%2Fc". UTF-8 is a charset every Java
                                // platform supports, so the catch is not expected to run; if it
                                // did, the raw id would be used.
                                securityId = URLEncoder.encode(securityId, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // The notice URL carries the encoded id and the host app's package
                            // name as two query parameters.
                            showPasskeyAuth(activity, URL_PASSKEY_NOTICE_BASE + "?nexonSN=" + securityId + "&packageName=" + activity.getPackageName(), authenticationInfo);
                        } else if (securityState == NXToyGetUserSecurityInfoResult.SecurityState.JPPC_OTP_USER.getValue()) {
                            try {
                                securityId = URLEncoder.encode(securityId, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            NUIWebInfo webInfo = new NUIWebInfo(URL_OTP_CONNECT + securityId);
                            webInfo.setHasTitleBar(false);
                            // The page ends the flow by navigating to one of these two custom
                            // schemes: success carries the member SN in its data, and close counts
                            // as cancellation.
                            webInfo.addSchemeAction(URL_SCHEME_SUCCESS, getOTPSuccessListener(authenticationInfo));
                            webInfo.addSchemeAction(URL_SCHEME_CLOSE, getCloseWebListener());
                            showWeb(activity, webInfo);
                        } else {
                            dispatchSuccessResult(new NXPProviderAuthenticationInfo.UpdateBuilder(authenticationInfo).setEncryptedMemberSN(securityId).build());
                        }
                    }
                    return null;
                });
            }
        }
    }

    @Override
    public void authenticateWithOtpForCachedSession(Activity activity, NXToySession session, NXPProviderAuthenticationListener listener) {
    }

    /**
     * The callback is registered before the activity starts so that the result arriving later has
     * a handler. The activity reports back with a result code and, on success, a "keyMemberSN"
     * extra.
     */
    private void showPasskeyAuth(Activity activity, String url, NXPProviderAuthenticationInfo authenticationInfo) {
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_CODE_JPPC_PASSKEY, (requestCode, resultCode, data) -> {
            // Success needs both the success code and a non-null intent; a success code without
            // data falls through to the cancel branch.
            if (resultCode == NUIJppcPasskeyCallbackActivity.RESULT_SUCCESS && data != null) {
                // 성공
                String memberSN = data.getStringExtra("keyMemberSN");
                dispatchSuccessResult(new NXPProviderAuthenticationInfo.UpdateBuilder(authenticationInfo).setEncryptedMemberSN(memberSN).build());
            } else if (resultCode == NXToyErrorCode.CUSTOM_TABS_SUPPORT_NOT_FOUND.getCode()) {
                // custom tabs 를 지원하지 않는 단말에 대한 커넥션 실패 처리
                ToyLog.dd("NUIJPPC2FAProvider PassKey custom tabs not supported");
                // Here the activity's result code is itself the error code reported when no
                // custom-tabs browser is available, and that code is forwarded unchanged.
                dispatchFailedResult(NXToyErrorCode.CUSTOM_TABS_SUPPORT_NOT_FOUND.getCode(), localizedContext.getString(R.string.npres_url_call_settings_browser_not_found));
            } else {
                ToyLog.dd("NUIJPPC2FAProvider PassKey authentication canceled, resultCode: " + resultCode);
                // Every other result code, including a plain back-out, is reported with code 90201
                // and the login-cancel text.
                dispatchFailedResult(90201, localizedContext.getString(R.string.npres_logincancel));
            }
        });

        Intent intent = new Intent(activity, NUIJppcPasskeyCallbackActivity.class);
        intent.putExtra("keyPasskeyUrl", url);
        activity.startActivityForResult(intent, REQUEST_CODE_JPPC_PASSKEY);
    }

    private void showWeb(Activity activity, final NUIWebInfo webInfo) {
        // Closing the dialog by any means reports a failure. If a scheme action already dispatched
        // a result, resultListener is null by then and this call does nothing.
        webDialog = NUIWebDialog.newInstance(activity, webInfo, true);
        webDialog.setCloseListener((url, closeCode) -> {
            dispatchFailedResult(90201, localizedContext.getString(R.string.npres_logincancel));
            return null;
        });
        webDialog.showDialog(activity, "NUIWebDialog");
    }

    private NUIWebSchemeActionListener getOTPSuccessListener(NXPProviderAuthenticationInfo authenticationInfo) {
        return (scheme, schemeData) -> {
            // If the scheme data has no memberSN pair, an empty string becomes the member SN.
            String memberSN = getValueFromSchemeData("memberSN=", schemeData);
            dispatchSuccessResult(new NXPProviderAuthenticationInfo.UpdateBuilder(authenticationInfo).setEncryptedMemberSN(memberSN).build());
            // The result is dispatched before dismissing, so the close listener that dismissal may
            // trigger finds no listener left.
            dismissDialog();
        };
    }

    private NUIWebSchemeActionListener getCloseWebListener() {
        return (scheme, schemeData) -> {
            dispatchFailedResult(90201, localizedContext.getString(R.string.npres_logincancel));
            dismissDialog();
        };
    }

    /**
     * Splits on "&" and returns the text after the key in the last pair that starts with it. For
     * example, "a=1&memberSN=XYZ" with key "memberSN=" yields "XYZ". Without a match it returns
     * "".
     */
    private String getValueFromSchemeData(String key, String schemeData) {
        String item = "";

        String[] array = schemeData.split("&");
        for (String i : array) {
            if (i.startsWith(key)) {
                item = i.split(key)[1];
            }
        }
        return item;
    }

    /**
     * Reading and clearing the listener under one lock makes this method and dispatchFailedResult
     * deliver at most one result per flow. The listener is invoked while the lock is held.
     */
    private void dispatchSuccessResult(NXPProviderAuthenticationInfo nxPropatchemProviderAuthenticationInfo) {
        synchronized (lock) {
            NXPProviderAuthenticationListener tmp = resultListener;
            resultListener = null;
            if (tmp != null) {
                tmp.onSuccess(nxPropatchemProviderAuthenticationInfo);
            }
        }
    }

    /**
     * The error detail is always empty; the text passed in comes from localizedContext at each
     * call site.
     */
    private void dispatchFailedResult(int errorCode, String errorText) {
        synchronized (lock) {
            NXPProviderAuthenticationListener tmp = resultListener;
            resultListener = null;
            if (tmp != null) {
                tmp.onFailure(new NXPAuthError(errorCode, errorText, ""));
            }
        }
    }

    /**
     * The field is cleared before dismissing, so a repeated call finds null and does not dismiss
     * twice.
     */
    private void dismissDialog() {
        synchronized (lock) {
            NUIWebDialog tmp = webDialog;
            webDialog = null;
            if (tmp != null) {
                tmp.dismiss();
            }
        }
    }
}
