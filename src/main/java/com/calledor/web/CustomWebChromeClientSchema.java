package com.calledor.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calledor.ok114.R;
import com.calledor.util.EventUtil;

/**
 * Replaces script alert and confirm with app dialogs and turns new-window requests into external
 * opens. mContext must be able to show an AlertDialog.
 */
public class CustomWebChromeClientSchema extends WebChromeClient {
    private Context mContext;

    public CustomWebChromeClientSchema(Context context) {
        mContext = context;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    /**
     * Tell the client to display a javascript alert dialog. If the client
     * returns true, WebView will assume that the client will handle the dialog.
     * If the client returns false, it will continue execution.
     *
     * @param view The WebView that initiated the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result A JsResult to confirm that the user hit enter.
     * @return boolean Whether the client will handle the alert dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // The JsResult must be completed exactly once or the page's script stays blocked. Because
        // the dialog is non-cancelable, this button is the only exit.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                result.confirm();
            }
        };

        if (!TextUtils.isEmpty(message)) {
            // The title is empty and there is one button, so the cancel text id 0 is never read.
            EventUtil.dialogSimple(mContext, "", message, confirmListener, null, mContext.getString(R.string.text_yes), 0, 1);
        } else {
            // nothing to show, let the script continue
            result.confirm();
        }
        // Returning true keeps the default dialog from showing. The result is completed either by
        // the listener or by the confirm just above.
        return true;
    }

    /**
     * Tell the client to display a javascript confirm dialog. If the client
     * returns true, WebView will assume that the client will handle the confirm
     * dialog and call the appropriate JsResult method. If the client returns
     * false, a default value of false will be returned to javascript.
     *
     * @param view The WebView that initiated the callback.
     * @param url The url of the page requesting the dialog.
     * @param message Message to be displayed in the window.
     * @param result A JsResult used to send the user's response back to the JavaScript.
     * @return boolean Whether the client will handle the confirm dialog.
     */
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                result.confirm();
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int button) {
                result.cancel();
            }
        };
        // Yes confirms, so the script gets true; no cancels, so it gets false. Two buttons are
        // needed so both outcomes can be reached.
        EventUtil.dialogSimple(mContext, message, confirmListener, cancelListener, R.string.text_yes, R.string.text_no, 2);
        return true;
    }

    /**
     * Notify the host application that a page wants to create a new window.
     * A new WebView is handed to the transport object; any url it is asked to
     * load is opened outside the app.
     */
    @Override
    public boolean onCreateWindow(WebView origView, boolean isDialog, boolean isUserGesture, Message transport) {
        // This WebView is never shown. It only catches the URLs the popup tries to load and hands
        // each one to ACTION_VIEW, so popup content is never rendered in the app.
        WebView result = new WebView(origView.getContext());
        result.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Intent msgIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    mContext.startActivity(msgIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

                // True stops the hidden WebView from loading the URL itself, even when no app
                // could open it.
                return true;
            }
        });

        // WebView supplies a WebViewTransport in transport.obj. setWebView must come before
        // sendToTarget, or the popup gets no WebView.
        WebView.WebViewTransport transportObj = (WebView.WebViewTransport) transport.obj;
        transportObj.setWebView(result);
        transport.sendToTarget();

        // Returning true tells WebView a window was provided; false would drop the request.
        return true;
    }
}
