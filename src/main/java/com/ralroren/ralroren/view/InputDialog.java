package com.ralroren.ralroren.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.base.SelectPictureActivity;

/**
 * Text input sheet at the bottom of the screen. Confirming (the complete button or the keyboard's
 * action key, both labelled with the native text) and cancelling (back, or a touch outside) both
 * hand the typed text to the listener; isCancel tells which it was. On a confirm the dialog stays
 * up until the listener dismisses it.
 */
public class InputDialog extends Dialog {

	/** Request code of the picture picker; its result goes to the activity that owns the dialog. */
	private static final int REQUEST_SELECT_PICTURE = 1;

	private Context mContext;
	private OnInputDialogListener listener;
	private boolean isCancel;

	private boolean showTitle = true;
	private boolean showComplete = true;
	private boolean showImage = true;
	private String nativeTxtStr;
	private int height;

	private EditText input_edt;

	public InputDialog(Context context) {
		super(context, R.style.dialogTransparent);
		this.mContext = context;
		setCanceledOnTouchOutside(true);
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
				notifyListener();
			}
		});
	}

	/**
	 * Builds the content from the current settings; call it before each show.
	 */
	public void creat() {
		isCancel = false;
		View view = View.inflate(mContext, R.layout.view_input_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		Button complete = (Button) view.findViewById(R.id.complete);
		View add_img_layout = view.findViewById(R.id.add_img_layout);
		input_edt = (EditText) view.findViewById(R.id.input_edt);

		title.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		complete.setVisibility(showComplete ? View.VISIBLE : View.GONE);
		add_img_layout.setVisibility(showImage ? View.VISIBLE : View.GONE);
		if (nativeTxtStr != null) {
			complete.setText(nativeTxtStr);
			input_edt.setImeActionLabel(nativeTxtStr, EditorInfo.IME_ACTION_DONE);
		}
		input_edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		// Wraps long text over several lines and still shows the action key instead of enter.
		input_edt.setHorizontallyScrolling(false);
		input_edt.setMaxLines(Integer.MAX_VALUE);

		complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		input_edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					confirm();
					return true;
				}
				return false;
			}
		});
		view.findViewById(R.id.add_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One picture, returned to the owning activity's onActivityResult.
				Intent intent = new Intent(mContext, SelectPictureActivity.class);
				intent.putExtra("intent_max_num", 1);
				((Activity) mContext).startActivityForResult(intent, REQUEST_SELECT_PICTURE);
			}
		});
		setContentView(view);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.inputdialogstyle);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT);
	}

	private void confirm() {
		isCancel = false;
		notifyListener();
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onInputDialogListener(input_edt == null ? "" : input_edt.getText().toString());
		}
	}

	/**
	 * Puts text in the input, cursor at its end; call it after creat.
	 */
	public void setInputReStr(String str) {
		if (input_edt == null) {
			return;
		}
		input_edt.setText(str == null ? "" : str);
		input_edt.setSelection(input_edt.getText().length());
		input_edt.requestFocus();
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setListener(OnInputDialogListener listener) {
		this.listener = listener;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public void setShowComplete(boolean showComplete) {
		this.showComplete = showComplete;
	}

	public void setShowImage(boolean showImage) {
		this.showImage = showImage;
	}

	/**
	 * Label of the confirm action, on the complete button and the keyboard's action key.
	 */
	public void setNativeTxtStr(String nativeTxtStr) {
		this.nativeTxtStr = nativeTxtStr;
	}

	/**
	 * Height of the sheet in px; 0 fits the content.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Gets the typed text when the dialog is confirmed or cancelled.
	 */
	public interface OnInputDialogListener {
		void onInputDialogListener(String inputStr);
	}
}
