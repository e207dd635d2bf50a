/*
 * Removes characters that ISO-8859-15 cannot encode as they are typed into an EditText, and tells
 * the user with an alert. onTextChanged records the inserted range when it holds such characters,
 * then afterTextChanged deletes that text and shows the dialog. watch attaches at most one watcher
 * per view.
 */
package com.galbenia.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.galbenia.android.R;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.WeakHashMap;

public class InvalidEncodingTextWatcher implements TextWatcher {
	private EditText view = null;
	/**
	 * Weak keys track which views already have a watcher without keeping those views reachable;
	 * the stored values are only markers.
	 */
	private static WeakHashMap<EditText,Object> viewsUnderWatch = new WeakHashMap<EditText,Object>();
	
	/**
	 * Set just before the watcher rewrites the text itself, so the callbacks fired by that setText
	 * neither record nor remove anything. The afterTextChanged call that follows clears it again.
	 */
	private boolean textChangedByCode = false;
	private int removeStart = 0;
	private int removeCount = 0;
	
	private static CharsetEncoder latin9Encoder = Charset.forName("ISO-8859-15").newEncoder();
	
	private AlertDialog.Builder alertBuilder;
	private InvalidEncodingTextWatcher(Activity context, EditText view) {
		alertBuilder = new AlertDialog.Builder(context);
		this.view = view;
		
		alertBuilder.setTitle(R.string.InvalidEncodingAlertTitle);
		alertBuilder.setMessage(R.string.InvalidEncodingAlertMsg);
		alertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
             }
	       });
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		if (!textChangedByCode && (removeCount > 0)){
			textChangedByCode = true;
			
			String sAll = s.toString();
			String replString = sAll.substring(removeStart, removeStart+removeCount);
			
			// Every occurrence of the inserted string is removed, not only the one just typed:
			// inserting "Ω" at the end of "aΩb" gives "aΩbΩ", which becomes "ab".
			view.setText(sAll.replace(replString, ""));
			// Keep the cursor at the end of the cleaned text.
			view.setSelection(view.getText().length());
			removeCount = removeStart = 0;
			
			alertBuilder.create().show();
		} else  textChangedByCode = false;
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (!textChangedByCode){
			String ss = s.subSequence(start, start+count).toString();
			if (hasInvalidCharacters(ss)){
				removeStart = start;
				removeCount = count;
			}
		}	
	}

	/**
	 * The encoder is static and shared by every watcher and caller.
	 */
	public static boolean hasInvalidCharacters(String text) {
		return !(latin9Encoder.canEncode(text));
	}
	
	public static EditText watch(EditText view, Activity context) {
		if (view != null && viewsUnderWatch.get(view) == null) {
			view.addTextChangedListener(new InvalidEncodingTextWatcher(context, view));
			viewsUnderWatch.put(view, new Object());
		}
		
		return view;
	}

}
