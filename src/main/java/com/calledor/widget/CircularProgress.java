/*
 * Shows a bare spinner: a ProgressBar in a titleless dialog with a transparent window, which back
 * presses and outside taps cannot close, so the caller must dismiss it.
 */
package com.calledor.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/*
 * Class		: CircularProgress
 *
 * Content		: 로딩 중 표시 (제목 없음, 취소 불가)
 */
public class CircularProgress extends Dialog {

    public CircularProgress(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }
}
