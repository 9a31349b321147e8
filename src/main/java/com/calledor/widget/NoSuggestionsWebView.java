/*
 * A WebView whose soft keyboard shows no word suggestions: it lets WebView build the input
 * connection, then adds the no-suggestions flag to the editor info the keyboard reads.
 */
package com.calledor.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/*
 * Class		: NoSuggestionsWebView
 *
 * Content		: 키보드 추천 단어를 끈 WebView
 */
public class NoSuggestionsWebView extends WebView {

    public NoSuggestionsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The OR keeps the input class and any other flags WebView already set.
        outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        return connection;
    }
}
