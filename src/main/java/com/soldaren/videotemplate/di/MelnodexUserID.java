/*
 * Produces one identifier string for the app user and caches it in the static ANDROID_ID.
 * generateUserID first tries the system settings ANDROID_ID when privacy consent is given, then
 * loadOrCreateUserId, and as a last resort a fixed "invalid_android_id" text. resetUserID clears
 * the cache and runs the same chain again.
 */
package com.soldaren.videotemplate.di;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.videotemplate.cache.DirManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.UUID;

public class MelnodexUserID
{
    private static final String ID_FILE_NAME = "melnodex.id";
    /**
     * Public cache: once it holds a non-empty value, generateUserID returns it without asking the
     * system or touching the file.
     */
    public static String ANDROID_ID;

    /**
     * Order is the telephony device ID (needs phone-state permission and privacy consent), then
     * the content of melnodex.id, then a new random UUID written to that file. An existing empty
     * file gives "" rather than null, so no UUID is written.
     */
    private static String loadOrCreateUserId()
    {
        // get DEVICE_ID by TelephonyManager
        if(ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                BaseApplication.getBaseApplication().isAgreePrivacy())
        {
            TelephonyManager tm = (TelephonyManager) BaseApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String strDeviceId = tm.getDeviceId();
            if(!StringUtils.isEmpty(strDeviceId))
            {
                return strDeviceId;
            }
        }

        // Storage home dir and file name are concatenated directly, with no separator added.
        File idFile = new File(DirManager.getInstance().getStorageHomeDir() + ID_FILE_NAME);

        byte[] bytes = new byte[1024];
        String strUUID = null;
        // load UUID from file
        if( idFile.exists() ){
            FileInputStream is = null;
            StringBuilder builder = new StringBuilder();
            try{
                is = new FileInputStream( idFile );
                int byteRead = 0;
                // Reads in 1024-byte chunks, decoding each chunk separately with the platform
                // default charset.
                while( (byteRead=is.read( bytes )) > 0 ){
                    builder.append(new String(bytes, 0, byteRead));
                }
                strUUID = builder.toString();
            }catch( Exception e ){
            }finally{
                if( is!=null ){
                    try {
                        is.close();
                    } catch (IOException ignored) {

                    }
                }
            }
        }else{
            try {
                // A failed create is ignored; writeToFile still attempts the write below.
                idFile.createNewFile();
            } catch (IOException ignored) {
            }
        }

        if( StringUtils.isEmpty(strUUID) ){
            // create new uuid and save to file
            strUUID = UUID.randomUUID().toString();
            // The write result is not checked, so the UUID is returned even when it was not saved,
            // and the next run may produce a different one.
            writeToFile(idFile, strUUID);
        }

        return strUUID;
    }

    public static String generateUserID(){
        if (StringUtils.isEmpty(ANDROID_ID)){
            try {
                if (BaseApplication.getBaseApplication().isAgreePrivacy()) {
                    // Exceptions from the settings lookup are swallowed, leaving ANDROID_ID empty
                    // so the file-based fallback runs.
                    ANDROID_ID =Settings.System.getString(BaseApplication.getContext().getContentResolver(),Settings.System.ANDROID_ID);
                }
            }catch (Exception e){
            }
        }

        if (StringUtils.isEmpty(ANDROID_ID)){
            ANDROID_ID = loadOrCreateUserId();
        }

        if (StringUtils.isEmpty(ANDROID_ID)){
            ANDROID_ID = "invalid_android_id";
        }
        return ANDROID_ID;
    }

    /**
     * Recomputes from scratch, but a UUID already stored in melnodex.id comes back unchanged.
     */
    public static void resetUserID(){
        ANDROID_ID = null;
        generateUserID();
    }

    /**
     * FileOutputStream without append truncates, so any previous content is replaced; returns true
     * once write completes, even if close then fails.
     */
    private static boolean writeToFile(File file, String str){
        OutputStreamWriter writer = null;
        boolean bResult = false;
        try{
            writer = new OutputStreamWriter(new FileOutputStream(file));
            writer.write(str);

            bResult = true;

        }catch(IOException e){
            DDLog.printStackTrace(e);
        }finally{
            if ( writer != null ){
                try {
                    writer.close();
                } catch (IOException ignored) {

                }
            }
        }

        return bResult;
    }
}
