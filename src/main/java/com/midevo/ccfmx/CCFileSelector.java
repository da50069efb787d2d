/*
 * Launches the system content picker for a MIME type and chooser title set beforehand, with the
 * hosting Activity receiving the result under the stored request code. setFileType, setTitle and
 * setRequestCode should be called before ShowSelector; otherwise a null type and title and request
 * code 0 are used.
 */
package com.midevo.ccfmx;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

public class CCFileSelector {
    interface Listener//定义接口
    {
    }
    private int requestCode;	    //requestCode
    private String fileType;		//文件类型
    private String title;				//标题
    private Activity activity;
    public CCFileSelector(Activity activity)
    {
        this.activity = activity;
    }
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    public void ShowSelector(String type)
    {
        //使用Intent + ACTION_GET_CONTENT方法，这样系统将显示各种文件浏览器
        //当用户选择一个文件之后，系统会把该文件的URI地址保留在数据（data）当中传回来。
        //启动系统文件浏览器
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType(fileType);
        target.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // When no app can handle the intent, the exception is caught and a short toast is
            // shown; nothing is returned to the activity.
            activity.startActivityForResult( Intent.createChooser(target, title), requestCode );
        } catch (ActivityNotFoundException ex) { Toast.makeText(activity, "\u5a0c\u2103\u6e41\u7039\u590e\ue5ca\u93c2\u56e6\u6b22\u95ab\u590b\u5ae8\u9363\u3123\ufffd\ufffd", Toast.LENGTH_SHORT).show(); }
    }
}
