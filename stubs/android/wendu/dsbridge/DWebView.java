// Stand-in for DSBridge (not served here): registers the bridge, calls the page and hands on its answer.
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Arrays;

public class DWebView extends WebView {
    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * This stub registers the object itself under "_dsbridge", so the page calls its methods
     * directly; DSBridge instead registers its own dispatcher there and keeps the objects by
     * namespace.
     */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? "_dsbridge" : namespace);
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, new Object[0], handler);
    }

    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        String arguments = new JSONArray(Arrays.asList(args)).toString();
        evaluateJavascript(method + ".apply(null," + arguments + ")", new ValueCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onReceiveValue(String value) {
                try {
                    Object result = new JSONTokener(value).nextValue();
                    if (result != JSONObject.NULL) {
                        handler.onValue((T) result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
