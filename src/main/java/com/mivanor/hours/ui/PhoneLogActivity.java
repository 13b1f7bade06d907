/*
 * Reads the device call log once the READ_CALL_LOG permission is held, and keeps a list of recent
 * calls to mobile numbers in dataList. onCreate reads the log directly if the permission is
 * already held; otherwise it asks for it, and onRequestPermissionsResult starts the read after a
 * grant. getDataList walks the log from newest to oldest and keeps each mobile-number call while
 * TimeStampUtil.compareDayTime gives less than 2 for its timestamp. It stops at the first
 * mobile-number call that gives 2 or more.
 */
package com.mivanor.hours.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.mivanor.entity.WorkerCallLog;
import com.mivanor.hours.R;
import com.mivanor.util.MobileUtil;
import com.mivanor.util.TimeStampUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhoneLogActivity extends AppCompatActivity{
/**
 * Request code used by onCreate. onRequestPermissionsResult never checks the code, so it handles
 * this request and the 1005 request from getPersimmionInfo the same way.
 */
private static final int REQUEST_CONTACT=1;
    private List<WorkerCallLog> dataList;
    private ContentResolver resolver;
    private Uri callUri= CallLog.Calls.CONTENT_URI;
    private String mobile;

    /**
     * Order matters here: getDataList reads these columns by index 0 to 4, so reordering the array
     * changes which value lands in which variable.
     */
    private String []columns=new String[]{
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.NUMBER,
            CallLog.Calls.DATE,
            CallLog.Calls.DURATION,
            CallLog.Calls.TYPE,
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Any exception thrown while checking, requesting or reading the log is shown as a long
        // toast with the exception text, and the activity keeps running.
        try{
            List<String>mPermissionList=new ArrayList<>();
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED){
                mPermissionList.add(Manifest.permission.READ_CALL_LOG);
            }
            // The list holds at most the one call-log permission. When it is empty, the permission
            // is already granted and the log is read at once.
            if(!mPermissionList.isEmpty()){
                String[]permissions=mPermissionList.toArray(new String[mPermissionList.size()]);
                ActivityCompat.requestPermissions(this,permissions,REQUEST_CONTACT);
            }else {
                initContacts();
            }
        }catch (Exception e){
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    private void getPersimmionInfo() {
        //android6.0以上
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CALL_LOG)!= PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_CALL_LOG},1005);
            }else {
                initContacts();
            }
        }else {
            //手机是android6.0以下的情况
            initContacts();
        }
    }

    private void initContacts(){
        // Each call replaces dataList with a fresh read, and the log line records how many calls
        // were kept.
        dataList=getDataList();
        Log.w("datalist===",dataList.size()+"");
    }
    private List<WorkerCallLog>getDataList(){
        resolver=getContentResolver();
        ContextCompat.checkSelfPermission(this,Manifest.permission.READ_CALL_LOG);

        // Sorting by DATE descending puts the newest call first, which is what lets the scan below
        // stop early.
        Cursor cursor=resolver.query(callUri,columns,null,null, CallLog.Calls.DATE+" DESC");
        List<WorkerCallLog>list=new ArrayList();
        while (cursor.moveToNext()){
            String name=cursor.getString(cursor.getColumnIndex(columns[0]));
            String number=cursor.getString(cursor.getColumnIndex(columns[1]));
            // The call time is in epoch milliseconds. It is formatted twice: as the full date-time
            // string passed to compareDayTime, and as the HH:mm text stored on the entry.
            long time=cursor.getLong(cursor.getColumnIndex(columns[2]));
            SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime=dataFormat.format(new Date(time));
            SimpleDateFormat time1FormatHH = new SimpleDateFormat("HH:mm");
            String hourMinute=time1FormatHH.format(new Date(time));
            int seconds=cursor.getInt(cursor.getColumnIndex(columns[3]));
            //type=2  dialed电话
            //type=3  没打
            //type=1  接收电话
            int type=cursor.getInt(cursor.getColumnIndex(columns[4]));
            //当前日期
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
            int nowdate=Integer.parseInt(dayFormat.format(new Date()));
            //通话日期之日
            SimpleDateFormat callformat = new SimpleDateFormat("dd");
            int calldate=Integer.parseInt(callformat.format(new Date(time)));
            // The switch has only a default branch, so dialed, missed and received calls are all
            // treated the same.
            switch (type){
                default:
            // Rows whose number fails MobileUtil.isMobileNO are skipped, and the scan goes on.
            if(MobileUtil.isMobileNO(number)){
                if(nowdate!=calldate) {
                    int yestoday=nowdate-1;
                    int yestodaycall=calldate;
                }
                long hours= TimeStampUtil.compareDayTime(dateTime);
                // Only calls where compareDayTime returns 0 or 1 are kept. Because rows arrive
                // newest first, the first mobile-number row at 2 or more ends the whole scan.
                if(hours<2) {
                    WorkerCallLog usercalllog = new WorkerCallLog();
                    usercalllog.setTime(hourMinute);
                    // Duration is stored in whole minutes by integer division, so 125 seconds
                    // becomes 2 and 59 seconds becomes 0.
                    usercalllog.setDuration(seconds / 60);
                    usercalllog.setTelephone(number);
                    list.add(usercalllog);
                }else {
                    // The cursor is closed here because this path returns before the close after
                    // the loop. Older rows are never read.
                    cursor.close();
                    return list;
                }
            }
            }
        }
        cursor.close();
        return list;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each result is handled on its own: a denied permission gets a short toast naming it, and
        // a granted one triggers initContacts.
        if(grantResults.length>0){
            for(int i=0;i<grantResults.length;i++){
                if(grantResults[i]==PackageManager.PERMISSION_DENIED){
                    Toast.makeText(this,permissions[i]+"权限被拒绝,设置后重试",Toast.LENGTH_SHORT).show();
                 }else {
                    initContacts();
                }
            }
        }
    }
}
