/*
 * Shows a non-cancelable alert dialog with a title, a message and one dismiss button. It builds
 * the dialog from the activity captured when the fragment attaches. The lifecycle callbacks only
 * log and then defer to the superclass. show() adds the dialog only when the manager holds no
 * fragment under the same tag, so repeated calls with that tag do not stack copies.
 */
package com.garrofen.runnersplaza.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.garrofen.runnersplaza.R;

public class AboutUsDialogFragment extends DialogFragment {
	private static final String TAG = "AboutUsDialogFragment";

	private Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.i(TAG, "onCreateDialog");

		// activity was set in onAttach, which the fragment lifecycle runs before onCreateDialog,
		// so it is not null here.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(R.string.about_us);
		// This is the fragment's cancelable flag, not the builder's. With it false, back presses
		// and outside touches do not dismiss the dialog, so the exit button is the only way out.
		setCancelable(false);
		builder.setMessage(R.string.about_us_desc);
		// A null listener means the button just dismisses the dialog.
		builder.setNegativeButton(R.string.exit, null);

		return builder.create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This cast throws ClassCastException if the fragment is attached to a context that is not
		// an Activity.
		activity = (Activity)context;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		boolean isAdded = manager.findFragmentByTag(tag) != null;
		if (!isAdded) {
			super.show(manager, tag);
		}
	}
}
