/*
 * Edit text that reports cut, copy and paste menu actions to an optional listener after the normal
 * handling has run.
 */
package selvalin.vpn.utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CutCopyPasteEditText extends AppCompatEditText {

    /**
     * Stays null until set, and while it is null the actions still work but no callbacks fire.
     */
    private OnCutCopyPasteListener listener;

    public interface OnCutCopyPasteListener {
        void onCut();
        void onCopy();
        void onPaste();
    }

    public void setOnCutCopyPasteListener(OnCutCopyPasteListener listener){
        this.listener = listener;
    }

    public CutCopyPasteEditText(Context context) {
        super(context);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass acts first, so the callbacks see the text and clipboard after the change.
        // Other menu ids pass through with no callback, and super's result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.cut:
                cutText();
                break;
            case android.R.id.copy:
                copyText();
                break;
            case android.R.id.paste:
                pasteText();
                break;
        }
        return consumed;
    }

    /**
     * This is public, so calling it directly fires onCut without touching the text.
     */
    public void cutText() {
        if(listener != null){
            listener.onCut();
        }
    }

    public void copyText() {
        if(listener != null){
            listener.onCopy();
        }
    }

    public void pasteText() {
        if(listener != null){
            listener.onPaste();
        }
    }
}
