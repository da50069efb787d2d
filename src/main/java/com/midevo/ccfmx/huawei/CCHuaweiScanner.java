/*
 * Starts the HMS Scan Kit scanning screen and turns the result delivered to the activity into a
 * barcode string, with optional toast, sound and vibration. StartScan prepares the beep player and
 * launches the scan. The hosting activity must pass its onActivityResult arguments to
 * ParseScanResult, which checks the request code and gives feedback only when a value was read.
 * The sound file name is read only when the player is first created, so setScanSucceededFile must
 * come before the first StartScan.
 */
package com.midevo.ccfmx.huawei;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.Toast;

import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;

public class CCHuaweiScanner {
    private Activity activity;
    private RemoteView remoteView;
    /**
     * Passed to startScan and checked in ParseScanResult, so results from other requests give an
     * empty string.
     */
    private static final int REQUEST_CODE_SCAN_ONE = 9000;
    private MediaPlayer mediaPlayer;


    //提示音量
    private float BEEP_VOLUME = 1.0f;

     private boolean toastResult=true;
     private boolean vibrate=true;
     private int vibrateDuration=200;
     private boolean playVoice=true;
     /**
      * Name of a file among the app assets, played after a successful scan.
      */
     private String scanSucceededFile="scan_succeeded.mp3";

    /**
     * 构造函数
     * @param activity 窗体实例
     */
    public CCHuaweiScanner(Activity activity){
        this.activity=activity;
    }

    /**
     * 设置扫码是否显示 Toast
     */
    public void setToastResult(boolean value){
        toastResult=value;
    }

    /**
     * 设置扫码成功后，是否震动
     */
    public void setVibrate(boolean value){
        vibrate=value;
    }

    /**
     * 设置震动持续时间
     * @param value  毫秒
     */
    public void setVibrateDuartion(int value){
        vibrateDuration=value;
    }

    /**
     * 设置扫码成功后，是否使用提示音
     */
    public void setPlayVoice(boolean value){
        playVoice=value;
    }

    /**
     * 设置扫码成功后的提示音文件名称
     */
    public void setScanSucceededFile(String value){
        // Has no effect once the player has been created by an earlier StartScan.
        scanSucceededFile=value;
    }


    /**
     * 开始扫码操作
     */
    public void StartScan() {

        initBeepSound();

        ScanUtil.startScan(activity, REQUEST_CODE_SCAN_ONE, null);


    }

    /**
     * 获取扫码结果，即条码
     * @param requestCode  请求码
     * @param resultCode  返回码
     * @param data 返回包
     */
    public String ParseScanResult(int requestCode, int resultCode, Intent data){

        String result="";

        // A cancelled scan or a missing intent returns "" with no toast, sound or vibration.
        if (resultCode != Activity.RESULT_OK || data == null)
            return result;

        if (requestCode == REQUEST_CODE_SCAN_ONE) {
            // Scan Kit returns its HmsScan in the SCAN_RESULT extra.
            HmsScan hmsScan = data.getParcelableExtra("SCAN_RESULT");
            if (hmsScan != null) {
                result=hmsScan.originalValue;
            }
        }

        // The toast appears even when result is empty, for example when the request code belonged
        // to another request.
        if(toastResult){
            Toast.makeText(activity,result, Toast.LENGTH_SHORT).show();
        }

        // Sound and vibration follow only when a value was actually read.
        if (result.length()>0) {
            playSucceed();
            vibrate();
        }

        return result;


    }

    /**
     * 声音提示
     */
    void initBeepSound() {
        // The player is created once and reused, so later scans replay the already prepared file.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });

            AssetManager assetManager = activity.getAssets();
            AssetFileDescriptor file;
            try {
                // The file is looked up among the app assets. If it is missing, mediaPlayer
                // is released and becomes null, and scans succeed silently.
                file = assetManager.openFd(scanSucceededFile);
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                // prepare is synchronous, so playSucceed can start playback at once.
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }


    void playSucceed(){
        if(playVoice){
            // mediaPlayer is null when the asset could not be loaded, so nothing plays.
            if(mediaPlayer!=null)
                mediaPlayer.start();
        }


    }


    void vibrate(){


        if(vibrate){
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The duration is in milliseconds, and vibrating needs the VIBRATE permission in the
            // app manifest.
            vibrator.vibrate(vibrateDuration);
        }
    }



}
