package com.callalin.platform.ui.analytics.eventkeys.providers.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter
import com.callalin.core.android.NXPActivityLifecycleCallbackManager
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.util.NXApplicationUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.platform.ui.analytics.eventkeys.core.NUIEventKeysKeyLoader
import com.callalin.platform.ui.analytics.eventkeys.model.NUIAdjustAdRevenue
import com.callalin.platform.ui.analytics.eventkeys.providers.NUIEventKeysProvider

internal object NUIEventKeysAdjust: NUIEventKeysProvider() {

    private var userID = ""
    private var useDebugMode = false

    /***
     * Adjust 이벤트키 initializeEventKeys 작업<br>
     * 이미 초기화되었다면 작업 종료<br>
     * 앱 토큰을 받지 못했다면 작업 종료<br>
     *
     * 디버그 모드 설정을 가져와 Adjust 로거 설정<br>
     *
     * 앱 메타데이터에서 페이스북 앱 아이디를 가져와 config 에 세팅<br>
     *
     * Adjust onResume 강제 호출<br>
     *
     * @property applicationContext [Context] 어플리케이션 컨텍스트
     */
    override fun initializeEventKeys(applicationContext: Context) {
        // Repeat calls do nothing. A blank token leaves isInitialized false, so a later call can
        // try again.
        if(isInitialized) return
        val appToken = NUIEventKeysKeyLoader.getAdjustAppToken()
        if (appToken.isNullOrBlank()) {
            ToyLog.dd("[Adjust] initializeEventKeys failed : appToken is empty.")
            return
        }

        useDebugMode = NXPApplicationConfigManager.getInstance().nexonEventKeysDebugMode
        ToyLog.dd("[Adjust] use debug : $useDebugMode")

        // The debug flag decides both the Adjust environment (sandbox or production) and verbose
        // logging.
        val adjustConfig = AdjustConfig(applicationContext, appToken, if(useDebugMode) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION)

        if(useDebugMode) adjustConfig.setLogLevel(LogLevel.VERBOSE)

        adjustConfig.setFbAppId(NXApplicationUtil.getAppMetaDataTypeString(applicationContext, "com.facebook.sdk.ApplicationId"))

        Adjust.initSdk(adjustConfig)

        // This is set before the lifecycle callbacks are registered, because their resume and
        // pause handlers call Adjust only once initialized.
        isInitialized = true
        ToyLog.dd("[Adjust] initializeEventKeys success.")

        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(lifeCycleCallbackAdapter)

        // The activity that triggered initialization may already be resumed before the adapter was
        // registered, so its resume is reported to Adjust here.
        Adjust.onResume()
    }

    /***
     * Adjust 이벤트 전송 작업<br>
     * initializeEventKeys 함수를 통해 초기화가 되어있지 않다면 탈출<br>
     * 잘못된 이벤트타이틀이라면 탈출<br>
     * Purchase 이벤트라면 BI 쪽에서 최대한 신경을 써주길 바라야한다..<br>
     *  - value 키값이 반드시 매개변수로 넘어와야 한다.<br>
     *  - currency 키값이 반드시 매개변수로 넘어와야 한다.<br>
     * 미리 세팅해둔 uid 값을 콜백 파라미터로 세팅한다.<br>
     * Adjust 에서 구분 가능한 타입의 파라미터만 추가한다.<br>
     *
     * @property applicationContext [Context] 어플리케이션 컨텍스트
     * @property eventTitle [String] 이벤트 타이틀
     * @property parameters [Map] 이벤트 파라미터
     */
    override fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>){
        if(!isInitialized){
            ToyLog.dd("[Adjust] trackingEvent failed : initializeEventKeys required.")
            return
        }

        // The title is looked up under "adjustKey". A title with no mapping is logged and the
        // event is dropped.
        val eventKey = NUIEventKeysKeyLoader.getEventKey(eventTitle, "adjustKey")
        if(eventKey.isNullOrBlank()){
            ToyLog.dd("[Adjust] trackingEvent failed : eventKey is empty.")
            return
        }
        // Purchases go to trackingPurchase with the resolved Adjust key, not the title.
        if(eventTitle == "PURCHASE") {
            trackingPurchase(applicationContext, eventKey, parameters)
            return
        }

        val adjustEvent = AdjustEvent(eventKey)

        if(userID.isNotEmpty()){
            adjustEvent.addCallbackParameter("uid", userID)
        }

        // Only String, Number and Boolean values are sent. Other value types are skipped silently.
        for((key, value) in parameters){
            when(value){
                is String, is Number, is Boolean ->{
                    adjustEvent.addCallbackParameter(key, value.toString())
                }
            }
        }

        ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")

        Adjust.trackEvent(adjustEvent)
    }

    /**
     * Takes an Adjust key, not a title. Without both "value" and "currency" the purchase is
     * dropped without logging.
     */
    override fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>){
        // 확실하게 무조건 있어야 하는 value 와 currency 키가 있는지 검사한다.
        if(!parameters.containsKey("value") || !parameters.containsKey("currency")) return

        val adjustEvent = AdjustEvent(eventKey)

        if(userID.isNotEmpty()){
            adjustEvent.addCallbackParameter("uid", userID)
        }

        // An unparseable value becomes a revenue of 0.0 rather than failing.
        adjustEvent.setRevenue(getDoublePurchaseValue(parameters.getValue("value")), parameters["currency"].toString())

        // "value" and "currency" are already sent as revenue, so they are excluded here. Every
        // remaining value is stringified whatever its type.
        val nouVal = parameters.filter { it.key != "value" && it.key != "currency"}

        for((key, value) in nouVal){
            adjustEvent.addCallbackParameter(key, value.toString())
        }
        ToyLog.dd("[Adjust] tracking event - eventKey : $eventKey, parameters :\n$parameters")
        Adjust.trackEvent(adjustEvent)
    }

    /***
     * Adjust userID 를 세팅하는 함수<br>
     * 추후 로깅때 편하게 쓰기 위한 세팅이다!<br>
     *
     * @property applicationContext [Context] 어플리케이션 컨텍스트
     * @property userID [String] 유저키
     */
    override fun setUserID(applicationContext: Context, userID: String) {
        // An empty ID is ignored, so the stored uid cannot be cleared this way.
        if(userID.isNotEmpty()) this.userID = userID
    }

    /***
     * Adjust 딥링크가 넘어왔을때 처리<br>
     *
     * @property applicationContext [Context] 어플리케이션 컨텍스트
     * @property intent [Intent] 인텐트
     */
    override fun deepLink(applicationContext: Context, intent: Intent?) {
        // A null intent or an intent without data does nothing.
        intent?.data?.let {
            ToyLog.dd("[Adjust] Deeplink : $it")
            val adjustDeepLink = AdjustDeeplink(it)
            Adjust.processDeeplink(adjustDeepLink, applicationContext)
        }
    }

    /***
     * Adjust AdRevenue 로깅<br>
     * 유효성 검사는 하지 않고 넘어온 값을 그대로 세팅함<br>
     *
     * adjustAdRevenue : [NUIAdjustAdRevenue]<br>
     */
    override fun trackAdRevenue(adRevenue: NUIAdjustAdRevenue) {

        val adjustAdRevenue = AdjustAdRevenue(adRevenue.source)

        // Revenue is set only when both amount and currency are present.
        if(adRevenue.revenue != null && adRevenue.currency != null){
            adjustAdRevenue.setRevenue(adRevenue.revenue, adRevenue.currency)
        }

        adRevenue.adImpressionsCount?.let{
            adjustAdRevenue.setAdImpressionsCount(it.toInt())
        }

        adRevenue.adRevenueNetwork?.let{
            adjustAdRevenue.setAdRevenueNetwork(it)
        }

        adRevenue.adRevenueUnit?.let{
            adjustAdRevenue.setAdRevenueUnit(it)
        }
        adRevenue.adRevenuePlacement?.let{
            adjustAdRevenue.setAdRevenuePlacement(it)
        }

        adRevenue.callbackParameters?.let { map ->
            for ((key, value) in map) {
                adjustAdRevenue.addCallbackParameter(key, value)
            }
        }
        adRevenue.partnerParameters?.let { map ->
            for ((key, value) in map) {
                adjustAdRevenue.addPartnerParameter(key, value)
            }
        }
        Adjust.trackAdRevenue(adjustAdRevenue)
    }

    /**
     * Keeps uid and debug mode across activity recreation through the saved-instance Bundle.
     */
    private val lifeCycleCallbackAdapter = object: NXPActivityLifecycleCallbackAdapter(){
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            savedInstanceState?.apply {
                NUIEventKeysAdjust.userID = this.getString(ADJUST_UID).toString()
                NUIEventKeysAdjust.useDebugMode = this.getBoolean(ADJUST_DEBUG_MODE)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if(isInitialized) Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            if(isInitialized) Adjust.onPause()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            outState.putString(ADJUST_UID, userID)
            outState.putBoolean(ADJUST_DEBUG_MODE, useDebugMode)
        }
    }

    /**
     * Bundle keys shared by onActivitySaveInstanceState and onActivityCreated; both must use the
     * same names.
     */
    private const val ADJUST_DEBUG_MODE = "debugMode"
    private const val ADJUST_UID = "uid"
}
