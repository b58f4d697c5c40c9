/*
 * Shows a four-character verification code as separate boxes backed by one EditText with a hidden
 * cursor. After each edit, the watcher copies the text into content, fills each box with one
 * character, and tells the listener whether at least four characters are present.
 */
package com.teltavik.rtd.lngh.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltavik.rtd.lngh.R;

public class VerifyCodeView extends RelativeLayout {

	private EditText editText;
	private TextView codeViews[];
	private static int codeLength = 4;
	private InputCompleteListener inputCompleteListener;
	private String content;

	public VerifyCodeView(Context context) {
		this(context, null);
	}

	public VerifyCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		View.inflate(context, R.layout.view_verify_code, this);
		// The array is sized by codeLength, but exactly four box ids are looked up below, so both
		// must change together.
		codeViews = new TextView[codeLength];

		codeViews[0] = (TextView) this.findViewById(R.id.tv_0);
		codeViews[1] = (TextView) this.findViewById(R.id.tv_1);
		codeViews[2] = (TextView) this.findViewById(R.id.tv_2);
		codeViews[3] = (TextView) this.findViewById(R.id.tv_3);

		editText = (EditText) this.findViewById(R.id.edit_text_view);
		editText.setCursorVisible(false);

		addTextWatcher();
	}

	private void addTextWatcher() {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// content stays null until the first text change, so getEditContent returns null
				// before any input.
				content = editText.getText().toString();

				if (inputCompleteListener != null) {
					// The check uses >=, so five typed characters still count as complete. The
					// boxes show only the first four.
					if (content.length() >= codeLength) {
						inputCompleteListener.onInputComplete();
					} else {
						inputCompleteListener.onInputIncomplete();
					}
				}
				// For example, input "37" puts "3" and "7" in boxes 0 and 1 and blanks boxes 2 and
				// 3.
				for (int i = 0; i < codeLength; i++) {
					if (i < content.length()) {
						codeViews[i].setText(String.valueOf(content.charAt(i)));
					} else {
						codeViews[i].setText("");
					}
				}
			}
		});
	}

	public void clear() {
		// Setting empty text triggers the watcher, which blanks every box and calls
		// onInputIncomplete.
		editText.setText("");
	}

	public String getEditContent() {
		return content;
	}

	public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
		this.inputCompleteListener = inputCompleteListener;
	}

	public interface InputCompleteListener {
		public void onInputComplete();

		public void onInputIncomplete();
	}
}
