package com.alvivel.voice.recorder.maker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alvivel.voice.recorder.R;

/**
 * How to use the cutter. Shown by itself it offers "don't show again", which is stored with
 * PreferenceUtil.setShowGuide; opened from the guide button it does not.
 */
public class GuideDialog extends Dialog {
	private final boolean mFromButton;

	public GuideDialog(Context context, boolean fromButton) {
		super(context);
		mFromButton = fromButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_guide);
		findViewById(R.id.ln_check).setVisibility(mFromButton ? View.GONE : View.VISIBLE);
		((CheckBox) findViewById(R.id.check_show)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceUtil.setShowGuide(getContext(), isChecked);
			}
		});
		findViewById(R.id.btn_guide_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
	}
}
