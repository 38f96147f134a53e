/*
 * Runs Cocos2dxActivity under Robolectric and drives each job as a Message through the static
 * Cocos2dxHandler.handler, as the engine does. It then checks the visible effect: the dialog
 * shown, the Intent started, the system service state, or the log lines written by the activity,
 * the helper and the payment classes. send() posts a job and then idles the main looper, so the
 * job has run before the assertions. start() builds a fresh activity for each test.
 */
package org.cocos2dx.lib;

import static org.cocos2dx.lib.Cocos2dxHandler.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Sends each job through Cocos2dxHandler.handler to the started activity, as the engine does. */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxHandlerTest {
    private Cocos2dxActivity activity;

    @Before
    public void start() {
        // setup() runs onCreate, which creates the handler before any test sends to it.
        activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
    }

    private void send(int what, Object obj) {
        // sendMessage sets the handler as the target, so obtain needs none. obj is whatever the
        // job's case reads: a String, a message object or null.
        Cocos2dxHandler.handler.sendMessage(Message.obtain(null, what, obj));
        // Robolectric's main looper doesn't run queued messages by itself; idle() runs them, and
        // any they post, before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started() {
        // Each call removes the Intent it returns, so successive calls see successive
        // startActivity calls, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private List<String> logs(String tag) {
        // ShadowLog keeps every log line of the test; only the message texts are compared, in
        // order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList();
    }

    private EditText showEditBox(String content, int inputMode, int inputFlag, int returnType, int maxLength) {
        send(HANDLER_SHOW_EDITBOX_DIALOG, new EditBoxMessage("Name", content, inputMode, inputFlag, returnType, maxLength));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // setContentView makes the EditText the only child of the android.R.id.content frame.
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsDialog() {
        send(HANDLER_SHOW_DIALOG, new DialogMessage("Title", "Text"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle());
        assertEquals("Text", shadowOf(alert).getMessage());
        assertEquals("Ok", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void dropsCodeWithoutCase() {
        // HANDLER_ALIPAY has no case, so no dialog or Intent appears, and the next job still gets
        // through.
        send(HANDLER_ALIPAY, new DialogMessage("Title", "Text"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(started());
        send(HANDLER_SHOW_DIALOG, new DialogMessage("Title", "Text"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void editBoxHandsTextBackOnReturn() {
        // Mode 6 is plain text, flag 1 means no suggestions, return type 1 is Done, and 0 means no
        // length limit.
        EditText editText = showEditBox("old", 6, 1, 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Name", shadowOf(dialog).getTitle());
        assertEquals("old", editText.getText().toString());
        editText.setText("new");
        // Presses Done, which dismisses the dialog. The dismiss listener runs from a posted
        // message, hence the idle before the log is checked.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("edit box result: new"), logs("Cocos2dxHelper"));
    }

    @Test
    public void editBoxMapsEngineValues() {
        // Flag 0 is password, so the text is masked.
        EditText password = showEditBox("secret", 6, 0, 0, 0);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Mode 5, flag 4 and return type 4: the flag is ORed into the number class, and GO becomes
        // the action key.
        EditText decimal = showEditBox("", 5, 4, 4, 0);
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, decimal.getInputType());
        assertEquals(EditorInfo.IME_ACTION_GO, decimal.getImeOptions());
        assertFalse(decimal.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Mode 0 with maxLength 3 cuts text to three characters, and the field stays multi-line.
        EditText clipped = showEditBox("", 0, 3, 0, 3);
        clipped.setText("abcdef");
        assertEquals("abc", clipped.getText().toString());
        assertTrue((clipped.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
    }

    @Test
    public void picksPicture() {
        send(HANDLER_PICK_PIC, null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
    }

    @Test
    public void sendsMail() {
        send(HANDLER_SEND_MAIL, null);
        Intent intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
    }

    @Test
    public void downloadsApk() {
        send(HANDLER_DOWNLOAD_APK, "http://localhost/game.apk");
        DownloadManager downloadManager = activity.getSystemService(DownloadManager.class);
        // The first queued download request must carry the given url.
        assertEquals("http://localhost/game.apk", shadowOf(shadowOf(downloadManager).getRequest(0)).getUri().toString());
    }

    @Test
    public void updatesGameApk() {
        send(HANDLER_UPDATE_GAME_APK, "file:///sdcard/game.apk");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("file:///sdcard/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void opensUrlInBrowserView() {
        send(HANDLER_OPEN_URL_BY_BROWSERVIEW, "http://localhost/news");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost/news", shadowOf(webView).getLastLoadedUrl());
        assertNull(started());
    }

    @Test
    public void vibrates() {
        send(HANDLER_SET_VIBRATOR, "300");
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void setsAndCancelsTournamentAlarmsByName() {
        AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        send(HANDLER_SET_TOURNAMENT_ALARM, new DialogMessage("cup", "60"));
        send(HANDLER_SET_TOURNAMENT_ALARM, new DialogMessage("league", "120"));
        send(HANDLER_SET_TOURNAMENT_ALARM, new DialogMessage("league", "30"));
        // Three sets but only two names: the second league alarm replaces the first, leaving two
        // alarms.
        assertEquals(2, shadowOf(alarmManager).getScheduledAlarms().size());

        // Cancel doesn't parse seconds, so an empty string is accepted, and only cup is removed.
        send(HANDLER_CANCEL_TOURNAMENT_ALARM, new DialogMessage("cup", ""));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        long triggerAt = shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs();
        // now is read before sending and currentTimeMillis after, which bounds league's 30 s
        // trigger time.
        assertTrue(triggerAt >= now + 30000 && triggerAt <= System.currentTimeMillis() + 30000);
        // When the alarm fires, it starts this same activity class.
        Intent intent = shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Cocos2dxActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void opensLinksInBrowser() {
        send(HANDLER_GOTO_URL_BY_STR, "http://localhost/forum");
        assertEquals("http://localhost/forum", started().getDataString());
        send(HANDLER_GOTO_GOOGLE_PLAY_STORE, "org.cocos2dx.game");
        assertEquals("market://details?id=org.cocos2dx.game", started().getDataString());
        send(HANDLER_GOOGLE_COMPLAIN, null);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/account/orderhistory", intent.getDataString());
    }

    @Test
    public void purchasesAreNotPaid() {
        send(HANDLER_GOOGLE_BUY_COMMODITY, new DialogMessage("gems_100", "payload"));
        send(HANDLER_INFOBIP_BUY, new DialogMessage("coins_50", "sms"));
        // The handler passes only the second field to OnFortumoBuy, so chips_10 is logged and
        // "ignored" is not.
        send(HANDLER_FORTUMO_BUY, new DialogMessage("ignored", "chips_10"));
        assertEquals(List.of("Google Play: not bought: gems_100", "Infobip: not bought: coins_50",
                "Fortumo: not bought: chips_10"), logs("Cocos2dxActivity"));
    }

    @Test
    public void facebookLoginFails() {
        send(HANDLER_LOGIN_AS_FACEBOOK, null);
        assertEquals(List.of("Facebook login failed"), logs("Cocos2dxActivity"));
    }

    @Test
    public void sendsStatistical() {
        send(HANDLER_STATISTICAL, new DialogMessage("level_up", "7"));
        // Statistics logs each event as event = value.
        assertEquals(List.of("level_up = 7"), logs("Statistics"));
    }
}
