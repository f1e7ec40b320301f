/*
 * Static helpers that read device details a caller put into the launching Intent's extras. They
 * map a model string to a cloud service name and to a short robot type, and turn that type plus
 * codes from the device into a charging image, error text or status text. The robot type returned
 * by getRobotType is what getRechargeImageSrc and getErrorText switch on. renameDevice forwards a
 * name change to the AC binding manager and reports back through a ReNameListener. No state is
 * kept between calls.
 */
package com.obroto.iliferobot.able;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.BuildConfig;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.app.MyApplication;
import com.obroto.iliferobot.listener.ReNameListener;
import com.obroto.iliferobot.utils.MyLogger;
import com.obroto.iliferobot.utils.Utils;

public class DeviceUtils {

        /**
         * Log tag used by getRobotType.
         */
        public static final String ROBOT_TYPE="ROBOT_TYPE";

    /**
     * Short robot type codes returned by getRobotType and matched in getRechargeImageSrc and
     * getErrorText.
     */
    public static final String A9s="A9s";
    public static final String A9="A9";
    public static final String V85="V85";
    public static final String V5x="V5x";
    public static final String V3x = "V3x";

    public static final String X800="X800";
    public static final String X900="X900";
    public static final String X787="X787";
    public static final String X785="X785";
    public static final String X910="X910";
    public static final String A8s="A8s";
    public static final String A7="A7";
    /**
     * Returns null when the activity has no intent, the intent has no extras, or the devName key
     * is absent.
     */
    public static String getDevName(Activity activity){
        Intent intent=activity.getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
               return bundle.getString("devName");
            }
        }
        return null;
    }
    public static String getSubdomain(Activity activity){
        Intent intent=activity.getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                return bundle.getString("subdomain");
            }
        }
        return null;
    }
    /**
     * Bundle.getLong yields 0 for a missing key, so a return of 0 cannot tell a missing id from a
     * stored 0; getOwner has the same limit.
     */
    public static long getDeviceId(Activity activity){
        Intent intent=activity.getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                return bundle.getLong("deviceId");
            }
        }
        return 0;
    }
    public static long getOwner(Activity activity){
        Intent intent=activity.getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                return bundle.getLong("owner");
            }
        }
        return 0;
    }
    /**
     * Returns false both when no extras exist and when the flag was passed as false.
     */
    public static boolean getCanChange(Activity activity){
        Intent intent=activity.getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                return bundle.getBoolean("canChange");
            }
        }
        return false;
    }
    /**
     * Returns null under the same conditions as getDevName.
     */
    public static String getPhysicalDeviceId(Activity activity){
        Intent intent=activity.getIntent();
        if(intent!=null){
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                return bundle.getString("physicalDeviceId");
            }
        }
        return null;
    }
    /**
     * Any unlisted model keeps the ILife-X430-US fallback. For example "ilifex320" gives
     * ILife-X320-US, while "zhiyitest" or "foo" keep the fallback. A null model throws
     * NullPointerException, as a switch on a String does.
     */
    public static String getServiceName(String model){
        String s="ILife-X430-US";
        switch (model){
            case "ilifex780":
                s="ILife-X780-US";
                break;
            case "ilifex320":
                s="ILife-X320-US";
                break;
            case "ilifex782":
                s="ILife-X782-US";
                break;
            case "ilifex785":
                s="ILife-X785-US";
                break;
            case "ilifex786":
                s="ILife-X786-US";
                break;
            case "ilifex800":
                s="ILife-X800-US";
                break;
            case "ilifex900":
                s="ILife-X900-US";
                break;
            case "ilifex787":
                s="ILife-X787-US";
                break;
            case "zacoa9s":
                s="ZACO-A9s";
                break;
            // The model string is zacoa8, but the service name carries the A8s suffix.
            case "zacoa8":
                s="ZACO-A8s";
                break;
            case "zacov85":
                s="ZACO-V85";
                break;
            case "zacox910":
                s="ZACO-X910";
                break;
            case "zacov5x":
                s="ZACO-V5x";
                break;
            // Matched only to keep the fallback value; it changes nothing.
            case "zhiyitest":

                break;
        }
        return s;
    }

    /**
     * Any status other than 0 counts as online, negative values included.
     */
    public static boolean isOnline(ACUserDevice acUserDevice){
        return acUserDevice.getStatus()!=0;
    }

    public static void renameDevice(long deviceId,String deviceName,String subdomain,final ReNameListener listener){
        // An empty or null name returns at once without calling the listener, so a caller waiting
        // on onSuccess or onError gets neither.
        if(TextUtils.isEmpty(deviceName)){
            return ;
        }
        // The listener is only used inside these callbacks, so a null listener fails when the
        // result arrives rather than here.
        AC.bindMgr().changeName(subdomain,deviceId, deviceName, new VoidCallback() {
            @Override
            public void success() {
                listener.onSuccess();
            }

            @Override
            public void error(ACException e) {
                listener.onError(e);
            }
        });
    }
    /**
     * Starts from the X800 image, which every unmatched type keeps, including the empty string
     * that getRobotType returns for unknown models. A null robotType throws NullPointerException
     * at the switch.
     */
    public static int getRechargeImageSrc(String robotType, boolean physicalWall) {
        int resImageId=R.drawable.rechage_device_x800;
        switch (robotType) {
            // These three types share one image pair, and only here does physicalWall matter: X800
            // with physicalWall true gives rechage_device_x800w, with false it keeps
            // rechage_device_x800.
            case DeviceUtils.X800:
            case DeviceUtils.A9:
            case DeviceUtils.A9s:
                if (physicalWall)
                    resImageId=R.drawable.rechage_device_x800w;
                break;
            case DeviceUtils.X900:
                resImageId=R.drawable.rechage_device_x900;
                break;
            case DeviceUtils.X910:
                resImageId=R.drawable.rechage_device_x910;
                break;

            case DeviceUtils.X785:
                resImageId=R.drawable.rechage_device_x785;
                break;
            case DeviceUtils.X787:
            // A7 falls through to share the X787 image.
            case DeviceUtils.A7:
                resImageId=R.drawable.rechage_device_x787;
                break;

            case DeviceUtils.A8s:
                resImageId=R.drawable.rechage_device_a8s;
                break;
            case DeviceUtils.V85:
                resImageId=R.drawable.rechage_device_v85;
                break;
            case V5x:
                resImageId=R.drawable.rechage_device_v5x;
                break;
            case V3x:
                resImageId=R.drawable.rechage_device_v3x;
                break;
        }
        return resImageId;
    }

    /**
     * Switches on the build's BRAND first, so a model is mapped only within its own brand. With
     * BRAND "ILIFE" as set in BuildConfig, "zacoa9s" returns the empty string.
     */
    public static String getRobotType(String model) {
        // Stays empty for models that are not listed, such as ilifex780 and ilifex782, even though
        // getServiceName maps them.
        String robotType="";
        switch (BuildConfig.BRAND){
            case "ILIFE":
                switch (model){
                    case "ilifex320":
                        robotType=V3x;
                        break;
                    case "ilifex787":
                        robotType=X787;
                        break;
                    // ilifex800 maps to A9, not X800, so the A9-specific texts in getErrorText
                    // apply to it.
                    case "ilifex800":
                        robotType=A9;
                        break;
                    case "ilifex900":
                        robotType=X900;
                        break;
                    case "ilifex786":
                        robotType=A7;
                        break;
                    case "ilifex785":
                        robotType=X785;
                        break;
                }
                break;
            case "ZACO":
                switch (model){
                    case "zacoa9s":
                        robotType=A9s;
                        break;
                    case "zacoa8":
                        robotType=A8s;
                        break;
                    case "zacox910":
                        robotType=X910;
                        break;
                    case "zacov85":
                        robotType=V85;
                        break;
                    case "zacov5x":
                        robotType=V5x;
                        break;
                }
                break;
        }
        MyLogger.i(ROBOT_TYPE,"-------"+robotType+"------------");
        return robotType;
    }

    /**
     * Maps a device error code to the text shown in the app.
     */
    public static String getErrorText(Context context,int msgCode,String robotType){
        // robotType is read only for codes 33, 81 and 82, where an A9 type swaps in an _a9 string.
        // A null robotType therefore throws only on those codes.
        String msg;
        switch(msgCode){
            case 0:
                msg = context.getString(R.string.adapter_error_no_error);
                break;
            case 1:
                msg = context.getString(R.string.adapter_error_bxg);
                break;
            case 17:
                msg = context.getString(R.string.adapter_error_obs);
                break;
            case 18:
                msg = context.getString(R.string.adapter_error_yq);
                break;
            case 33:
                msg = context.getString(R.string.adapter_error_td);
                // For msgCode 33 with robotType "A9" the result is adapter_error_td_a9; with
                // "X900" it stays adapter_error_td.
                if(robotType.equals(DeviceUtils.A9))
                    msg = context.getString(R.string.adapter_error_td_a9);
                break;
            case 34:
                msg = context.getString(R.string.dev_error_xuankong);
                break;
            case 49:
                msg = context.getString(R.string.adapter_error_wxl);
                break;
            case 65:
                msg = context.getString(R.string.adapter_error_zbs);
                break;
            case 66:
                msg = context.getString(R.string.adapter_error_ybs);
                break;
            case 67:
                msg = context.getString(R.string.adapter_error_bs);
                break;
            case 81:
                msg = context.getString(R.string.adapter_error_zbl);
                if(robotType.equals(DeviceUtils.A9))
                    msg = context.getString(R.string.adapter_error_zbl_a9);
                break;
            case 82:
                msg = context.getString(R.string.adapter_error_ybl);
                if(robotType.equals(DeviceUtils.A9))
                    msg = context.getString(R.string.adapter_error_ybl_a9);
                break;
            // Code 97 uses the _a9 string whatever robotType is passed.
            case 97:
                msg = context.getString(R.string.adapter_error_gs_a9);
                break;
            case 113:
                msg = context.getString(R.string.adapter_error_fs);
                break;
            case 129:
                msg = context.getString(R.string.adapter_error_sb);
                break;
            case 130:
                msg = context.getString(R.string.adapter_error_qb);
                break;
            case 145:
                msg = context.getString(R.string.adapter_error_ljx);
                break;
            case 146:
                msg = context.getString(R.string.adapter_error_sx);
                break;
            case 147:
                msg = context.getString(R.string.adapter_error_lw);
                break;
            case 161:
                msg = context.getString(R.string.adapter_error_dc);
                break;
            case 177:
                msg = context.getString(R.string.adapter_error_tly);
                break;
            case 193:
                msg = context.getString(R.string.adapter_error_ld);
                break;
            case 194:
                msg = context.getString(R.string.adapter_error_sxt);
                break;
            case 209:
                msg = context.getString(R.string.adapter_error_xj);
                break;
            case 225:
                msg = context.getString(R.string.adapter_error_gx);
                break;
            // Code 241 and every unlisted code, such as 2 or -1, share adapter_error_qt.
            case 241:
                msg = context.getString(R.string.adapter_error_qt);
                break;
            default:
                msg = context.getString(R.string.adapter_error_qt);
                break;
        }
        return msg;
    }

    /**
     * A nonzero errorCode takes priority over any runStatus, so runStatus 9 with errorCode 5 gives
     * map_aty_exception.
     */
    public static String getStatusStr(Context context, int runStatus, int errorCode) {
        if(errorCode!=0)
            return context.getString(R.string.map_aty_exception);

        // Checks run in order from 0 upward, and each status returns as soon as it matches.
        if(runStatus==0)
            return context.getString(R.string.device_adapter_device_offline);

        if(runStatus==1)
            return context.getString(R.string.map_aty_sleep);

        if(runStatus==2)
            return context.getString(R.string.map_aty_standby_mode);

        if(runStatus==3)
            return context.getString(R.string.map_aty_random);

        if(runStatus==4)
            return context.getString(R.string.map_aty_along);

        if(runStatus==5)
            return context.getString(R.string.map_aty_point);

        if(runStatus==6)
            return context.getString(R.string.map_aty_plan_mode);

        if(runStatus==7)
            return context.getString(R.string.map_aty_edit_mode);

        if(runStatus==8){
            return context.getString(R.string.map_aty_recharge);

        }
        // Statuses 9 and 11 both return map_aty_charge.
        if(runStatus==9){
            return context.getString(R.string.map_aty_charge);
        }

        if(runStatus==10)
            return context.getString(R.string.map_aty_remote);
        if(runStatus==11)
            return context.getString(R.string.map_aty_charge);
        if(runStatus==12)
            return context.getString(R.string.map_aty_pause);
        if(runStatus==13)
            return context.getString(R.string.map_aty_temp_keypoint);
      // Any runStatus outside 0 to 13, negatives included, gives the empty string.
      return "";
    }

    /**
     * Chooses the device name array by brand through Utils.isIlife and reads resources from
     * MyApplication.getInstance, so the application instance must exist before this runs.
     */
    public static String[] getSupportDevices() {
        if(Utils.isIlife()){
           return MyApplication.getInstance().getResources().getStringArray(R.array.device_name_ilife_us);
        }else{
           return MyApplication.getInstance().getResources().getStringArray(R.array.device_name_zaco);
        }

    }



}
