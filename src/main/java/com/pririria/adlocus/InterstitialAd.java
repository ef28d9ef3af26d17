/*
 * Shows a full-screen ad: a dialog holding a WebView with a small close button laid over its
 * top-left corner. The constructors build the dialog and its layout once, loadAd then requests the
 * ad page into the WebView, and show opens the dialog only while the ready flag is true. The
 * WebView clients and the close-button listener all receive this instance. checkHasAd is a
 * separate blocking POST that asks the server for an "err" code, and matchText is a standalone
 * static regex helper.
 */
package com.pririria.adlocus;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pririria.adlocus.net.HttpRequest;
import com.pririria.adlocus.util.AdUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialAd implements Ad {

    /**
     * Possible results of checkHasAd; apart from the network and parse cases, the number comes
     * straight from the server's "err" field.
     */
    public static final int HAS_AD = 0;
    public static final int NO_AD = -1;
    public static final int NETWORK_ERROR = -2;
    public static final int UNKNOW_ERROR = -3;
    private AdLocusTargeting targeting;
    ScheduledExecutorService executor = null;
    Activity activity;
    Dialog dialog;
    private String key;
    private WebView webView;
    AdListener listener = null;
    /**
     * ready gates show(), and loadStarted makes loadAd return early once set; both flags also
     * serve as monitor objects.
     */
    AtomicBoolean ready = new AtomicBoolean(false);
    AtomicBoolean loadStarted = new AtomicBoolean(false);
    final Object lock = new Object();

    public InterstitialAd(final Activity activity, final String key, final AdLocusTargeting targeting) {
        init(activity, key, targeting);
    }

    public InterstitialAd(final Activity activity, final String key) {
        init(activity, key, null);
    }

    /**
     * The dialog must exist before buildLayout runs, because buildLayout ends by setting the
     * dialog's content view.
     */
    private void init(final Activity activity, final String key, final AdLocusTargeting targeting) {
        AdUtils.init(activity);
        this.key = key;
        this.activity = activity;
        this.targeting = targeting;
        this.dialog = new Dialog(this.activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        buildLayout();
        prepare();
    }

    private void prepare() {
    }

    private void buildLayout() {
        // Screen density, used by AdUtils.dpToPx to turn the button's dp size and margin into
        // pixels.
        final float scale = activity.getResources().getDisplayMetrics().density;

        RelativeLayout rl = new RelativeLayout(activity);

        final AtomicBoolean ready = new AtomicBoolean(false);

        // Setup the WebView used to render the content.

        AdWebView wv = new AdWebView(this, activity);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setVerticalScrollBarEnabled(false);
        wv.setHorizontalScrollBarEnabled(false);
        wv.setScrollContainer(false);

        // Force software rendering for 3.x+ devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = wv.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setPluginsEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(false);
        // setPluginState only exists from API level 8, hence the version check.
        if (Build.VERSION.SDK_INT > 7) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }
        wv.setWebChromeClient(new AdChromeClient(this));
        wv.setWebViewClient(new AdWebViewClient(this, ready));
        this.webView = wv;

        rl.addView(wv,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));

        // Close Button
        Button closeButton = new Button(activity);
        closeButton.setOnClickListener(new DismissClickListener(this));

        // StateListDrawable uses the first state set that matches, so the empty set, which matches
        // every state, has to be added last as the fallback.
        StateListDrawable states = new StateListDrawable();
        Drawable _td = AdUtils.loadDrawable("btn_closeevent_click.png");
        Drawable _ud = AdUtils.loadDrawable("btn_closeevent_click.png");
        states.addState(new int[]{android.R.attr.state_checked}, _td);
        states.addState(new int[]{android.R.attr.state_focused}, _td);
        states.addState(new int[]{android.R.attr.state_pressed}, _td);
        states.addState(new int[]{}, _ud);
        closeButton.setBackgroundDrawable(states);

        // Align to top left
        int buttonSize = AdUtils.dpToPx(40, scale);

        int margin = AdUtils.dpToPx(5, scale);
        // The button is a 40 dp square placed 5 dp in from the top-left corner; it is added after
        // the WebView, so RelativeLayout draws it on top.
        RelativeLayout.LayoutParams closeButtonLayout = new RelativeLayout.LayoutParams
                (buttonSize, buttonSize);
        closeButtonLayout.topMargin = margin;
        closeButtonLayout.leftMargin = margin;

        rl.addView(closeButton, closeButtonLayout);

        dialog.setContentView(rl);
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Locking on loadStarted makes the check and the set one atomic step, so of two concurrent
        // calls only one gets to load; every call after the first returns at once while the flag
        // stays true.
        synchronized (loadStarted) {
            if (loadStarted.get()) {
                return;
            } else {
                loadStarted.set(true);
            }

            // Clearing ready while holding its lock means a concurrent show() either finishes
            // first or sees false and does nothing.
            synchronized (ready) {
                ready.set(false);

                HttpRequest request = new HttpRequest();
                // targeting is null when the two-argument constructor was used; "fs"=1 is added
                // after the common params and the whole query is appended to the interstitial URL
                // after "?".
                AdUtils.addAdParams(activity, request, key, AdUtils.getAdType(1), activity.getLocalClassName(),
                        targeting);
                request.addParam("fs", "1");
                webView.loadUrl(AdUtils.getInterstitialUrl() + "?" + request.getQueryString());
            }
        }
    }

    public int checkHasAd() {
        int result = UNKNOW_ERROR;

        // The POST goes to the server base URL plus "dev_html5/fs" and carries only device_id and
        // key, not the targeting data.
        String url = String.valueOf(AdUtils.getServerUrl()) + "dev_html5/fs";
        HttpRequest request = new HttpRequest(url);
        request.setPost(true);
        request.addParam("device_id", AdUtils.getDeviceId());

        request.addParam("key", key);
        request.run();

        // A transport error maps to NETWORK_ERROR; otherwise the body must be JSON, and a parse
        // failure leaves UNKNOW_ERROR.
        if (request.hasError()) {
            result = NETWORK_ERROR;
        } else {
            try {
                String responseString = request.getResponse();
                JSONObject jsonObject = new JSONObject(responseString);
                // optInt falls back to UNKNOW_ERROR when "err" is missing or not numeric; for
                // example {"err":-1} returns NO_AD.
                result = jsonObject.optInt("err", UNKNOW_ERROR);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void show() {
        synchronized (ready) {
            if (ready.get()) {
                dialog.show();
            }
        }
    }

    /**
     * For each match, adds group 0 and then every capture group in order. For example, pattern
     * "(a)(b)" on "abab" matches 0-2 and then 2-4, which gives ["ab","a","b","ab","a","b"].
     */
    public static List matchText(String sourceStr, String specificStr) {
        Pattern p = Pattern.compile(specificStr);
        Matcher m = p.matcher(sourceStr);

        List<String> r_list = new ArrayList<String>();
        boolean result = m.find();
        while (result) {
            System.out.println(m.start() + "-" + m.end());

            for (int i = 0; i <= m.groupCount(); i++) {
                r_list.add(m.group(i));
            }

            // Stops once a match ends at the end of the input (end equals length), so find is not
            // called again past it.
            if ((m.end() + 1) > sourceStr.length()) {
                break;
            }

            // find() goes on from the end of the previous match, one past it after an empty match.
            result = m.find();
        }

        return r_list;
    }
}
