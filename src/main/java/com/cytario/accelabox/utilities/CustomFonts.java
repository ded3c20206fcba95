/*
 * Loads four typefaces from assets once and keeps them on a lazily created shared instance. It
 * also applies a typeface to every text view under a view tree, and styles an action bar title
 * with a typeface span.
 */
package com.cytario.accelabox.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class CustomFonts {
	/**
	 * This instance keeps the Context from the first call; later calls reuse it whatever context
	 * they pass.
	 */
	private static CustomFonts customFontsObject;
	public Context context;

	public Typeface robotoThin;
	public Typeface robotoRegular;
	public Typeface avenirBook;
	public Typeface avenirLight;

	/**
	 * The check and the creation are not synchronized, so first use from two threads could build
	 * two instances.
	 */
	public static CustomFonts getCustomFonts(Context context) {
		if (customFontsObject == null) {
			customFontsObject = new CustomFonts(context);
		}
		return customFontsObject;
	}

	CustomFonts(Context context) {
		this.context = context;
		initialize();
	}

	private void initialize() {
		// Each asset path must exist under assets, or createFromAsset fails while the instance is
		// first built.
		this.robotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Thin.ttf");
		this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf");
		this.avenirBook = Typeface.createFromAsset(context.getAssets(), "fonts/avenir/Avenir-Book.ttf");
		this.avenirLight = Typeface.createFromAsset(context.getAssets(), "fonts/avenir/Avenir-Light.ttf");
	}

	/**
	 * Recurses depth-first through child views and sets the typeface on each TextView leaf it
	 * reaches. Any exception is swallowed, so the views styled before the failure keep the new
	 * font.
	 */
	public void applyFontsOnCompleteView(View rootView, Typeface tf) {
		try {
			if (rootView instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) rootView;
				for (int i = 0; i < viewGroup.getChildCount(); i++) {
					applyFontsOnCompleteView(viewGroup.getChildAt(i), tf);
				}
			} else if (rootView instanceof TextView)
				((TextView) rootView).setTypeface(tf);
			else if (rootView instanceof Button)
				((Button) rootView).setTypeface(tf);
			else if (rootView instanceof EditText)
				((EditText) rootView).setTypeface(tf);
		} catch (Exception e) {

		}
	}

	public void applyFontOnAppCompatActivitySupportActionBar(AppCompatActivity appCompatActivity, String title, Typeface typeface){
		SpannableString spannableString = new SpannableString(title);
		// The span covers the whole title, from 0 to its length, and EXCLUSIVE_EXCLUSIVE stops it
		// from growing onto text inserted at either end.
		spannableString.setSpan(new CustomTypefaceSpan(context, typeface), 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Requires the activity to have a support action bar.
		appCompatActivity.getSupportActionBar().setTitle(spannableString);

	}

}
