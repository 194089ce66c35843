/*
 * Wraps Play Games Services as an NPAuthPlugin. It signs the player in and caches an authenticated
 * flag, the player id and the display name, and every achievement, leaderboard, stats and event
 * call is gated on that cache. The constructor initializes the SDK, registers lifecycle callbacks
 * that re-check authentication whenever a non-GMS activity resumes, and starts a first check.
 * Feature methods test, in order, the configured app id, isConnected() and whether the given
 * activity is running, and only then call the SDK. Task failures go through onExecutionError,
 * which maps known ApiException status codes to platform error codes and starts a silent reconnect
 * on the reconnect-required code, while screen results come back through NPActivityResultManager
 * callbacks keyed by request code.
 */
package com.callalin.platform.ui.auth.provider.google;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.games.stats.PlayerStats;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.ui.R;
import com.callalin.platform.ui.support.stats.NUIPlayerGameEvent;
import com.callalin.platform.ui.util.NUILocaleManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * One instance holds the cached sign-in state shared by every method below. isConnected() requires
 * both authenticatedOnTask and a non-blank gcidOnTask, so the flag alone is not enough.
 */
public class NPGoogleGame extends NPAuthPlugin {
    /**
     * onActivityResumed ignores any activity whose class name starts with this package prefix.
     * Returning from a Google Play services screen therefore neither becomes the current activity
     * nor triggers an authentication refresh.
     */
    private static final String GMS_ACTIVITY_NAME_PREFIX = "com.google.android.gms.";
    /**
     * ApiException status code that resultOnGamesApiException answers by clearing the cache and
     * starting reconnectPlayGames. It is matched against SDK exceptions, not activity result
     * codes, which are compared with CODE_GOOGLEGAME_RECONNECT_REQUIRED instead.
     */
    private static final int CODE_GOOGLEGAME_CLIENT_RECONNECT_REQUIRED = 26502;

    // GooglePlayClient 에러코드
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001; // 접속 종료
    /**
     * These result codes, together with 10001, are matched in resultOnActivityResultCallback. The
     * achievement and leaderboard screen callbacks treat any result code of 10001 or more as an
     * error, so a code such as 10005, which has no constant, falls to the default branch and is
     * reported as 90202.
     */
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002; // 로그인 실패
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003; // 라이선스 실패
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004; // 앱 구성 문제
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006; // 네트워크 실패
    public static final int RC_SIGN_IN = 9011;
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    /**
     * Each of these is both the key under which a callback is registered with
     * NPActivityResultManager and the request code passed to startActivityForResult. The two uses
     * must stay equal, or the screen's result reaches no callback.
     */
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;

    /**
     * Success code passed to listeners by most feature methods. login and requestCurrentPlayer
     * report NXToyErrorCode.SUCCESS.getCode() instead.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Returned by getServiceName and also placed under KEY_SNS_NAME by getAccessToken.
     */
    public static final String SERVICE_NAME = "googlegame";
    private static final String KEY_CONNECTION_RESULT = "connectionResult";
    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";

    /**
     * Error details for mapped ApiException codes. resultOnGamesApiException appends "
     * (statusCode: N)" to whichever one it picks.
     */
    public static final String STR_GOOGLEGAME_GAME_NOT_FOUND = "The game is not found on google play game service.";
    public static final String STR_GOOGLEGAME_APP_MISCONFIGURED = "The game is not properly configured to access google play game service.";
    public static final String STR_GOOGLEGAME_CONSENT_REQUIRED = "The user consent is required to use google play game service.";
    public static final String STR_GOOGLEGAME_LICENSE_FAILED = "The game is not licensed to the user.";
    public static final String STR_GOOGLEGAME_NETWORK_FAILURE = "The server request resulted in a network error.";

    /**
     * Reported when isConnected() is false, when no app id is configured, and when the given
     * activity is not running.
     */
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_ACTIVITY_INVALID = "Activity is invalid.";

    /**
     * The empty-name message is only logged, never sent to a listener. The null-stats message is
     * the error detail getPlayerStats reports when loading succeeds but carries no stats.
     */
    public static final String STR_GOOGLEGAME_EVENT_NAME_EMPTY = "Player game event name is empty.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";

    /**
     * Activity passed to the constructor, held weakly so the plugin does not keep it alive. It is
     * used for SDK initialization, by getUserInfo, and as the fallback in resolveCurrentActivity.
     */
    private final WeakReference<Activity> activityWeakReference;
    /**
     * Process-wide result dispatcher. The screen methods register callbacks on it and start
     * activities whose results it routes back by request code.
     */
    private final NPActivityResultManager onActivityResultManager;
    /**
     * Read once in the constructor. When blank, hasGplusAppID() is false and every feature method
     * stops before touching the SDK.
     */
    private final String gplusAppID;

    /**
     * The cached sign-in state. It is volatile so that a write made in a Task completion listener
     * is seen by callers running on other threads.
     */
    private volatile boolean authenticatedOnTask;
    private volatile String gcidOnTask;
    private volatile String nameOnTask;
    /**
     * Guard that keeps at most one isAuthenticated() check in flight. It is set just before the
     * request and cleared first thing in its listener.
     */
    private volatile boolean refreshingAuthentication;
    /**
     * True while reconnectPlayGames' sign-in and player fetch are running. refreshAuthentication
     * does nothing during that time, so a stale check cannot clear state the reconnect is about to
     * fill.
     */
    private volatile boolean reconnectingPlayGames;
    /**
     * Last resumed non-GMS activity, written by the lifecycle callbacks. resolveCurrentActivity
     * prefers it over the constructor's activity.
     */
    private volatile WeakReference<Activity> currentActivityWeakReference;

    /**
     * Context whose resources follow NUILocaleManager's locale. It supplies the not-supported
     * message in logout and disconnect.
     */
    private final Context localizedContext;

    /**
     * The weak reference must be assigned before initializeGooglePlayGames, which reads it.
     */
    public NPGoogleGame(Activity activity) {
        super(activity.getApplicationContext());
        this.activityWeakReference = new WeakReference<>(activity);
        this.onActivityResultManager = NPActivityResultManager.getInstance();

        // Built once, so a later change of locale is not seen by logout or disconnect.
        this.localizedContext = NUILocaleManager.localizedContext(activity.getApplicationContext());

        // This runs before gplusAppID is assigned. SDK initialization, callback registration and
        // the first authentication check therefore happen whatever the configured id is.
        initializeGooglePlayGames();

        gplusAppID = NXPApplicationConfigManager.getInstance().getGoogleGameAppId();

        ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn, "NPGoogleGame(), gplusAppID:" + gplusAppID);
    }

    /**
     * Initializes the SDK, hooks resume events for later refreshes, and starts the first
     * authentication check with the constructor's activity.
     */
    private void initializeGooglePlayGames() {
        ToyLog.d("initializeGooglePlayGames");
        Activity activity = this.activityWeakReference.get();
        // If the weak reference is already empty, nothing is initialized, no callbacks are
        // registered and the cache stays empty.
        if (activity == null) {
            ToyLog.e("Activity is null. Play Games Services has not been initialized.");
            return;
        }

        Context applicationContext = activity.getApplicationContext();
        // Must run before any PlayGames client is requested. Both refreshAuthentication and every
        // later SDK call depend on it.
        PlayGamesSdk.initialize(applicationContext);
        // Registered before the first refresh, so resumes that happen while that check is pending
        // are also handled.
        registerAuthenticationRefreshCallbacks(applicationContext);
        refreshAuthentication(activity);
    }

    /**
     * Hooks resume and destroy events of every activity in the process. A new callbacks object is
     * registered on each construction.
     */
    private void registerAuthenticationRefreshCallbacks(Context applicationContext) {
        // If the application context is not an Application, no callbacks are registered. The cache
        // is then updated only by login and by task failures, never on resume.
        if (!(applicationContext instanceof Application)) {
            ToyLog.d("Application context is not available. Play Games Services authentication is not refreshed on resume.");
            return;
        }

        ((Application) applicationContext).registerActivityLifecycleCallbacks(new AuthenticationRefreshCallbacks());
    }

    /**
     * Re-checks sign-in without any UI. A failed check keeps the cache, a negative answer clears
     * it, and a positive answer sets the flag and fetches the player when no id is cached yet.
     */
    private void refreshAuthentication(Activity activity) {
        ToyLog.d("refreshAuthentication");
        // Skipped for a finishing or destroyed activity and while an earlier check is still
        // pending. Rapid resumes therefore cost one request.
        if (NXActivityUtil.isNotRunningActivity(activity) || this.refreshingAuthentication) {
            return;
        }

        // A reconnect already owns the cache, so a refresh started now could clear what
        // confirmReconnection is about to fill.
        if (this.reconnectingPlayGames) {
            ToyLog.d("Play Games Services is being reconnected. Authentication state is not refreshed.");
            return;
        }

        // Set before the asynchronous call, and the listener clears it before any other branch.
        // Every outcome, including the early returns below, releases the guard.
        this.refreshingAuthentication = true;
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnCompleteListener(task -> {
                    this.refreshingAuthentication = false;

                    // Checked again because a reconnect may have begun while this check was
                    // pending.
                    if (this.reconnectingPlayGames) {
                        ToyLog.d("Play Games Services is being reconnected. Authentication state is not refreshed.");
                        return;
                    }

                    // A failed check is not taken as signed out, so a transient error does not
                    // drop a valid cached player.
                    if (!task.isSuccessful()) {
                        Exception exception = task.getException();
                        ToyLog.e("Failed to check Play Games Services authentication state. Cached state is preserved. exception : "
                                + (exception == null ? "" : exception.getMessage()));
                        return;
                    }

                    // Signed out on the service side. The message is logged only when the cache
                    // still looked connected, and the cache is then cleared.
                    if (!task.getResult().isAuthenticated()) {
                        if (isConnected()) {
                            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
                        }

                        invalidateAuthentication();
                        return;
                    }

                    // Signed in. If an id is already cached isConnected() is now true and nothing
                    // more is needed.
                    this.authenticatedOnTask = true;
                    if (isConnected()) {
                        return;
                    }

                    // Fills the id and name. If this fetch fails, authenticatedOnTask stays true
                    // with a null id, so isConnected() still reports false.
                    PlayGames.getPlayersClient(activity).getCurrentPlayer().addOnCompleteListener(playerTask -> {
                        // Reading the result can throw; the catch keeps that exception inside the
                        // listener and leaves the fields as they were.
                        try {
                            if (playerTask.isSuccessful()) {
                                ToyLog.d("Google Play Connect Completed");
                                gcidOnTask = playerTask.getResult().getPlayerId();
                                nameOnTask = playerTask.getResult().getDisplayName();
                            }
                        } catch (Exception ex) {
                            ToyLog.e("GooglePlayGames Exception: " + ex.getMessage());
                        }
                    });
                });
    }

    /**
     * Clears all three cached fields. Afterwards isConnected() is false and getGcId and getName
     * return an empty string.
     */
    private void invalidateAuthentication() {
        ToyLog.d("invalidateAuthentication");
        this.authenticatedOnTask = false;
        this.gcidOnTask = null;
        this.nameOnTask = null;
    }

    /**
     * Started from resultOnGamesApiException when the SDK reports the reconnect-required status.
     * The cache is cleared first, even when no activity is available or a reconnect is already
     * running.
     */
    private void reconnectPlayGames() {
        ToyLog.d("reconnectPlayGames");
        invalidateAuthentication();

        // Picks the last resumed activity, or the constructor's one if that has gone.
        Activity activity = resolveCurrentActivity();
        if (activity == null) {
            ToyLog.e("Activity is not available. Play Games Services is not reconnected.");
            return;
        }

        // Only one reconnect runs at a time; later requests just leave the cache cleared.
        if (this.reconnectingPlayGames) {
            ToyLog.d("Play Games Services is already being reconnected.");
            return;
        }

        // Stays true until the failure branch below or confirmReconnection's listener resets it,
        // so refreshes stay suspended for the whole sequence.
        this.reconnectingPlayGames = true;
        PlayGames.getGamesSignInClient(activity)
                .signIn()
                .addOnCompleteListener(task -> {
                    // A failed task and a completed but unauthenticated result are handled alike:
                    // the guard is released and the cache stays empty.
                    if (!task.isSuccessful() || !task.getResult().isAuthenticated()) {
                        this.reconnectingPlayGames = false;
                        Exception exception = task.getException();
                        ToyLog.e("Failed to reconnect to Play Games Services. exception : "
                                + (exception == null ? "" : exception.getMessage()));
                        return;
                    }

                    // Sign-in alone does not set the cache; the player must also be loaded.
                    confirmReconnection(activity);
                });
    }

    /**
     * Loads the current player after a reconnect sign-in and fills all three cached fields, or
     * clears them if no player is available.
     */
    private void confirmReconnection(Activity activity) {
        // The true argument asks for a fresh load rather than cached data, and the result is
        // wrapped, hence the get() below.
        PlayGames.getPlayersClient(activity)
                .getCurrentPlayer(true)
                .addOnCompleteListener(task -> {
                    // Released first so every outcome below ends the reconnect.
                    this.reconnectingPlayGames = false;

                    if (!task.isSuccessful()) {
                        Exception exception = task.getException();
                        ToyLog.e("Play Games Services is reconnected but the player is not available. exception : "
                                + (exception == null ? "" : exception.getMessage()));
                        // Cleared again because a refresh or login may have written state while
                        // the reconnect was running.
                        invalidateAuthentication();
                        return;
                    }

                    // The wrapped payload can be null even when the task succeeded.
                    Player player = task.getResult().get();
                    if (player == null) {
                        ToyLog.e("Play Games Services is reconnected but the player is null.");
                        invalidateAuthentication();
                        return;
                    }

                    // Setting the flag and a non-blank id together makes isConnected() true.
                    this.authenticatedOnTask = true;
                    this.gcidOnTask = player.getPlayerId();
                    this.nameOnTask = player.getDisplayName();
                    ToyLog.d("Play Games Services has been reconnected. gcidOnTask : " + this.gcidOnTask);
                });
    }

    /**
     * Chooses an activity to reconnect with. The last resumed non-GMS activity comes first, then
     * the constructor's activity, each only if still running. For example, if the constructor's
     * activity has finished but another has resumed, the latter is used; if neither runs, null
     * stops the reconnect.
     */
    private Activity resolveCurrentActivity() {
        Activity currentActivity = this.currentActivityWeakReference == null ? null : currentActivityWeakReference.get();
        if (NXActivityUtil.isRunningActivity(currentActivity)) {
            return currentActivity;
        }

        Activity activity = this.activityWeakReference.get();
        if (NXActivityUtil.isRunningActivity(activity)) {
            return activity;
        }

        return null;
    }

    /**
     * Each public feature method calls this first. Without a configured id, listener-based methods
     * answer 90200 with STR_GOOGLEGAME_NOT_SUPPORTED and the others return silently.
     */
    private boolean hasGplusAppID() {
        return NXStringUtil.isNotBlank(this.gplusAppID);
    }

    /**
     * google game service 에 접속합니다.
     */
    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // Stops before any SDK call when no app id is configured.
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        // Checks silently first, so an already signed-in player is not sent through signIn again.
        PlayGames.getGamesSignInClient(activity)
                .isAuthenticated()
                .addOnCompleteListener(task -> {
                    // A failed check counts as not authenticated here, unlike
                    // refreshAuthentication, which keeps the cache on failure.
                    boolean isAuthenticated =
                            (task.isSuccessful() && task.getResult().isAuthenticated());
                    ToyLog.d("googleGame isAuthenticated : " + isAuthenticated + ", isConnected : " + isConnected());
                    // The cache is cleared before the sign-in, so a failed sign-in leaves
                    // isConnected() false.
                    if (!isAuthenticated) {
                        invalidateAuthentication();
                        signInToPlayGames(activity, listener);
                    } else {
                        // Signed in but without a cached id: the player is loaded, and
                        // requestCurrentPlayer reports to the listener.
                        this.authenticatedOnTask = true;
                        if (!isConnected()) {
                            requestCurrentPlayer(activity, listener);
                        } else if (listener != null) {
                            // Already connected: the cached name and id are returned without
                            // another request. Both are non-empty here because isConnected()
                            // holds.
                            Bundle resultStatus = new Bundle();
                            resultStatus.putString("KEY_PERSON_NAME", getName());
                            resultStatus.putString("KEY_ID", getGcId());
                            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", resultStatus);
                        }
                    }
                });
    }

    /**
     * Runs the SDK sign-in. A task failure goes through onExecutionError with the remote-exception
     * code as the default. A completed but unauthenticated result reports
     * GOOGLE_GAME_SIGN_IN_FAILED with an empty message.
     */
    private void signInToPlayGames(Activity activity, NPAuthListener listener) {
        ToyLog.d("signInToPlayGames");
        PlayGames.getGamesSignInClient(activity).signIn().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                return;
            }

            // Overwrites the flag either way, so a negative result also resets it.
            this.authenticatedOnTask = task.getResult().isAuthenticated();
            if (this.authenticatedOnTask) {
                requestCurrentPlayer(activity, listener);
            } else if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), "", null);
            }
        });
    }

    /**
     * Loads the signed-in player, caches the id and name, and reports both under the same bundle
     * keys getUserInfo uses.
     */
    private void requestCurrentPlayer(Activity activity, NPAuthListener listener) {
        ToyLog.d("requestCurrentPlayer");
        PlayGames.getPlayersClient(activity)
                .getCurrentPlayer()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                        return;
                    }

                    // Cached before the listener is called, so the listener already sees
                    // isConnected() as true.
                    this.gcidOnTask = task.getResult().getPlayerId();
                    this.nameOnTask = task.getResult().getDisplayName();

                    Bundle resultStatus = new Bundle();
                    resultStatus.putString("KEY_ID", this.gcidOnTask);
                    resultStatus.putString("KEY_PERSON_NAME", this.nameOnTask);

                    if (listener != null) {
                        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", resultStatus);
                    }
                });
    }


    /**
     * google play games v2 부터 지원하지 않는 기능임을 알립니다.
     */
    @Override
    @Deprecated
    public void logout(Context context, final NPAuthListener listener) {
        // Always reports 90200 with a localized message. The cache and the SDK session are left
        // untouched, and a null listener makes this a no-op.
        if (listener != null) {
            String detail = localizedContext.getString(R.string.npres_not_supported_since_gpg_v2);
            listener.onResult(90200, detail, null);
        }
    }

    /**
     * google play games v2 부터 지원하지 않는 기능임을 알립니다.
     */
    @Deprecated
    public void disconnect(NPAuthListener listener) {
        // Same as logout: reports 90200 and changes no state.
        if (listener != null) {
            String detail = localizedContext.getString(R.string.npres_not_supported_since_gpg_v2);
            listener.onResult(90200, detail, null);
        }
    }

    /**
     * google 사용자의 id 를 얻어옵니다.
     */
    public String getGcId() {
        // Returns "" rather than the raw field, because the field can hold a value while
        // authenticatedOnTask is false and vice versa.
        if (isConnected()) {
            return this.gcidOnTask;
        } else {
            return "";
        }
    }

    /**
     * google game service 에서 사용자의 이름을 반환합니다.
     */
    public String getName() {
        // Uses the same gate as getGcId, so both return "" together.
        if (isConnected()) {
            return nameOnTask;
        } else {
            return "";
        }
    }

    /**
     * google game service 에서 사용자의 정보를 콜백처리합니다.
     */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // The context argument is not used. The checks and the request use the constructor's
        // activity, and the player's icon URI is added to the cached id and name.
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }
        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        // Uses the constructor's activity, not the last resumed one, so this fails if that
        // activity is no longer running.
        if (NXActivityUtil.isNotRunningActivity(this.activityWeakReference.get())) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GET_USERINFO_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // The activity-scoped listener is removed when that activity stops, so a result arriving
        // after that never reaches the listener.
        PlayGames.getPlayersClient(this.activityWeakReference.get()).getCurrentPlayer()
                .addOnCompleteListener(this.activityWeakReference.get(), task -> {
                    if (!task.isSuccessful()) {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                        return;
                    }

                    Player player = task.getResult();
                    Bundle resultStatus = new Bundle();
                    // The id and name come from the cache, not from the fetched Player. If the
                    // cache was cleared while the request was pending, both are "" even though
                    // SUCCESS is reported.
                    resultStatus.putString("KEY_ID", NXStringUtil.isNullOrBlank(getGcId()) ? "" : getGcId());
                    resultStatus.putString("KEY_PERSON_NAME", getName());
                    // An absent icon is sent as "" so the key is always present.
                    resultStatus.putString("KEY_PICTURE_URL", player.getIconImageUri() == null ? "" : player.getIconImageUri().toString());
                    if (listener != null) {
                        listener.onResult(SUCCESS, "", resultStatus);
                    }
                    ToyLog.d("getUserInfo : " + resultStatus.getString("KEY_ID"));
                });

    }

    /**
     * google game service 에서는 친구 조회를 지원하지 않습니다.
     */
    @Override
    public void getFriends(Context context, boolean forceReload,
                           final NPAuthFriendsListener listener) {
        // Always reports 90200 with the not-supported message and a false flag.
        if (listener != null) {
            listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, false, null);
        }
    }

    /**
     * google game service 에서 액세스 토큰을 얻습니다.
     */
    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {
        // No Play Games call is made. The bundle carries SERVICE_NAME and a fixed token string,
        // and SUCCESS is reported whatever the connection state.
        Bundle resultStatus = new Bundle();
        resultStatus.putString("KEY_SNS_NAME", SERVICE_NAME);
        resultStatus.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");
        listener.onResult(SUCCESS, "", resultStatus);
    }

    /**
     * google game service 의 접속 상태을 체크합니다.
     */
    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        // Reports the current isConnected() value through the listener; nothing is sent when the
        // listener is null.
        if (listener != null) {
            if (isConnected()) {
                listener.onResult(SUCCESS, "", null);
            } else {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
        }
    }

    /**
     * google game service 의 접속 상태을 체크합니다.
     */
    @Override
    public boolean isConnected() {
        // Logged on every call, so frequent callers produce a log line each time.
        ToyLog.d("isConnected - authenticatedOnTask: " + authenticatedOnTask + ", gcidOnTask: " + gcidOnTask);
        // Both parts are needed. For example, after a successful isAuthenticated() but before the
        // player fetch finishes, the flag is true and the id null, so this returns false.
        return this.authenticatedOnTask && !NXStringUtil.isNullOrBlank(this.gcidOnTask);
    }

    /**
     * google game service 의 서비스 명을 반환합니다.
     */
    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * google game service 의 enum 값을 반환합니다.
     */
    @Override
    public int getProviderCode() {
        // Reports the value of NXToyLoginType.LoginTypeGameCenter for this provider.
        return NXToyLoginType.LoginTypeGameCenter.getValue();
    }


    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적을 달성합니다. 이 함수는 호출 즉시 서버에 정보를 보내지 않고 호출 상태를 저장하다가, 네트워크 상태를 고려하여 데이터를 전송합니다.
     * 즉시 서버에 정보를 갱신하려면 UnlockAchievementImmediately 를 콜하십시오.
     */
    public void unlockAchievement(Activity activity, String achievementID) {
        // Fire-and-forget form with no listener. Each failed precondition simply returns, and only
        // the not-connected case is logged.
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }
        // The SDK's result is not observed, so the caller cannot learn whether the unlock took
        // effect.
        PlayGames.getAchievementsClient(activity).unlock(achievementID);
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적을 즉시 달성합니다.
     */
    public void unlockAchievementImmediate(Activity activity, String achievementID, final NPAuthListener listener) {
        // Listener form. It reports 90200, GOOGLE_NOT_CONNECTED or an activity error before any
        // request, then SUCCESS or the mapped task error after the request.
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // task completes.
        PlayGames.getAchievementsClient(activity).unlockImmediate(achievementID)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    } else {
                        // Unmapped failures keep this method's own error code; mapped ApiException
                        // codes replace it.
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                    }
                });
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적의 진행도를 갱신합니다.
     * 이 함수는 호출 즉시 서버에 정보를 보내지 않고 호출 상태를 저장하다가, 네트워크 상태를 고려하여 데이터를 전송합니다.
     * 즉시 서버에 정보를 갱신하려면 IncrementAchievementImmediately 를 콜하십시오.
     */
    public void incrementAchievement(Activity activity, String achievementID, int numSteps) {
        // numSteps is handed to the SDK unchanged; no range check is done here.
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }
        // The SDK's result is not observed.
        PlayGames.getAchievementsClient(activity).increment(achievementID, numSteps);
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적의 진행도를 즉시 갱신합니다.
     */
    public void incrementAchievementImmediate(Activity activity, String achievementID, int numSteps, final NPAuthListener listener) {
        // Same flow as unlockAchievementImmediate, with the increment error code for an invalid
        // activity and for unmapped failures.
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).incrementImmediate(achievementID, numSteps)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                    }
                });

    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적의 진행도를 설정합니다.
     * 이 함수는 호출 즉시 서버에 정보를 보내지 않고 호출 상태를 저장하다가, 네트워크 상태를 고려하여 데이터를 전송합니다.
     * 즉시 서버에 정보를 갱신하려면 SetStepsAchievementImmediately 를 콜하십시오.
     */
    public void setStepsAchievement(Activity activity, String achievementID, int numSteps) {
        // Fire-and-forget; numSteps goes to the SDK unchanged and its outcome is not observed.
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }
        PlayGames.getAchievementsClient(activity).setSteps(achievementID, numSteps);
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적의 진행도를 즉시 설정합니다.
     */
    public void setStepsAchievementImmediate(Activity activity, String achievementID, int numSteps, final NPAuthListener listener) {
        // Same flow as the other immediate methods, using the set-steps error code.
        ToyLog.d("achievementID : " + achievementID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).setStepsImmediate(achievementID, numSteps)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                    }
                });

    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적 읽어옵니다.
     */
    public void loadAchievementData(Activity activity, boolean forceReload, final NPAuthListener listener) {
        // Loads all achievements, copies each into an NPGoogleGameAchievement, and returns them as
        // JSON under KEY_ACH_LIST. forceReload is passed to the SDK unchanged.
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity).load(forceReload)
                .addOnCompleteListener(activity, task -> {
                    if (!task.isSuccessful()) {
                        ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), task.getException(), listener);
                        return;
                    }
                    // The result is wrapped and its buffer may be null; then an empty list is
                    // serialized and SUCCESS is still reported.
                    AchievementBuffer achievementBuffer = task.getResult().get();
                    NPGPlusAchievementResult npgPlusAchievementResult = new NPGPlusAchievementResult();
                    List<NPGoogleGameAchievement> achievementResultList = new ArrayList<>();
                    if (achievementBuffer != null) {

                        for (Achievement achievement : achievementBuffer) {
                            NPGoogleGameAchievement achievementResult = new NPGoogleGameAchievement();
                            achievementResult.achievementID = achievement.getAchievementId();
                            achievementResult.name = achievement.getName();
                            achievementResult.type = achievement.getType();
                            achievementResult.state = achievement.getState();

                            // Step counts are copied only for incremental achievements; for other
                            // types those fields are not assigned here.
                            if (achievement.getType() == Achievement.TYPE_INCREMENTAL) {
                                achievementResult.currentSteps = achievement.getCurrentSteps();
                                achievementResult.totalSteps = achievement.getTotalSteps();
                            }

                            achievementResultList.add(achievementResult);
                        }

                        // Closed only after every entry has been copied into plain objects,
                        // because the buffer's Achievement views are no longer valid once it is
                        // closed.
                        achievementBuffer.close();
                    }

                    npgPlusAchievementResult.achievements = achievementResultList;
                    String achResultJson = NXJsonUtil.toJsonString(npgPlusAchievementResult);

                    ToyLog.d("achResultJson : " + achResultJson);

                    Bundle bundle = new Bundle();
                    // The listener receives the JSON string, not objects.
                    bundle.putString("KEY_ACH_LIST", achResultJson);

                    if (listener != null) {
                        listener.onResult(SUCCESS, "", bundle);
                    }

                });
    }

    /**
     * Wrapper that gives the serialized JSON a top-level achievements field.
     */
    public class NPGPlusAchievementResult {
        public List<NPGoogleGameAchievement> achievements;
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 업적 화면을 보여줍니다.
     */
    public void showAchievement(Activity activity, final NPAuthListener listener) {
        // Requests the achievements screen intent, registers a result callback under
        // REQUEST_ACHIEVEMENTS, and then starts the screen.
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ACHIEVEMENT_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getAchievementsClient(activity)
                .getAchievementsIntent()
                .addOnCompleteListener(activity, task -> {
                    if (!task.isSuccessful()) {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                        return;
                    }

                    Intent intent = task.getResult();
                    // Registered after the intent is obtained and before the screen starts, so the
                    // screen's result finds the callback.
                    this.onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, (requestCode, resultCode, data) -> {
                        // Result codes below 10001, such as an ordinary close of the screen,
                        // report SUCCESS. For example, 10004 becomes
                        // GOOGLE_GAME_APP_MISCONFIGURED, and exactly 10001 also calls logout with
                        // a null listener before being reported.
                        if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                            if (resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                                logout(activity, null);
                            }
                            if (listener != null) {
                                NXToyResult operationResult = resultOnActivityResultCallback(resultCode);
                                listener.onResult(operationResult.errorCode, operationResult.errorDetail, null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(SUCCESS, "", null);
                            }
                        }
                    });

                    activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                });
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 리더보드에 스코어를 기록합니다.
     */
    public void submitScore(Activity activity, String leaderBoardID, long score) {
        // Fire-and-forget score submission; the SDK's outcome is not observed.
        ToyLog.d("leaderBoardID " + leaderBoardID + " " + score);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        PlayGames.getLeaderboardsClient(activity).submitScore(leaderBoardID, score);
    }


    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 리더보드에 스코어를 즉시기록합니다.
     */
    public void submitScoreImmediate(Activity activity, String leaderBoardID, long score, final NPAuthListener listener) {
        // Same flow as the other immediate methods, with the submit-score error code.
        ToyLog.d("leaderBoardID : " + leaderBoardID + " " + score);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getLeaderboardsClient(activity).submitScoreImmediate(leaderBoardID, score)
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", null);
                        }
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                    }
                });

    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 리더보드를 보여줍니다.
     */
    public void showLeaderBoard(Activity activity, String leaderBoardID, final NPAuthListener listener) {
        // A blank leaderBoardID opens the list of all leaderboards instead of a single one.
        ToyLog.d("leaderBoardID : " + leaderBoardID);

        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        // The error code depends on the id: showAllLeaderBoard passes "", which leads to
        // GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL, while any non-blank id leads to
        // GOOGLE_GAME_SHOW_LEADERBOARD_FAIL.
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                if (!NXStringUtil.isNullOrBlank(leaderBoardID)) {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                } else {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                }
            }
            return;
        }

        // Registered before the intent is requested, unlike showAchievement. The result handling
        // is the same: 10001 or more is an error, anything lower is success.
        this.onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, (requestCode, resultCode, data) -> {
            if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                if (resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED) {
                    logout(activity, null);
                }
                if (listener != null) {
                    NXToyResult operationResult = resultOnActivityResultCallback(resultCode);
                    listener.onResult(operationResult.errorCode, operationResult.errorDetail, null);
                }
            } else {
                if (listener != null) {
                    listener.onResult(SUCCESS, "", null);
                }
            }
        });

        // The same blank test as above chooses between the single-board intent and the all-boards
        // intent.
        if (!NXStringUtil.isNullOrBlank(leaderBoardID)) {
            PlayGames.getLeaderboardsClient(activity)
                    .getLeaderboardIntent(leaderBoardID)
                    .addOnCompleteListener(activity, task -> {
                        if (task.isSuccessful()) {
                            activity.startActivityForResult(task.getResult(), REQUEST_LEADERBOARD);
                        } else {
                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                        }
                    });
        } else {
            PlayGames.getLeaderboardsClient(activity)
                    .getAllLeaderboardsIntent()
                    .addOnCompleteListener(activity, task -> {
                        if (task.isSuccessful()) {
                            activity.startActivityForResult(task.getResult(), REQUEST_LEADERBOARD);
                        } else {
                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                        }
                    });
        }

    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 리더보드를 보여줍니다.
     */
    public void showAllLeaderBoard(Activity activity, final NPAuthListener listener) {
        // Passing "" routes showLeaderBoard to the all-boards intent and its error code.
        showLeaderBoard(activity, "", listener);
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 리더보드 스코어를 읽어옵니다.
     */
    public void loadCurrentPlayerLeaderboardScore(Activity activity, String leaderboardID, int span, int leaderboardCollection, final NPAuthListener listener) {

        // Loads the signed-in player's score for one leaderboard. span and leaderboardCollection
        // go to the SDK unchanged, and the score comes back as JSON under KEY_PLAYER_SCORE.
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getLeaderboardsClient(activity)
                .loadCurrentPlayerLeaderboardScore(leaderboardID, span, leaderboardCollection)
                .addOnCompleteListener(activity, task -> {
                    if (!task.isSuccessful()) {
                        ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                        onExecutionError(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), task.getException(), listener);
                        return;
                    }

                    NPGPlusLeaderboardScoreResult npgPlusLeaderboardScoreResult = new NPGPlusLeaderboardScoreResult();
                    // The wrapped score is null when the player has no score. That case still
                    // reports SUCCESS, but with an empty KEY_PLAYER_SCORE, which callers must tell
                    // apart from a JSON value.
                    LeaderboardScore score = task.getResult().get();
                    if (score != null) {
                        ToyLog.d("current score : " + score);
                        // score is not null
                        NPGoogleGameLeaderboardScore scoreResult = new NPGoogleGameLeaderboardScore();

                        scoreResult.displayRank = score.getDisplayRank();
                        scoreResult.displayScore = score.getDisplayScore();
                        scoreResult.rank = score.getRank();
                        scoreResult.rawScore = score.getRawScore();
                        scoreResult.scoreHolderDisplayName = score.getScoreHolderDisplayName();
                        scoreResult.scoreTag = score.getScoreTag();
                        scoreResult.timestampMillis = score.getTimestampMillis();

                        // Image URLs are set only when the holder and each URI exist; otherwise
                        // those fields are not assigned.
                        Player scoreHolder = score.getScoreHolder();
                        if (scoreHolder != null) {
                            if (scoreHolder.getHiResImageUri() != null) {
                                scoreResult.scoreHolderHiResImageUrl = scoreHolder.getHiResImageUri().toString();
                            }

                            if (scoreHolder.getIconImageUri() != null) {
                                scoreResult.scoreHolderIconImageUrl = scoreHolder.getIconImageUri().toString();
                            }
                        }

                        npgPlusLeaderboardScoreResult.score = scoreResult;
                        // The score is serialized inside NPGPlusLeaderboardScoreResult, so the
                        // JSON has a top-level score field.
                        String scoreResultJson = NXJsonUtil.toJsonString(npgPlusLeaderboardScoreResult);

                        ToyLog.d("scoreResultJson : " + scoreResultJson);

                        Bundle resultStatus = new Bundle();
                        resultStatus.putString("KEY_PLAYER_SCORE", scoreResultJson);

                        if (listener != null) {
                            listener.onResult(SUCCESS, "", resultStatus);
                        }
                    } else {
                        ToyLog.d("current score null");
                        // score is null
                        Bundle resultStatus = new Bundle();
                        resultStatus.putString("KEY_PLAYER_SCORE", "");
                        if (listener != null) {
                            listener.onResult(SUCCESS, "", resultStatus);
                        }
                    }
                });
    }

    /**
     * 새로 작성된 Google Game SDK 의 API 를 이용하여 사용자 통계정보를 읽어옵니다.
     */
    public void getPlayerStats(Activity activity, boolean forceReload, final NPAuthListener listener) {
        // Loads the player's stats and returns them as JSON under KEY_PLAYER_STATS. forceReload
        // goes to the SDK unchanged.
        if (!hasGplusAppID()) {
            if (listener != null) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        PlayGames.getPlayerStatsClient(activity)
                .loadPlayerStats(forceReload)
                .addOnCompleteListener(activity, task -> {
                    if (!task.isSuccessful()) {
                        onExecutionError(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), task.getException(), listener);
                        return;
                    }

                    // Unlike the leaderboard score, null stats are reported as the
                    // GOOGLE_PLAYER_STATS_NULL error, not as success.
                    PlayerStats stats = task.getResult().get();
                    if (stats != null) {
                        ToyLog.d("player stats is not null");
                        NPGooglePlayerStats npgPlayerStatsResult = new NPGooglePlayerStats();

                        // The six values are copied as the SDK returns them, with no conversion.
                        npgPlayerStatsResult.averageSessionLength = stats.getAverageSessionLength();
                        npgPlayerStatsResult.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                        npgPlayerStatsResult.numberOfPurchases = stats.getNumberOfPurchases();
                        npgPlayerStatsResult.numberOfSessions = stats.getNumberOfSessions();
                        npgPlayerStatsResult.sessionPercentile = stats.getSessionPercentile();
                        npgPlayerStatsResult.spendPercentile = stats.getSpendPercentile();

                        String playerStatsResultJson = NXJsonUtil.toJsonString(npgPlayerStatsResult);

                        ToyLog.d("playerStatsResultJson : " + playerStatsResultJson);

                        Bundle resultStatus = new Bundle();
                        resultStatus.putString("KEY_PLAYER_STATS", playerStatsResultJson);

                        if (listener != null) {
                            listener.onResult(SUCCESS, "", resultStatus);
                        }
                    } else {
                        ToyLog.d("player stats is null");
                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_NULL.getCode(), STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                        }
                    }
                });

    }

    /**
     * 이벤트를 기록합니다.
     */
    public void recordPlayerGameEvent(Activity activity, String eventName, Bundle eventParam) {
        // The blank-name check comes last, after the connection and activity checks, and it only
        // logs. The event is recorded through the SDK without waiting for a result.
        ToyLog.d("recordPlayerGameEvent eventName : " + eventName);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }
        if (NXStringUtil.isNullOrBlank(eventName)) {
            ToyLog.d(STR_GOOGLEGAME_EVENT_NAME_EMPTY);
            return;
        }

        PlayGames.getGameStatsClient(activity).recordEvent(createPlayerGameEvent(eventName, eventParam));
    }

    /**
     * 여러 이벤트를 한 번에 기록합니다.
     */
    public void recordPlayerGameEvents(Activity activity, List<? extends NUIPlayerGameEvent> eventList) {
        // The count is computed null-safe only for the log line; a null or empty list returns
        // later, after the other checks.
        int eventCount = eventList == null ? 0 : eventList.size();
        ToyLog.d("recordPlayerGameEvents size : " + eventCount);

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        if (eventList == null || eventList.isEmpty()) {
            return;
        }

        List<PlayerGameEvent> playerGameEventList = new ArrayList<>();
        // Null entries and blank names are skipped, not fatal. For example, three events with one
        // blank name send two events in one recordEvents call.
        for (NUIPlayerGameEvent nuiPlayerGameEvent : eventList) {
            if (nuiPlayerGameEvent == null || NXStringUtil.isNullOrBlank(nuiPlayerGameEvent.getEventName())) {
                ToyLog.d(STR_GOOGLEGAME_EVENT_NAME_EMPTY);
                continue;
            }

            playerGameEventList.add(createPlayerGameEvent(nuiPlayerGameEvent.getEventName(), nuiPlayerGameEvent.getEventProperties()));
        }

        // No SDK call is made when every entry was skipped.
        if (!playerGameEventList.isEmpty()) {
            PlayGames.getGameStatsClient(activity).recordEvents(playerGameEventList);
        }
    }

    /**
     * 로컬에 남아있는 이벤트들을 서버로 전송하도록 요청합니다.
     */
    public void requestPlayerGameEventsUpload(Activity activity) {
        // Asks the SDK to upload pending events; the outcome is not observed.
        ToyLog.d("requestPlayerGameEventsUpload");

        if (!hasGplusAppID()) {
            return;
        }

        if (!isConnected()) {
            ToyLog.e("Play Games Services authentication has been lost. Not connected to google play game service.");
            return;
        }

        if (NXActivityUtil.isNotRunningActivity(activity)) {
            return;
        }

        PlayGames.getGameStatsClient(activity).requestEventsUpload();
    }

    /**
     * Bundle 의 String, Boolean, 실수, 정수 값을 이벤트 속성으로 옮깁니다. 그 밖의 값은 무시합니다.
     */
    private PlayerGameEvent createPlayerGameEvent(String eventName, Bundle eventParam) {
        // The builder always receives the name; a null bundle yields an event with no properties.
        PlayerGameEvent.Builder builder = new PlayerGameEvent.Builder(eventName);
        if (eventParam == null) {
            return builder.build();
        }

        // Order matters: Boolean is tested before the number branches, and Double and Float before
        // the general Number branch, so fractions survive. For example, 1.5f becomes 1.5 as a
        // double and Integer 3 becomes 3L. Null values and other types such as arrays are logged
        // and dropped.
        for (String key : eventParam.keySet()) {
            Object value = eventParam.get(key);
            if (value instanceof String) {
                builder.addProperty(key, (String) value);
            } else if (value instanceof Boolean) {
                builder.addProperty(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Double || value instanceof Float) {
                builder.addProperty(key, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                builder.addProperty(key, ((Number) value).longValue());
            } else {
                ToyLog.d("Unsupported player game event property. key : " + key + ", value : " + value);
            }
        }

        return builder.build();
    }


    /**
     * Wrapper that gives the serialized JSON a top-level score field.
     */
    public static class NPGPlusLeaderboardScoreResult {
        public NPGoogleGameLeaderboardScore score;
    }

    /**
     * google play error handler
     */
    private void onExecutionError(int errorCode, Exception exception, final NPAuthListener listener) {
        // errorCode is the caller's default. The exception message replaces "" when present, and a
        // mapped ApiException then replaces both code and message. For example, status 26504
        // yields GOOGLE_GAME_NETWORK_FAILURE with "The server request resulted in a network error.
        // (statusCode: 26504)".
        String errorMsg = "";
        if (exception != null && exception.getMessage() != null) {
            errorMsg = exception.getMessage();
            ToyLog.e("on Execution Error : " + errorMsg + ", stackTrace : " + Arrays.toString(exception.getStackTrace()));
        }

        NXToyResult operationResult = resultOnGamesApiException(exception);

        if (operationResult != null) {
            errorCode = operationResult.errorCode;
            errorMsg = operationResult.errorDetail;
        }

        if (listener != null) {
            listener.onResult(errorCode, errorMsg, null);
        }
    }

    /**
     * Returns null for anything that is not an ApiException and for any status code not listed
     * below, so the caller keeps its own code and message.
     */
    private NXToyResult resultOnGamesApiException(Exception exception) {
        if (!(exception instanceof ApiException)) {
            return null;
        }

        final int statusCode = ((ApiException) exception).getStatusCode();
        ToyLog.e("Google play game service api error. statusCode : " + statusCode
                + "(" + GamesClientStatusCodes.getStatusCodeString(statusCode) + ")");

        final NXToyResult operationResult = new NXToyResult();
        switch (statusCode) {
            // Two status codes share the network-failure result.
            case 26508:
                operationResult.errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                operationResult.errorDetail = STR_GOOGLEGAME_APP_MISCONFIGURED;
                break;
            case 26504:
            case 26506:
                operationResult.errorCode = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                operationResult.errorDetail = STR_GOOGLEGAME_NETWORK_FAILURE;
                break;
            case 26703:
                operationResult.errorCode = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                operationResult.errorDetail = STR_GOOGLEGAME_CONSENT_REQUIRED;
                break;
            case 26507:
                operationResult.errorCode = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                operationResult.errorDetail = STR_GOOGLEGAME_LICENSE_FAILED;
                break;
            // This maps to the misconfiguration error code but with the game-not-found text.
            case 26509:
                operationResult.errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                operationResult.errorDetail = STR_GOOGLEGAME_GAME_NOT_FOUND;
                break;
            // Starts a reconnect as a side effect and reports not connected. The cache is already
            // cleared by the time the listener is called.
            case CODE_GOOGLEGAME_CLIENT_RECONNECT_REQUIRED:
                reconnectPlayGames();
                operationResult.errorCode = NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode();
                operationResult.errorDetail = STR_GOOGLEGAME_NOT_CONNECTED;
                break;
            default:
                return null;
        }

        // The status code is appended only for mapped codes, so the listener can tell which one
        // occurred.
        operationResult.errorDetail += " (statusCode: " + statusCode + ")";
        return operationResult;
    }

    /**
     * Turns a screen's result code of 10001 or more into a code and a message. Any code without a
     * case, for example 10005, becomes 90202 with the raw code in the message.
     */
    private NXToyResult resultOnActivityResultCallback(final int resultCode) {
        final NXToyResult operationResult = new NXToyResult();

        final int errorCode;
        final String errorDetail;

        switch (resultCode) {
            case CODE_GOOGLEGAME_RECONNECT_REQUIRED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                errorDetail = "The GoogleSignInClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                break;
            case CODE_GOOGLEGAME_SIGN_IN_FAILED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                errorDetail = "The attempt to sign in to the Games service failed.";
                break;
            case CODE_GOOGLEGAME_LICENSE_FAILED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                errorDetail = "the game is not licensed to the user.";
                break;
            case CODE_GOOGLEGAME_APP_MISCONFIGURED:
                errorCode = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                errorDetail = "the game is not properly configured to access the Games service.";
                break;
            case CODE_GOOGLEGAME_NETWORK_FAILURE:
                errorCode = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                errorDetail = "the server request resulted in a network error.";
                break;
            default:
                errorCode = 90202;
                errorDetail = "unknown error. google error code:" + resultCode;
                break;
        }
        operationResult.errorCode = errorCode;
        operationResult.errorDetail = errorDetail;
        return operationResult;
    }

    /**
     * Only resume and destroy events are acted on; the other callbacks are empty.
     */
    private class AuthenticationRefreshCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming a Google Play services activity is ignored, so the current activity stays
            // the game's own.
            if (activity.getClass().getName().startsWith(GMS_ACTIVITY_NAME_PREFIX)) {
                return;
            }

            // Recorded before the refresh so that a reconnect triggered later uses this activity.
            currentActivityWeakReference = new WeakReference<>(activity);
            refreshAuthentication(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one recorded. Destroying any other
            // activity keeps the reference, and resolveCurrentActivity falls back to the
            // constructor's activity once this is null.
            if (currentActivityWeakReference != null && currentActivityWeakReference.get() == activity) {
                currentActivityWeakReference = null;
            }
        }
    }

}
