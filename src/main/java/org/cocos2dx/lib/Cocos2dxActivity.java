/*
 * Carries out platform jobs that the game asks for, each by turning its string arguments into a
 * system service call or an Intent. onCreate creates a Cocos2dxHandler bound to this activity, and
 * jobs sent through it land in the public methods here. No state is kept between calls; alarms are
 * told apart only by the name used as the Intent action. Purchase and login refusals go only to
 * the log and are never reported back to the caller.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The game's activity: starts the handler and does the jobs that it hands on. */
public class Cocos2dxActivity extends Activity {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = Cocos2dxActivity.class.getSimpleName();

    /**
     * Request code sent with the photo-pick Intent, so that a result arriving in onActivityResult
     * can be matched to this request.
     */
    private static final int REQUEST_PICK_PHOTO = 1;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // on the UI thread, where the handler's cases then run
        new Cocos2dxHandler(this);
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void doPickPhotoAction() {
        // Opens the system picker over the external image collection. The chosen picture comes
        // back later as an activity result tagged REQUEST_PICK_PHOTO, not as a return value.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
    }

    public void startSendEmailIntent() {
        // ACTION_SENDTO with a bare mailto: URI is answered only by mail apps and leaves the
        // recipient empty. If no app handles it, startActivity throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
    }

    public void DownLoadGameFile(String url) {
        DownloadManager downloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        // The download runs in the system DownloadManager and outlives this activity. The returned
        // download id is not kept, so the download can't be queried or cancelled from here.
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url)));
    }

    public void UpdateGameFile(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "application/vnd.android.package-archive"));
    }

    // Opens the page inside the game; the dialog's back key closes it.
    public void OpenUrlByBrowserView(String url) {
        WebView webView = new WebView(this);
        // keeps links in the view
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        Dialog dialog = new Dialog(this, android.R.style.Theme_NoTitleBar);
        dialog.setContentView(webView);
        dialog.show();
    }

    // value: how long to vibrate, in milliseconds.
    public void OnSetPhoneVibrator(String value) {
        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // Long.parseLong throws NumberFormatException for text that isn't a whole number; "300"
        // vibrates for 300 ms.
        vibrator.vibrate(Long.parseLong(value));
    }

    // The name identifies the alarm; seconds is the time from now until the tournament starts.
    public void OnTournamentAlarm(boolean set, String name, String seconds) {
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // PendingIntents count as equal when their Intents match, which here differ only by the
        // action set to name. Each name therefore has one alarm: setting it again replaces its
        // time, and cancel removes only that one.
        PendingIntent intent = PendingIntent.getActivity(this, 0,
                new Intent(this, Cocos2dxActivity.class).setAction(name), PendingIntent.FLAG_IMMUTABLE);
        if (set) {
            // seconds is parsed only in this branch, so cancel accepts any text. RTC_WAKEUP counts
            // wall-clock time and wakes the device; for example, "30" gives now + 30000 ms.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Long.parseLong(seconds) * 1000, intent);
        } else {
            alarmManager.cancel(intent);
        }
    }

    public void GotoThirdPartyUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void GotoGooglePlayStore(String packageName) {
        GotoThirdPartyUrl("market://details?id=" + packageName);
    }

    // Purchase problems are reported to Google from the order history.
    public void OnComplainGoogle() {
        GotoThirdPartyUrl("https://play.google.com/store/account/orderhistory");
    }

    public void launchPurchaseFlow(String sku, String payload) {
        // A false result is only logged; the same holds for the other purchases and the login
        // below, and the caller learns nothing from any of them.
        if (!GooglePlayBilling.purchase(sku, payload)) {
            Log.w(TAG, "Google Play: not bought: " + sku);
        }
    }

    public void OnInfobipBuy(String product, String message) {
        if (!InfobipPayment.pay(product, message)) {
            Log.w(TAG, "Infobip: not bought: " + product);
        }
    }

    public void OnFortumoBuy(String product) {
        if (!FortumoPayment.pay(product)) {
            Log.w(TAG, "Fortumo: not bought: " + product);
        }
    }

    public void LoginAsFacebook() {
        if (!FacebookLogin.logIn(this)) {
            Log.w(TAG, "Facebook login failed");
        }
    }

    public void SendStatistical(String event, String value) throws Exception {
        Statistics.send(event, value);
    }
}
