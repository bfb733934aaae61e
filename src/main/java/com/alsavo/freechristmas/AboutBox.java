/*
 * Builds and shows an About dialog. VersionName reads the installed package's version name, and
 * Show joins it with string resources into one text. Show then makes URLs and emails clickable
 * with Linkify and places the text in an inflated layout, or in a bare TextView if inflation
 * fails. The result is shown in a cancelable AlertDialog with one close button.
 */
package com.alsavo.freechristmas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutBox {

	/**
	 * Returns "Unknown" instead of throwing when the package manager cannot resolve this app's own
	 * package name.
	 */
	static String VersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			return "Unknown";
		}
	}
	public static void Show(Activity act) {

		SpannableString spannableString = new SpannableString(
				"Version " + VersionName(act) +
						"\n\n" + act.getString(R.string.about_text1) +
						" " + act.getString(R.string.company_name) +
						" " + act.getString(R.string.about_text2) +
						" " + act.getString(R.string.privacy_url) +
						" " + act.getString(R.string.about_text3) +
						" " + act.getString(R.string.support_email)
		);

		View view;
		TextView abtTV;
		try {
			LayoutInflater inflater =  act.getLayoutInflater();
			// When the current layout has an aboutView container, inflate attaches to it and
			// returns that container; otherwise it returns the inflated layout, which findViewById
			// then searches.
			view = inflater.inflate(R.layout.aboutbox,
					act.findViewById(R.id.aboutView));
			abtTV = view.findViewById(R.id.aboutText);
		}
		catch (InflateException e) {
			// A plain TextView becomes the whole dialog content, so the text still shows.
			abtTV = new TextView(act);
			view = abtTV;
		}

		abtTV.setText(spannableString);
		// Runs after setText because Linkify scans the text already set.
		Linkify.addLinks(abtTV, Linkify.ALL);


		new AlertDialog.Builder(act)
				.setTitle(act.getString(R.string.app_name))
				.setCancelable(true)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(act.getString(R.string.close), null)
				.setView(view)
				.show();
	}
}
