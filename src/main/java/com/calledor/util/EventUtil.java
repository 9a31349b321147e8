/*
 * Static helpers shared by the screens and web bridges: modal dialogs, inserting a contact,
 * checking the location mode, starting a TMap route from a packed "name/lat/lng" string, escaping
 * text for a JavaScript single-quoted string, and reading the network operator name. Each
 * dialogSimple overload substitutes closeDialog for a null listener and makes the dialog
 * non-cancelable, so it closes only through one of its buttons.
 */
package com.calledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.calledor.ok114.R;
import com.skt.Tmap.TMapTapi;

import org.json.JSONObject;

import java.util.ArrayList;

public class EventUtil {

    /**
     * Default button action that just cancels the dialog; it stands in wherever a caller passes a
     * null listener.
     */
    public static DialogInterface.OnClickListener closeDialog = new DialogInterface.OnClickListener() {
        /**
         * This method will be invoked when a button in the dialog is clicked.
         *
         * @param dialog The dialog that received the click.
         * @param which The button that was clicked (e.g. {@link DialogInterface#BUTTON1}) or the position of
         *            the item clicked.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };

    /**
     * Resource-id overload. Here the button count follows yesListener, not a count argument: with
     * null, only the positive button is added and it closes the dialog; with a listener, a
     * negative button using cancelText and noListener is added as well. The title is set on the
     * created dialog before it is shown.
     */
    public static void dialogSimple(Context context, int title, int message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, int okText, int cancelText) {
        if (noListener == null)
            noListener = closeDialog;
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage(message).setCancelable(false);
        if (yesListener == null) {
            yesListener = closeDialog;
        } else mBuilder.setNegativeButton(cancelText, noListener);
        mBuilder.setPositiveButton(okText, yesListener);
        AlertDialog mDialog = mBuilder.create();
        mDialog.setTitle(title);
        mDialog.show();
    }

    /**
     * String-title overload. The positive button is always added and the negative one only when
     * btnCount > 1, so with btnCount 1, cancelText is never read and may be 0.
     */
    public static void dialogSimple(Context context, String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, String okText, int cancelText, int btnCount) {
        if (noListener == null)
            noListener = closeDialog;
        if (yesListener == null) {
            yesListener = closeDialog;
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage(message).setCancelable(false);
        mBuilder.setPositiveButton(okText, yesListener);
        if(btnCount > 1){
            mBuilder.setNegativeButton(cancelText, noListener);
        }
        AlertDialog mDialog = mBuilder.create();
        mDialog.setTitle(title);
        mDialog.show();
    }

    /**
     * Untitled overload with the same button rule; because no title has to be set, the built
     * dialog is shown directly.
     */
    public static void dialogSimple(Context context, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, int okText, int cancelText, int btnCount) {
        if (noListener == null)
            noListener = closeDialog;
        if (yesListener == null) {
            yesListener = closeDialog;
        }
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setMessage(message).setCancelable(false);
        mBuilder.setPositiveButton(okText, yesListener);
        if(btnCount > 1){
            mBuilder.setNegativeButton(cancelText, noListener);
        }
        mBuilder.create().show();
    }

    /**
     * Inserts one contact as three operations applied in a single batch: a raw contact with null
     * account type and name, then a display-name row and a home-type phone row.
     */
    public static void addPhoneNumber(Context mContext,String name, String contactNumber) {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<>();
        // This is index 0 of the batch. withValueBackReference on the two later rows substitutes
        // the id produced by this first insert, so the raw-contact insert must stay first in the
        // list.
        int rawContactInsertIndex = operationList.size();
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber).withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME).build());
        // If the batch fails, the exception is only printed; the success toast appears only after
        // applyBatch returns.
        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operationList);
            Toast.makeText(mContext, R.string.success_add_phone_number, Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when LOCATION_MODE is one of the three enabled modes. LOCATION_MODE_OFF, or a setting
     * that cannot be read, gives false.
     */
    public static boolean chkGpsService(Context context) {
        int gpsState = 0;
        try {
            gpsState = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return (gpsState==Settings.Secure.LOCATION_MODE_HIGH_ACCURACY
                || gpsState== Settings.Secure.LOCATION_MODE_BATTERY_SAVING
                ||gpsState==Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
    }

    /**
     * Expects "name/lat/lng"; for example, "Shop/37.5/127.0" routes to "Shop" at latitude 37.5,
     * longitude 127.0. Fewer than three parts throws ArrayIndexOutOfBoundsException, and a
     * non-numeric coordinate throws NumberFormatException.
     */
    public static void tmapSearch(Activity mActivity,String name) {
        String [] parseName = name.split("/");
        String Name = parseName[0];
        String lat = parseName[1];
        String lng = parseName[2];

        TMapTapi tMapTapi = new TMapTapi(mActivity);
        // The authentication key is set on the TMapTapi instance before invokeRoute is called.
        tMapTapi.setSKTMapAuthentication (mActivity.getString(R.string.tmap_api_key));
        tMapTapi.invokeRoute(Name, Float.parseFloat(lat), Float.parseFloat(lng));
    }

    // 웹으로 넘기는 값을 javascript 의 '...' 문자열 안에 그대로 넣을 수 있게 바꾼다
    public static String escapeJs(String value) {
        // quote wraps the text in double quotes and escapes backslashes, double quotes and control
        // characters. The substring strips those outer quotes, and single quotes are then
        // backslash-escaped. For example, it's "a" becomes it\'s \"a\".
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1).replace("'", "\\'");
    }

    /**
     * Returns whatever TelephonyManager reports as the network operator name.
     */
    public static String getOperatorName(Activity mActivity) {
        TelephonyManager mTelephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyManager.getNetworkOperatorName();
    }
}
