package com.callalin.platform.ui.analytics.eventkeys.core

import android.content.Context
import android.content.Intent
import com.callalin.platform.ui.analytics.eventkeys.model.NUIAdjustAdRevenue

/***
 * 이벤트키 통합 인터페이스<br>
 *<br>
 * @property initializeEventKeys 초기화<br>
 * @property trackingEvent(applicationContext, eventTitle, parameters) EventTitle 과 Map 방식으로 로깅<br>
 * @property trackingPurchase(applicationContext, eventKey, parameters) EventKey 와 Map 방식으로 로깅<br>
 * @property setDebugMode(applicationContext, debugMode) 디버그 모드 (구현에 따라 설정이 안될수도 있음)<br>
 * @property setUserID(applicationContext, userID) 유저 식별 값 (구현에 따라 설정이 안될수도 있음)<br>
 * @property deepLink(applicationContext, intent) 딥링크시 intent 를 받는다.<br>
 */
interface NUIEventKey {
    /**
     * 초기화
     * @param applicationContext [Context] 컨텍스트
     */
    fun initializeEventKeys(applicationContext: Context) {}

    /**
     * EventTitle 과 Map 방식으로 로깅
     * @param applicationContext [Context] 컨텍스트
     * @param eventTitle 이벤트 타이틀
     * @param parameters 파라미터
     */
    fun trackingEvent(applicationContext: Context, eventTitle: String, parameters: Map<String, Any>)

    /**
     * EventKey 와 Map 방식으로 로깅
     * @param applicationContext [Context] 컨텍스트
     * @param eventKey 이벤트키
     * @param parameters 파라미터
     */
    fun trackingPurchase(applicationContext: Context, eventKey: String, parameters: Map<String, Any>)

    /**
     * 디버그 모드 (구현에 따라 설정이 안될수도 있음)
     * @param applicationContext [Context] 컨텍스트
     * @param debugMode 활성화 유무
     */
    fun setDebugMode(applicationContext: Context, debugMode: Boolean) {}

    /**
     * 유저 식별 값 (구현에 따라 설정이 안될수도 있음)
     * @param applicationContext [Context] 컨텍스트
     * @param userID 유저 식별 값
     */
    fun setUserID(applicationContext: Context, userID: String) {}

    /**
     * 딥링크시 intent 를 받는다.
     * @param applicationContext [Context] 컨텍스트
     * @param intent [Intent] 데이터
     */
    fun deepLink(applicationContext: Context, intent: Intent?) {}

    /**
     * 어드저스트 광고 수익 로깅<br>
     * 어드저스트 에만 exception 처리되어 있습니다.<br>
     *
     * @param adRevenue [NUIAdjustAdRevenue] Adjust 광고 수익 모델 클래스
     */
    fun trackAdRevenue(adRevenue: NUIAdjustAdRevenue) {}

}
