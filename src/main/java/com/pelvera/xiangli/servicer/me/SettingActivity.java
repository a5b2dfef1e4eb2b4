/*
 * Drives the settings screen. On creation it wires its seven clickable views to one click handler
 * and fetches the server's latest version record, whose name, download URL and release notes are
 * kept in fields. Tapping the version row turns the installed and server version names into padded
 * numbers and compares them. A newer server version goes through the handler to a dialog that can
 * start the download service. Other rows toggle push delivery and its stored flag, open the store
 * or password screen depending on the stored login flag, wipe two cache folders, or log out after
 * confirmation.
 */
package com.pelvera.xiangli.servicer.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pelvera.xiangli.DownAPKService;
import com.pelvera.xiangli.LoginActivity;
import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.bean.UserBean;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.DataWareHourse;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

import org.json.JSONObject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.top_title_back)
    private ImageView ivback;
    @ViewInject(R.id.tv_setting_mystore)
    private TextView tvmystore;
    @ViewInject(R.id.iv_setting_tuisong)
    private ImageView ivtuisong;
    @ViewInject(R.id.tv_setting_quit)
    private TextView tvquit;
    @ViewInject(R.id.tv_setting_clear)
    private TextView tvclear;
    @ViewInject(R.id.top_title)
    private TextView tvtitle;
    @ViewInject(R.id.textView_version)
    private TextView textView_version;
    @ViewInject(R.id.layout_version)
    private LinearLayout layout_version;
    @ViewInject(R.id.tv_setting_username)
    private TextView tvusername;
    /**
     * Scratch copy of the stored push flag, re-read from preferences on each toggle tap rather
     * than kept in sync.
     */
    private boolean istuisong;
    private UserBean userBean;
    /**
     * These three are filled from the update response: server version name, APK download URL and
     * release notes. They stay null until that request succeeds, and showUpdataDialog and downLoad
     * read them.
     */
    private String versionName;
    private String address;
    private String description;
    /**
     * Message code posted by the version-row click to open the upgrade dialog.
     */
    private static final int UPDATA_CLIENT = 0;
    /**
     * Bound to the looper of the thread that constructs the activity, so showUpdataDialog runs
     * there; messages with any other code are ignored.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA_CLIENT:
                    showUpdataDialog();
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	     // Must come before super.onCreate and the content-view injection, because Android refuses
	     // window feature requests once content has been added.
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Grabs the user object held by the application so quit can clear it later.
        userBean = DataWareHourse.getApplication(this).userBean;
        // Sets the annotated layout and fills the view fields; every view access below depends on
        // this having run.
        ViewUtils.inject(this);
        ivback.setVisibility(View.VISIBLE);
        tvtitle.setText("设置");
        // Seeds the push preference on the first visit, before any toggle tap reads it.
        isFirstEnter();
        ivback.setOnClickListener(this);
        ivtuisong.setOnClickListener(this);
        tvmystore.setOnClickListener(this);
        tvquit.setOnClickListener(this);
        tvusername.setOnClickListener(this);
        layout_version.setOnClickListener(this);
        tvclear.setOnClickListener(this);
        // Starts the update check asynchronously; the version label and fields stay unset until it
        // answers.
        getVersion();
    }

    private void getVersion() {
        HttpUtils httpUtils = MyApplication.getHttpUtils();

        // A failed request is ignored, so versionName stays null.
        httpUtils.send(HttpRequest.HttpMethod.GET, Connect.UPDATE_URL, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                processData(result);
            }
        });
    }

    /**
     * Expects a JSON object whose success member carries version_name, url and desc. A missing key
     * or malformed text is logged, and the method returns before storing anything.
     */
    private void processData(String result) {
        //解析Json数据
        if(!result.equals("") && !result.equals(null)){
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject success = jsonObject.getJSONObject("success");
                LogUtil.e("jsonObject===" + jsonObject);
                versionName = success.getString("version_name");
                address = success.getString("url");
                description = success.getString("desc");

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Caches the server version name in preferences under VERSION.
            PreferencesUtils.setStringPreferences(this, ConstantValues.VERSION, versionName);
            String cVersionName = MyApplication.mVersionName;
            // Both names become comparable integers via sToString. For example, installed 1.2.3
            // gives 1002003 and server 1.10.0 gives 1010000.
            int nCversionName = Integer.parseInt(sToString(cVersionName).toString());
            int nVersionName = Integer.parseInt(sToString(versionName).toString());
            // The comparison below only chooses a branch; each branch shows the server's version
            // name in the label.
            LogUtil.e("nVersionName---" + nVersionName + "----nCversionName---" + nCversionName);
            //如果是最新的版本不比较
            if (versionName.equals(cVersionName)) {
                textView_version.setText(versionName);
            } else {
                // 不是最新版本就比较大小
                if (nCversionName > nVersionName) {
                    textView_version.setText(versionName);

                } else {
                    textView_version.setText(versionName);
                }
            }

        }

    }
    /**
     * 去点版本号中的点号，前三段各补足三位
     */
    private StringBuffer sToString(String s) {
        String[] split = s.split("\\.");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            sb.append(String.format("%03d", i < split.length ? Integer.parseInt(split[i]) : 0));
        }
        return sb;
    }

    /**
     * Reached through the handler after the version row finds the server version newer. The
     * message shows the release notes from the update response, and Cancel just closes the dialog.
     */
    protected void showUpdataDialog() {
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");

        builer.setMessage(description);
        // 当点确定按钮时从服务器上下载新的apk
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.e("下载apk,更新");
                downLoad();
            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    /**
     * 下载apk文件
     */

    private void downLoad() {
        // A null path means external storage is unmounted or the folder could not be created, so
        // no download is started.
        String downLoadPath = downloadPath();
        if (downLoadPath == null) {
            Toast.makeText(SettingActivity.this, "存储卡不可用，无法下载！", Toast.LENGTH_SHORT).show();
            return;
        }
        // DownAPKService receives the APK URL, a file name made of the app name plus the server
        // version, and the target folder ending in a slash. For app name A and version 1.3, the
        // file name is A1.3.apk.
        Intent intent = new Intent(SettingActivity.this, DownAPKService.class);
        intent.putExtra("apk_url", address);
        intent.putExtra("name", MyApplication.mAppName + versionName + ".apk");
        intent.putExtra("downLoadPath", downLoadPath);
        startService(intent);
        Toast.makeText(SettingActivity.this, "正在后台进行下载，下载到" + downLoadPath, Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns the apk folder under the external storage root, inside a folder named after the app,
     * with a trailing slash, and creates it if absent. Returns null when storage is not mounted or
     * mkdirs fails.
     */
    private String downloadPath() {
        String downLoadPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 获得存储卡的路径
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                    MyApplication.mAppName + "/apk/");

            if (!file.exists()) {
                if (file.mkdirs()) {
                    downLoadPath = file.getAbsolutePath() + "/";
                }
            } else {
                downLoadPath = file.getAbsolutePath() + "/";
            }

        }
        return downLoadPath;
    }

    /**
     * 是否第一次进入设置页,进入则认为是打开了推送
     */
    private void isFirstEnter() {
        // Defaults to false, so a fresh install takes the branch below once and later visits skip
        // it.
        Boolean isalreadyEntersetting = PreferencesUtils.getBooleanPreference(this, ConstantValues.ISALREADYENTERSETTING, false);
        if (!isalreadyEntersetting) {
            PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISALREADYENTERSETTING, true);//第一次进入设置
            PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISTUISONG, true);//默认推送打开
        }
    }
    /**
     * One handler for all seven views, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_title_back:
                this.finish();
                break;
            case R.id.tv_setting_mystore:
                if (isLogin()) {
                    startActivity(new Intent(this, MyStoreActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
            case R.id.iv_setting_tuisong:
                // Reads the stored state rather than the field, flips it, swaps the icon and stops
                // or resumes JPush to match, then saves the new state. The default of false means
                // a missing entry turns push on.
                istuisong = PreferencesUtils.getBooleanPreference(this, ConstantValues.ISTUISONG, false);
                if (istuisong) {//是开启的状态,设当前状态
                    ivtuisong.setImageResource(R.drawable.tuisong_close);
                    JPushInterface.stopPush(this);
                    PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISTUISONG, false);
                } else {
                    ivtuisong.setImageResource(R.drawable.tuisong_open);
                    JPushInterface.resumePush(this);
                    PreferencesUtils.setBooleanPreferences(this, ConstantValues.ISTUISONG, true);
                }

                break;
            case R.id.tv_setting_clear:
                deleteData();
                break;
            case R.id.layout_version:
                // If the update response has not arrived, versionName is null and sToString
                // throws; this catch turns that or a bad version format into the try-later toast.
                try {
                    PreferencesUtils.setStringPreferences(this, ConstantValues.VERSION, versionName);
                    String cVersionName = MyApplication.mVersionName;
                    int nCversionName = Integer.parseInt(sToString(cVersionName).toString());
                    int nVersionName = Integer.parseInt(sToString(versionName).toString());
                    //如果是最新的版本不比较
                    if (versionName.equals(cVersionName)) {
                        Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    } else {
                        // 不是最新版本就比较大小
                        if (nCversionName > nVersionName) {
                            Toast.makeText(SettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        } else {
                            // A server version that is neither equal as text nor lower numerically
                            // goes to the upgrade dialog. For example, installed 1.2.3 against
                            // server 1.10.0 compares 1002003 with 1010000 and lands here.
                            Message msg = new Message();
                            msg.what = UPDATA_CLIENT;
                            handler.sendMessage(msg);

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SettingActivity.this, "出现异常，稍后再试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_setting_quit:
                quit();
                break;
            case R.id.tv_setting_username:
                if(isLogin()) {//已登录
                    startActivity(new Intent(this, RevisePasswordActivity.class));
                }else{
                    startActivity(new Intent(this, LoginActivity.class));
                }

                break;
        }
    }
    /**
     * Login state comes from the stored ISLOGIN flag, false when absent.
     */
    private boolean isLogin() {
        return PreferencesUtils.getBooleanPreference(this, ConstantValues.ISLOGIN, false);
    }

    /**
     * 退出登录
     */
    private void quit() {
        // On confirm, clears the in-memory user and the stored name, password and login flag,
        // calls the application's exit, then opens the login screen. The title shows the stored
        // user name as read when the dialog is built.
        new AlertDialog.Builder(SettingActivity.this).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                userBean.setUsername("");
                userBean.setPassword("");
                userBean.setIsLogin(false);
                PreferencesUtils.setStringPreferences(SettingActivity.this, ConstantValues.USERNAME, "");
                PreferencesUtils.setBooleanPreferences(SettingActivity.this, ConstantValues.ISLOGIN, false);
                PreferencesUtils.setStringPreferences(SettingActivity.this, ConstantValues.PASSWORD, "");
                DataWareHourse.getApplication(SettingActivity.this).exit();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        }).setTitle("是否退出:"+PreferencesUtils.getStringPreference(this, ConstantValues.USERNAME,"")).show();
    }

    private void deleteData() {
        // Deletion runs synchronously on this thread between show and dismiss, so the progress
        // dialog spans only that work.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.show();
        // Removes the ppts and meetingdata folders under the app's external storage folder; paths
        // that do not exist are passed over by deleteFile.
        File file1 = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                MyApplication.mAppName + "/ppts/");
        deleteFile(file1);
        File file2 = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                MyApplication.mAppName + "/meetingdata/");
        deleteFile(file2);
        Toast.makeText(this, "数据清理完成", Toast.LENGTH_SHORT).show();
        pd.dismiss();
    }

    /**
     * 清理目录
     */
    public void deleteFile(File file) {
        // Works depth first. A file is deleted directly, and a directory has its children removed
        // recursively before the directory itself. A directory whose listing is null or empty is
        // deleted at once, and a nonexistent path does nothing.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
                if (files == null || files.length == 0) {
                    file.delete(); // 删除文件（空文件夹）
                    return;
                }

                for (File file1 : files) { // 遍历目录下所有的文件
                    this.deleteFile(file1); // 把每个文件用这个方法进行迭代
                }
                file.delete(); // 删除文件夹
            }
        }
    }
}
