// Replacement for the SmartRate library (not served here). The first call starts the clock; the
// rating dialog shows once the delay has passed, and again each interval while "later" is chosen.
// A rating at or above the given stars leads to the store page, below it a thanks toast; a rating
// or "never" ends the prompts.
package guy4444.smartrate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.Toast;

public class SmartRate {

    private static final long HOUR = 60L * 60 * 1000;

    public static void Rate(final Activity activity, String title, String content, String continueText,
                            final String storeText, final String clickHereText, String laterText,
                            String neverText, final String cancelText, final String thanksText,
                            int color, final int openStoreFromStars, int hoursBetweenCalls,
                            int hoursDelayToActivate) {
        final SharedPreferences prefs = activity.getSharedPreferences("SmartRate", Activity.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (prefs.getBoolean("done", false)) {
            return;
        }
        if (!prefs.contains("nextShow")) {
            prefs.edit().putLong("nextShow", now + hoursDelayToActivate * HOUR).commit();
        }
        if (now < prefs.getLong("nextShow", 0)) {
            return;
        }
        prefs.edit().putLong("nextShow", now + hoursBetweenCalls * HOUR).commit();

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        // a dialog stretches its view to the full width; the frame keeps the bar at its five stars
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setView(frame)
                .setPositiveButton(continueText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).commit();
                        if (ratingBar.getRating() >= openStoreFromStars) {
                            new AlertDialog.Builder(activity)
                                    .setMessage(storeText)
                                    .setPositiveButton(clickHereText, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                                        }
                                    })
                                    .setNegativeButton(cancelText, null)
                                    .show();
                        } else {
                            Toast.makeText(activity, thanksText, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNeutralButton(laterText, null)
                .setNegativeButton(neverText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("done", true).commit();
                    }
                })
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
    }
}
