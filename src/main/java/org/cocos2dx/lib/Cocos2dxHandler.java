/*
 * Receives Message objects on the looper of the thread that built it and routes each one by its
 * what code, either to a method on a weakly held Cocos2dxActivity or to a dialog it builds itself.
 * Depending on the code, the caller puts a DialogMessage, an EditBoxMessage or a plain String in
 * msg.obj, and each case casts obj to the type it expects. The constructor publishes the newest
 * instance through the static handler field so other code can post to it. Manifest meta-data can
 * also be read here by key, with an optional default.
 */
package org.cocos2dx.lib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Any what code without a matching case in handleMessage falls to default and is dropped silently.
 */
public class Cocos2dxHandler extends Handler {
    // ===========================================================
    // Constants
    // ===========================================================

    private ProgressDialog mProgress = null;
    
    // shows a simple dialog on the UI thread.
    public static final int HANDLER_SHOW_DIALOG = 1;

    // shows UI contains an edit box on the UI thread.
    public static final int HANDLER_SHOW_EDITBOX_DIALOG = 2;
    
    /**
     * Carries no payload; only the code itself is read.
     */
    public static final int HANDLER_PICK_PIC = 3;

    //pay for tools
    public static final int HANDLER_ALIPAY = 5;
    //send email
    public static final int HANDLER_SEND_MAIL = 6;
    //auto download
    public static final int HANDLER_DOWNLOAD_APK = 7;
    /**
     * Like HANDLER_DOWNLOAD_APK, this expects the URL as a String in msg.obj.
     */
    public static final int HANDLER_UPDATE_GAME_APK = 8;

    /**
     * The three codes from here have no case in handleMessage, so messages sent with them reach
     * default.
     */
    public static final int HANDLER_MMBILLING_INIT = 9;
    public static final int HANDLER_MMBILLING_ON_BUY_COMMODITY_CHIPS = 10;
    public static final int HANDLER_MMBILLING_ON_PURCHASE_SUCCEEDED = 11;

    public static final int HANDLER_WEIPAI_ON_BUY_COMMODITY_CHIPS = 12;
    
    public static final int HANDLER_OPEN_URL_BY_BROWSERVIEW = 13;
    //google play
    public static final int HANDLER_GOOGLE_QUERY_COMMODITY_LIST = 14;
    /**
     * Expects a DialogMessage whose titile and message are passed, in that order, to
     * launchPurchaseFlow.
     */
    public static final int HANDLER_GOOGLE_BUY_COMMODITY = 15;
    //login as facebook
    public static final int HANDLER_LOGIN_AS_FACEBOOK = 16;
    //statistical
    public static final int HANDLER_STATISTICAL   = 17;
    //fortumo
    public static final int HANDLER_FORTUMO_BUY = 18;
    //infobip
    public static final int HANDLER_INFOBIP_BUY = 19;
    /**
     * Carries no payload.
     */
    public static final int HANDLER_GOOGLE_COMPLAIN = 20;
    //phone vibrator
    public static final int HANDLER_SET_VIBRATOR = 48;
    //tournament alarm
    public static final int HANDLER_SET_TOURNAMENT_ALARM = 49;
    /**
     * Expects a DialogMessage, but only its titile is read; the message sent on is always an empty
     * string.
     */
    public static final int HANDLER_CANCEL_TOURNAMENT_ALARM = 50;
    //external links
    public static final int HANDLER_GOTO_URL_BY_STR = 51;
    /**
     * Expects the target as a String in msg.obj.
     */
    public static final int HANDLER_GOTO_GOOGLE_PLAY_STORE = 52;

    public Map<String, String> devPrivate = null;
    
    // message objects for HANDLER_SHOW_DIALOG.
    public static class DialogMessage {
    	/**
    	 * Several codes use this class as a generic pair of strings, not only dialogs; the field
    	 * keeps the spelling titile.
    	 */
    	public DialogMessage(String title, String message) {
    		this.titile  = title;
    		this.message = message;
    	}
       public String titile;
       public String message;
    }

    // message objects for HANDLER_SHOW_EDITBOX_DIALOG.
    public static class EditBoxMessage {
    	/**
    	 * The values are passed unchanged to Cocos2dxEditBoxDialog by showEditBoxDialog.
    	 */
    	public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) {
    		this.content     = content;
    		this.title       = title;
    		this.inputMode   = inputMode;
    		this.inputFlag   = inputFlag;
    		this.returnType  = returnType;
    		this.maxLength   = maxLength;
    	}
        public String content;
        public String title;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private WeakReference<Cocos2dxActivity> mActivity;
    /**
     * Each construction overwrites this, so it refers to the most recent instance, and it holds
     * that instance strongly, unlike mActivity.
     */
    public static Handler handler;

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxHandler(Cocos2dxActivity activity) {
    	handler = this;
        // A weak reference lets the activity be collected while messages are still queued; every
        // case uses get() directly.
        this.mActivity = new WeakReference<Cocos2dxActivity>(activity);
    }

    /**
     * Delegates to the one-argument lookup, which throws a RuntimeException when the key is
     * absent, so that exception also leaves this method.
     */
    private String getMetaDataValue(String name, String def) {
        String value = getMetaDataValue(name);
        return (value == null) ? def : value;
    }

    /**
     * Reads this package's own ApplicationInfo with GET_META_DATA; a meta-data entry may hold a
     * non-String value, so toString turns, for example, an Integer 5 into "5".
     */
    private String getMetaDataValue(String name) {
        Object value = null;
        PackageManager packageManager = mActivity.get().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(mActivity.get().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException is wrapped so that callers need no throws clause.
            throw new RuntimeException("Could not read the name in the manifest file.", e);
        }
        // Reached both when the key is missing and when the manifest has no meta-data block at
        // all.
        if (value == null) {
            throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
        }

        return value.toString();
    }

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case HANDLER_SHOW_DIALOG:
            this.showDialog(msg);
            break;

        case HANDLER_SHOW_EDITBOX_DIALOG:
            this.showEditBoxDialog(msg);
            break;
            
        case HANDLER_PICK_PIC:
           // The switch body is one block, so theActivity declared here stays visible in later
           // cases, which assign it instead of declaring it again.
           Cocos2dxActivity theActivity = mActivity.get();
           theActivity.doPickPhotoAction();
           break;
         case HANDLER_SEND_MAIL:
           theActivity = mActivity.get();
           theActivity.startSendEmailIntent();
           break;
         case HANDLER_DOWNLOAD_APK:
           theActivity = mActivity.get();
           // A payload of any other type throws ClassCastException on this handler's thread.
           String strUrl = (String)msg.obj;
           theActivity.DownLoadGameFile(strUrl);
           break;
         case HANDLER_UPDATE_GAME_APK:
           theActivity = mActivity.get();
           strUrl = (String)msg.obj;
           theActivity.UpdateGameFile(strUrl);
           break;
         case HANDLER_OPEN_URL_BY_BROWSERVIEW: 
             theActivity = mActivity.get();
             String strLocalUrl = (String)msg.obj;
             theActivity.OpenUrlByBrowserView(strLocalUrl);             
        	 break;    
         case HANDLER_SET_VIBRATOR: 
             theActivity = mActivity.get();
             String strValue = (String)msg.obj;
             theActivity.OnSetPhoneVibrator(strValue);
        	 break;  
         case HANDLER_GOOGLE_BUY_COMMODITY:
        	 DialogMessage dialogMessage = (DialogMessage)msg.obj;
        	 theActivity = mActivity.get();
             theActivity.launchPurchaseFlow( dialogMessage.titile, dialogMessage.message);
        	 break;
         case HANDLER_LOGIN_AS_FACEBOOK:
        	 theActivity = mActivity.get();
             theActivity.LoginAsFacebook();
             break;
         case HANDLER_STATISTICAL:
        	 // Reuses the dialogMessage variable declared in the HANDLER_GOOGLE_BUY_COMMODITY
        	 // case.
        	 dialogMessage = (DialogMessage)msg.obj;
        	 theActivity = mActivity.get();
        	 // This is the only case that catches exceptions; a failure is printed and message
        	 // handling goes on.
        	 try {
				theActivity.SendStatistical( dialogMessage.titile, dialogMessage.message);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	 break;   
         case HANDLER_SET_TOURNAMENT_ALARM:
        	 dialogMessage = (DialogMessage)msg.obj;
        	 theActivity = mActivity.get();
        	 // true selects setting the alarm; both strings of the DialogMessage are passed
        	 // through.
        	 theActivity.OnTournamentAlarm( true, dialogMessage.titile, dialogMessage.message);
        	 break;
         case HANDLER_CANCEL_TOURNAMENT_ALARM:
        	 dialogMessage = (DialogMessage)msg.obj;
        	 theActivity = mActivity.get();
        	 // false selects cancelling, with an empty string in place of the message.
        	 theActivity.OnTournamentAlarm( false, dialogMessage.titile, "");
        	 break;
         case HANDLER_INFOBIP_BUY:
        	 dialogMessage = (DialogMessage)msg.obj;
        	 theActivity = mActivity.get();
             theActivity.OnInfobipBuy( dialogMessage.titile, dialogMessage.message);
        	 break;
         case HANDLER_FORTUMO_BUY:
        	 dialogMessage = (DialogMessage)msg.obj;
        	 theActivity = mActivity.get();
             // Only the message field is passed; titile is ignored for this code.
             theActivity.OnFortumoBuy( dialogMessage.message);
             break;
         case HANDLER_GOTO_URL_BY_STR:
        	 theActivity = mActivity.get();
             strValue = (String)msg.obj;
             theActivity.GotoThirdPartyUrl(strValue);
        	 break;
         case HANDLER_GOTO_GOOGLE_PLAY_STORE:
        	 theActivity = mActivity.get();
             strValue = (String)msg.obj;
             theActivity.GotoGooglePlayStore(strValue);
        	 break;
         case HANDLER_GOOGLE_COMPLAIN:
        	 theActivity = mActivity.get();
        	 theActivity.OnComplainGoogle();
        	 break;
        default:
            break;
        }
    }
    
    /**
     * Any exception from dismiss is printed and not thrown; in that case mProgress is not set to
     * null, because that assignment comes after dismiss.
     */
    void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public void dismissProgressDialog() {
        // Public entry point; it only delegates to the package-private closeProgress.
        closeProgress();
    }

    String getSignType() {
        // Returns a fixed key="value" fragment with the quotes included, giving the text
        // sign_type="RSA".
        return "sign_type=\"RSA\"";
    }

    /**
     * Same form as getSignType, giving the text charset="utf-8".
     */
    String getCharset() {
        return "charset=\"utf-8\"";
    }

    // handler message.
    private void showDialog(Message msg) {
    	// The activity serves as the Context for the builder, so the dialog is tied to that
    	// window.
    	Cocos2dxActivity theActivity = mActivity.get();
    	DialogMessage dialogMessage = (DialogMessage)msg.obj;
    	new AlertDialog.Builder(theActivity)
                .setTitle(dialogMessage.titile).setMessage(dialogMessage.message)
                .setPositiveButton("Ok", 
                		new DialogInterface.OnClickListener() {
                	// The listener is empty because a positive button already closes the
                	// AlertDialog on its own.
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		
                	}
                }).create().show();
    }

    // handler message.
    private void showEditBoxDialog(Message msg) {
    	EditBoxMessage editBoxMessage = (EditBoxMessage)msg.obj;
        // Builds the edit box dialog from all six EditBoxMessage values and shows it at once.
        new Cocos2dxEditBoxDialog(mActivity.get(), editBoxMessage.title, editBoxMessage.content,
        		editBoxMessage.inputMode, editBoxMessage.inputFlag, editBoxMessage.returnType,
        		editBoxMessage.maxLength).show();
    }
}
