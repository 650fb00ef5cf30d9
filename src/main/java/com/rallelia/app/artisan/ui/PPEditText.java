/*
 * An EditText that tells an optional listener whenever the input method finishes composing text.
 * onCreateInputConnection wraps the platform's connection in PPInputConnection, whose
 * finishComposingText first does the normal work and then calls the listener.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class PPEditText extends EditText {

    private OnFinishComposingListener mFinishComposingListener;

    public PPEditText(Context context) {
        super(context);
    }

    public PPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnFinishComposingListener {
        public void finishComposing();
    }


    /**
     * Every call goes to the wrapped connection; only finishComposingText adds behaviour.
     */
    public class PPInputConnection extends InputConnectionWrapper {

        public PPInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean finishComposingText() {
            // The real finish runs first, so the listener sees the committed text in the field;
            // the original return value is passed back unchanged.
            boolean result = super.finishComposingText();

            if (null != mFinishComposingListener) {
                mFinishComposingListener.finishComposing();
            }

            return result;
        }

    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        mFinishComposingListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // mutable is false, so the wrapper target is fixed for this connection.
        return new PPInputConnection(super.onCreateInputConnection(outAttrs), false);
    }

}
