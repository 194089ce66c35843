/*
 * Holds the settings for opening a web page: URL, title bar, title, POST body, headers, completion
 * URL, event and SSO flags, and custom-scheme handlers. toNUIWebInfo copies these into an
 * NUIWebInfo, replacing missing headers with an empty map and re-registering each scheme action
 * through a forwarding lambda. Scheme actions are kept in a transient list that both constructors
 * create.
 */
package kr.co.callalin.mdev.android.web;

import com.callalin.platform.ui.web.NUIWebInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NXPWebInfo {
    private String url;

    /**
     * The title bar is shown unless turned off.
     */
    private boolean titleBar = true;

    private String title;

    private String postData;

    private Map<String, String> headers;

    private boolean eventWeb;

    private String completionUrl;

    private boolean inSignSSO;

    /**
     * Marked transient, so Java serialization does not carry the handlers.
     */
    private transient List<NXPSchemeAction> schemeActions;

    public NXPWebInfo(String url) {
        schemeActions = new ArrayList<NXPSchemeAction>();
        this.url = url;
    }
    
    /*
     * only for implement
     */
    @Deprecated
    public NXPWebInfo() {
    	schemeActions = new ArrayList<NXPSchemeAction>();
    }
    
    /**
     * Each scheme action is wrapped in a lambda that looks up its listener only when the action
     * fires, so the listener that is current at that moment is the one called.
     */
    public static NUIWebInfo toNUIWebInfo(NXPWebInfo webInfo) {
        NUIWebInfo webInfoNew = new NUIWebInfo(webInfo.getUrl());
        webInfoNew.setHasTitleBar(webInfo.hasTitleBar());
        webInfoNew.setTitle(webInfo.getTitle());
        webInfoNew.setEventWeb(webInfo.isEventWeb());
        Map<String, String> headers = (webInfo.getHeaders()!=null)?webInfo.getHeaders():new HashMap<String, String>();
        webInfoNew.setHeaders(headers);
        webInfoNew.setPostData(webInfo.getPostData());
        List<NXPSchemeAction> schemeActions = webInfo.getSchemeActions();
        if(schemeActions != null) {
            for (NXPSchemeAction schemeAction : schemeActions) {
                webInfoNew.addSchemeAction(schemeAction.getScheme(), (s, url) -> schemeAction.getSchemeActionListener().actionPerformed(s, url));
            }
        }
        webInfoNew.setInSignSSO(webInfo.getInSignSSO());
        webInfoNew.setCompletionUrl(webInfo.getCompletionUrl());
        return webInfoNew;
    }

    /*
     * only for implement
     */
    @Deprecated
    public void setFullScreen(boolean isFullScreen){
    	
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public void setTitleBar(boolean isTitleBar) {
        this.titleBar = isTitleBar;
    }

    public boolean hasTitleBar() {
        return this.titleBar;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return this.postData;
    }
    
    public void setEventWeb(boolean isEventWeb) {
    	this.eventWeb = isEventWeb;
    }
    
    public boolean isEventWeb() {
    	return this.eventWeb;
    }

    public void setHeaders(Map<String, String> headers){
       this.headers = headers;
    }

    /**
     * The map is created lazily as a LinkedHashMap, so headers keep their insertion order; putting
     * the same key again replaces its value.
     */
    public void setHeader(String key, String header){
        if(this.headers == null) {
            this.headers = new LinkedHashMap<String, String>();
        }
        this.headers.put(key, header);
    }

    /**
     * Returns null while no header has been set; toNUIWebInfo turns that into an empty map.
     */
    public Map<String, String> getHeaders() {
        if(this.headers == null) {
            return null;
        }
        return this.headers;
    }
    
    public void setCompletionUrl(String url) {
        this.completionUrl = url;
    }

    public String getCompletionUrl() {
        return this.completionUrl;
    }

    public void setInSignSSO(boolean inSignSSO) {
        this.inSignSSO = inSignSSO;
    }

    public boolean getInSignSSO() {
        return this.inSignSSO;
    }

    public void addSchemeAction(String scheme, NXPWebSchemeActionListener listener){
        // The list can be null after setSchemeActions(null), so it is recreated here before
        // adding.
        if(this.schemeActions == null) {
            this.schemeActions = new ArrayList<NXPSchemeAction>();
        }
        schemeActions.add(new NXPSchemeAction(scheme, listener));
    }

    public void setSchemeActions(List<NXPSchemeAction> schemeActionList) {
        // Stores the given list reference itself, so later changes to that list show up here.
        this.schemeActions = schemeActionList;
    }

    public List<NXPSchemeAction> getSchemeActions(){
        return this.schemeActions;
    }

    public String toString() {
        return "url:" + url +
                " titleBar:" + titleBar +
                " title:" + title +
                " eventWeb:" + eventWeb +
                " inSignSSO:" + inSignSSO +
                " postData:" + postData +
                " headers:" + headers +
                " schemeActions:" + schemeActions;
    }
}
