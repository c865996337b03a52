/*
 * Checks runtime permissions, asking the activity for any that are missing on API levels above 22;
 * older devices are treated as already granted.
 */
package com.norbelix.android.classes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionManager {

    public static boolean canMakeSmores(){
        return(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * True means the caller may go on now. False means a request was started, and the answer
     * arrives later through the activity's permission result callback with requestCode.
     */
    public static boolean checkPermission(Activity act,String permission,Context ctx,int requestCode){
        boolean ret=true;
        if(canMakeSmores()&&!hasPermission(permission,ctx)){
            ret=false;
            askForPermission(permission,act,requestCode);
        }
        return ret;
    }

    public static void askForPermission(String permission,Activity ctx,int requestCode){
        ActivityCompat.requestPermissions(ctx,new String[]{permission},requestCode);
    }

    public static boolean hasPermission(String permission,Context ctx){
        // Any result other than PERMISSION_DENIED counts as granted.
        return (ContextCompat.checkSelfPermission(ctx,permission)!=PackageManager.PERMISSION_DENIED);
    }
}
