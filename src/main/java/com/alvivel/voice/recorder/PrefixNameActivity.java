/*
 * Lets the user choose between a default recording name handed in by the caller under
 * "value_timer" and a custom prefix stored through SoundRecorderPreferenceActivity, and returns
 * the chosen name to the caller as the "prefix_name" result. The radio group starts from the
 * stored prefix flag. Picking the default saves the flag and finishes at once, while picking the
 * prefix saves the flag and opens an edit dialog whose Save button stores the prefix and finishes.
 * Back returns whichever name matches the stored flag. After the first layout pass, a square ad
 * view sized to the shorter side of the main layout is added.
 */
package com.alvivel.voice.recorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.misoundrecorder.SoundRecorderPreferenceActivity;
import com.android.misoundrecorder.UtilsFun;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.alvivel.voice.recorder.utils.Utils;

public class PrefixNameActivity extends Activity {

	ImageView pBack;
	RadioButton pRadioDefault, pRadioPrefix;
	TextView pTvDefault, pTvPrefix;
	LinearLayout pLnEdit;
	/**
	 * Default name from the launching intent; it is returned whenever prefix mode is off.
	 */
	String nameDefault;

	Context context;
	/**
	 * Stays null until callAds runs, so every lifecycle hook checks it before use.
	 */
	NativeExpressAdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		 setContentView(R.layout.activity_prefix_file);
		
		 context = this;
		 
		 // getStringExtra gives null when the extra is absent, and that null would then be
		 // returned as "prefix_name".
		 nameDefault = getIntent().getStringExtra("value_timer");

		 boolean isPrefix = SoundRecorderPreferenceActivity.getIsPrefix(context);
		 
		 pBack = (ImageView) findViewById(R.id.imv_back_prefix);
		 pTvDefault = (TextView) findViewById(R.id.tv_default_name_prefix);
		 pTvPrefix = (TextView) findViewById(R.id.tv_prefix_name_prefix);
		 RadioGroup pRadioGroup = (RadioGroup) findViewById(R.id.radio_group_prefix);
		 pRadioDefault = (RadioButton) findViewById(R.id.radio_default);
		 pRadioPrefix = (RadioButton) findViewById(R.id.radio_prefix);
		 pLnEdit = (LinearLayout) findViewById(R.id.ln_edit_prefix);

		 pLnEdit.setOnClickListener(onClickEdit);

		 pTvPrefix.setText(SoundRecorderPreferenceActivity.getPrefixFile(context));
		 
		 pTvDefault.setText(nameDefault);

		 // An alpha of 0.5 dims the inactive option, and the edit row is clickable only while
		 // prefix mode is on.
		 if(isPrefix){
			 pLnEdit.setEnabled(true);
			 pTvDefault.setAlpha(0.5f);
			 pTvPrefix.setAlpha(1.0f);
			 pRadioDefault.setAlpha(0.5f);
			 pRadioPrefix.setAlpha(1.0f);
			 pRadioGroup.check(R.id.radio_prefix);
		 }else{
			 pLnEdit.setEnabled(false);
			 pTvDefault.setAlpha(1.0f);
			 pTvPrefix.setAlpha(0.5f);
			 pRadioDefault.setAlpha(1.0f);
			 pRadioPrefix.setAlpha(0.5f); 
			 pRadioGroup.check(R.id.radio_default);
		 }
		 
		 // Attached only after check(), because check() fires the listener and would otherwise
		 // save the flag and finish or open the dialog during setup.
		 pRadioGroup.setOnCheckedChangeListener(onCheckListener);

		 pBack.setOnClickListener(onClickBack);
		 
		 
		 final LinearLayout mainlayout = (LinearLayout) findViewById(R.id.main_layout_setting);
		    // Measured sizes are still zero before the first layout, so the ad is sized here, and
		    // the listener removes itself so only one ad view is created.
		    mainlayout.getViewTreeObserver().addOnGlobalLayoutListener (new OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {
		            // To make sure that it won't be called again
		            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
		                mainlayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		            else {
		                mainlayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		            }
		            int mainlayoutwidth = mainlayout.getMeasuredWidth();
		            int mainlayoutheight = mainlayout.getMeasuredHeight();
		            int widthadview;
		            
		            // Square ad sized to the smaller side of the layout
		            if(mainlayoutwidth>0 && mainlayoutheight>0){
		                if (mainlayoutwidth<=mainlayoutheight){
		                    widthadview = mainlayoutwidth;
		                  
		                } else {
		                   widthadview = mainlayoutheight;
		                  
		                }
		                callAds(widthadview);
		               
		            }
		       }
		   });

	}
	
	/**
	 * Builds the ad hidden, and attaches and requests it only when Utils.adjustNativeAdviewSquare
	 * returns true for the given side length.
	 */
	final void callAds(int wh) {

		final LinearLayout layout = (LinearLayout) findViewById(R.id.ln_addview);

		adView = new NativeExpressAdView(PrefixNameActivity.this);

		// Kept GONE so no empty box takes space until an ad has loaded.
		adView.setVisibility(View.GONE);

		if (Utils.adjustNativeAdviewSquare(PrefixNameActivity.this, adView, wh)) {

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});

			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().build();

			adView.a(adRequest);
		}
	}
   
	OnClickListener onClickBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	OnClickListener onClickEdit = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dialogChangePrefix();
		}
	};

	RadioGroup.OnCheckedChangeListener onCheckListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Choosing the default saves the flag as off and leaves right away with the default
			// name.
			if(checkedId == R.id.radio_default){
				pLnEdit.setEnabled(false);
				pTvDefault.setAlpha(1.0f);
				pTvPrefix.setAlpha(0.5f);
				pRadioDefault.setAlpha(1.0f);
				pRadioPrefix.setAlpha(0.5f);
				SoundRecorderPreferenceActivity.setIsPrefix(context, false);
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("prefix_name", nameDefault);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			// The flag is saved as on before the dialog opens, so if the dialog is dismissed with
			// its Back button, prefix mode stays on and the activity's back returns the stored
			// prefix.
			if(checkedId == R.id.radio_prefix){
				pLnEdit.setEnabled(true);
				pRadioDefault.setAlpha(0.5f);
				pRadioPrefix.setAlpha(1.0f);
				pTvDefault.setAlpha(0.5f);
				pTvPrefix.setAlpha(1.0f);
				SoundRecorderPreferenceActivity.setIsPrefix(context, true);
				
				dialogChangePrefix();
			}
		}
	};
	
	
	/**
	 * Shows a dialog for editing the stored prefix; the activity finishes only when Save accepts
	 * the text.
	 */
	final Dialog dialogChangePrefix(){
		final Dialog dialog = new Dialog(PrefixNameActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_prefix_name);
		dialog.setCanceledOnTouchOutside(false);
		final EditText edName = (EditText)dialog.findViewById(R.id.ed_dialog_name_file_prefix);
		if(edName!=null){
			edName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		
		// Prefilled with the stored prefix, so saving without edits keeps the same value.
		edName.setText(SoundRecorderPreferenceActivity.getPrefixFile(context));
		
		TextView btnSave = (TextView)dialog.findViewById(R.id.tv_button_save_rename);
		TextView btnBack = (TextView)dialog.findViewById(R.id.tv_button_back_rename);
		 
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When UtilsFun.stringToArrayChar returns true, a toast is shown and the dialog
				// stays open.
				if(UtilsFun.stringToArrayChar(edName.getText().toString())){
					Toast.makeText(context, getResources().getString(R.string.str_input_add_name_def), Toast.LENGTH_SHORT).show();
				}else{
					InputMethodManager inputMethodManager = 
    				        (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
					
					inputMethodManager.hideSoftInputFromWindow(edName.getWindowToken(), 0);
					
					String valueSave = edName.getText().toString();
					
					// Comparison and saving both use the value returned by cutSpaceCharFirst, not
					// the raw text.
					valueSave = UtilsFun.cutSpaceCharFirst(valueSave);
					
					// The counter is reset to 1 only when the prefix really changes: re-saving
					// "Rec" over "Rec" keeps it, while "Memo" over "Rec" resets it.
					if(!SoundRecorderPreferenceActivity.getPrefixFile(context).equals(valueSave)){
						SoundRecorderPreferenceActivity.setCountPrefixFile(context, 1);
					}
					
					SoundRecorderPreferenceActivity.setPrefixFile(context, valueSave);
					
					dialog.dismiss();
					
					Intent returnIntent = new Intent();
					// Read back from preferences so the result matches exactly what was stored.
					returnIntent.putExtra("prefix_name", SoundRecorderPreferenceActivity.getPrefixFile(context));
					setResult(RESULT_OK, returnIntent);
					finish();		
				}
			}
		});
		
		// Only closes the dialog; the activity stays open and the prefix flag keeps the value
		// already saved.
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = 
    				        (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE); 
				inputMethodManager.hideSoftInputFromWindow(edName.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
		
		dialog.show();
		 // Forces the keyboard open as the dialog appears; each dialog button hides it again.
		 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		return dialog;
	}
	
	/**
	 * Always reports RESULT_OK, with the name chosen by the stored flag rather than the current
	 * radio state.
	 */
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		
		if(SoundRecorderPreferenceActivity.getIsPrefix(context)){
			returnIntent.putExtra("prefix_name", SoundRecorderPreferenceActivity.getPrefixFile(context));
		}else{
			returnIntent.putExtra("prefix_name", nameDefault);
		}
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	public void onPause() {
		// adView is null when the layout never measured larger than zero, so callAds never ran.
		if (adView != null) {
			adView.b();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.d();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null) {
			adView.a();
		}
	}
}
