/*
 * Builds a dialog holding one EditText set up from the engine's numeric codes. inputMode,
 * inputFlag and returnType index the three tables to give the input type and the keyboard action,
 * and maxLength adds a length filter. However the dialog closes, the dismiss listener hands the
 * current text to Cocos2dxHelper.setEditTextDialogResult.
 */
package org.cocos2dx.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/** Lets the player edit one text; it goes back to the engine when the dialog closes. */
public class Cocos2dxEditBoxDialog extends Dialog {
    // ===========================================================
    // Constants
    // ===========================================================

    // indexed by the engine's EditBoxInputMode
    private static final int[] INPUT_MODES = {
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        InputType.TYPE_CLASS_NUMBER,
        InputType.TYPE_CLASS_PHONE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
        InputType.TYPE_CLASS_TEXT };

    // indexed by EditBoxInputFlag; 0, password, hides the text below
    private static final int[] INPUT_FLAGS = {
        0,
        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS,
        InputType.TYPE_TEXT_FLAG_CAP_WORDS,
        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
        InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS };

    // indexed by KeyboardReturnType
    private static final int[] RETURN_TYPES = {
        EditorInfo.IME_ACTION_UNSPECIFIED,
        EditorInfo.IME_ACTION_DONE,
        EditorInfo.IME_ACTION_SEND,
        EditorInfo.IME_ACTION_SEARCH,
        EditorInfo.IME_ACTION_GO };

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxEditBoxDialog(Context context, String title, String content, int inputMode,
            int inputFlag, int returnType, int maxLength) {
        super(context);
        setTitle(title);

        final EditText inputEditText = new EditText(context);
        // A maxLength of 0 or less means no limit. The filter applies to setText as well, so
        // longer content is clipped; with 3, "abcdef" keeps "abc".
        if (maxLength > 0) {
            inputEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        // Codes outside the tables throw ArrayIndexOutOfBoundsException. For example, mode 5 with
        // flag 4 gives a signed decimal number field plus TYPE_TEXT_FLAG_CAP_CHARACTERS.
        inputEditText.setInputType(INPUT_MODES[inputMode] | INPUT_FLAGS[inputFlag]);
        // after setInputType, which replaces it
        if (inputFlag == 0) {
            inputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        inputEditText.setImeOptions(RETURN_TYPES[returnType]);
        inputEditText.setText(content);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action closes the dialog, whatever actionId is, and returning true
                // consumes it.
                dismiss();
                return true;
            }
        });
        setContentView(inputEditText);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, including the back key, so the engine always gets the
                // text, unchanged if the player didn't edit it.
                Cocos2dxHelper.setEditTextDialogResult(inputEditText.getText().toString());
            }
        });

        inputEditText.requestFocus();
        // Requests the keyboard as soon as the window shows, so the player needn't tap the field
        // first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
}
