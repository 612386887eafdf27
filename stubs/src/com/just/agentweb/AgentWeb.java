// Stand-in for AgentWeb (com.just.agentweb.AgentWeb): a small replacement on a plain android.webkit.WebView,
// with the builder chain, web creator, JS access and life cycle parts the app calls.
package com.just.agentweb;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * createAgentWeb at once builds the WebView, turns on JavaScript and DOM storage and adds it to
 * the parent, so ready() does no setup here, unlike the library, where createAgentWeb returns a
 * PreAgentWeb that ready() prepares.
 */
public class AgentWeb {
    private final WebView webView;

    private AgentWeb(WebView webView) {
        this.webView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity, null);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(null, fragment);
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public static class AgentBuilder {
        private final Activity activity;
        private final Fragment fragment;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private WebViewClient webViewClient = new WebViewClient();
        private WebChromeClient webChromeClient = new WebChromeClient();

        AgentBuilder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** This replacement draws no progress indicator. */
        public AgentBuilder closeIndicator() {
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public AgentBuilder setWebChromeClient(WebChromeClient client) {
            webChromeClient = client;
            return this;
        }

        public AgentWeb createAgentWeb() {
            WebView webView = new WebView(activity != null ? activity : fragment.getActivity());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
            parent.addView(webView, params);
            return new AgentWeb(webView);
        }
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class JsAccessEntrace {
        /** Calls fn('arg1','arg2',...) in the page. */
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
            for (int i = 0; params != null && i < params.length; i++) {
                String p = params[i] == null ? "" : params[i];
                js.append(i > 0 ? "," : "").append('\'')
                        .append(p.replace("\\", "\\\\").replace("'", "\\'")).append('\'');
            }
            js.append(')');
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(js.toString(), null);
            } else {
                webView.loadUrl(js.toString());
            }
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            webView.onPause();
        }

        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }
}
