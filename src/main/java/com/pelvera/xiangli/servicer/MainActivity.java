/*
 * Hosts five tab fragments behind a bottom RadioGroup and, at start-up, asks a server whether a
 * newer app build exists. A checked radio id is mapped through tabIds to a position. setSelection
 * then hides every fragment created so far and adds or shows the one for that position in a single
 * transaction, creating each fragment only on its first visit. Meanwhile getVersion fetches the
 * update JSON, processData stores its fields and compares version numbers, and a Handler message
 * opens a dialog whose confirm button starts a download service. Quitting with the back key takes
 * a second press within two seconds.
 */
package com.pelvera.xiangli.servicer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.DownAPKService;
import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseActivity;
import com.pelvera.xiangli.servicer.fragment.MeFragment;
import com.pelvera.xiangli.servicer.fragment.MeetingFragment;
import com.pelvera.xiangli.servicer.fragment.NewsFragment;
import com.pelvera.xiangli.servicer.fragment.NoticeFragment;
import com.pelvera.xiangli.servicer.fragment.TrainFragment;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.LogUtil;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private Context mContext;
    private RadioGroup radioGroup;
    private TextView tvtitle;

    private RadioButton rbnotice, rbmeeting, rbnews, rbme, rbtrain;
    private NoticeFragment noticeFragment;
    private MeetingFragment meetingFragment;
    private NewsFragment newsFragment;
    private TrainFragment trainFragment;
    private MeFragment meFragment;

    /**
     * Indexed by tab position in the same order as tabIds and the cases in setSelection: position
     * 1 is the news tab, 2 meeting, 3 train.
     */
    private String[] titles = new String[]{"通知公告", "手机报", "会议", "培训", "我"};
    /**
     * The index where a checked radio id is found here becomes the position for setSelection, so
     * reordering this array without titles and the switch cases would show the wrong fragment and
     * title.
     */
    private int[] tabIds = new int[]{R.id.rb_main_bottom_notice, R.id.rb_main_bottom_news, R.id.rb_main_bottom_meeting, R.id.rb_main_bottom_train, R.id.rb_main_bottom_me};

    /**
     * Message code that processData posts to handler to open the upgrade dialog.
     */
    private static final int UPDATA_CLIENT = 0;
    /**
     * These three fields are filled from the server reply in processData; description becomes the
     * dialog text, and address and versionName feed the download intent.
     */
    private String versionName;
    private String description;
    private String address;

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0X01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must fill the view fields before initEvents, because setSelection writes to
        // tvtitle and the radio buttons.
        initView();
        initEvents();
        getVersion();
        requestContactPermission(); //申请存储权限
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_main_bottom);
        tvtitle = (TextView) findViewById(R.id.top_title);

        rbnotice = (RadioButton) findViewById(R.id.rb_main_bottom_notice);
        rbmeeting = (RadioButton) findViewById(R.id.rb_main_bottom_meeting);
        rbnews = (RadioButton) findViewById(R.id.rb_main_bottom_news);
        rbme = (RadioButton) findViewById(R.id.rb_main_bottom_me);
        rbtrain = (RadioButton) findViewById(R.id.rb_main_bottom_train);

    }

    /**
     * super is not called, so no instance state, fragment manager state included, is written here
     * and no tab fragments can be restored from it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不保存页面状态
    }

    public void initEvents() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Linear search of tabIds; an id not in the array leaves the current fragment as
                // it is.
                for (int i = 0; i < tabIds.length; i++) {
                    if (tabIds[i] == checkedId) {
                        setSelection(i);
                        break;
                    }
                }
            }
        });
        //设置默认显示
        setSelection(1);
        // setSelection(1) above has already shown the news tab; if this check changes the checked
        // button, the listener calls setSelection(1) again, and because newsFragment is now set
        // that pass only shows it instead of adding a second copy.
        radioGroup.check(R.id.rb_main_bottom_news);
    }

    private void setSelection(int position) {
        FragmentManager fm = getSupportFragmentManager();
        // All hides and the single add or show go into this one transaction, so the tab switch is
        // applied by one commit.
        FragmentTransaction transaction = fm.beginTransaction();

        // Hiding first leaves only the chosen fragment visible; fragments are hidden rather than
        // removed, so each keeps its view and data between tab switches.
        hideFragment(transaction);

        switch (position) {
            case 0:
                rbnotice.setSelected(true);
                tvtitle.setText(titles[position]);

                // The first visit creates the fragment and adds it into fl_main_content; later
                // visits only show the instance already held in the field, and every case follows
                // this pattern.
                if (noticeFragment == null) {
                    noticeFragment = new NoticeFragment();
                    transaction.add(R.id.fl_main_content, noticeFragment);

                } else {
                    transaction.show(noticeFragment);
                }
                break;
            case 1:
                rbnews.setSelected(true);
                tvtitle.setText(titles[position]);

                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                    transaction.add(R.id.fl_main_content, newsFragment);
                } else {
                    transaction.show(newsFragment);
                }
                break;
            case 2:
                rbmeeting.setSelected(true);
                tvtitle.setText(titles[position]);

                if (meetingFragment == null) {
                    meetingFragment = new MeetingFragment();
                    transaction.add(R.id.fl_main_content, meetingFragment);
                } else {
                    transaction.show(meetingFragment);
                }
                break;
            case 3:
                rbtrain.setSelected(true);
                tvtitle.setText(titles[position]);

                if (trainFragment == null) {
                    trainFragment = new TrainFragment();
                    transaction.add(R.id.fl_main_content, trainFragment);
                } else {
                    transaction.show(trainFragment);
                }
                break;
            case 4:
                rbme.setSelected(true);
                tvtitle.setText(titles[position]);

                if (meFragment == null) {
                    meFragment = new MeFragment();
                    transaction.add(R.id.fl_main_content, meFragment);
                } else {
                    transaction.show(meFragment);
                }
                break;
        }
        // commit schedules the transaction to run later on the main thread, so the fragment
        // appears after this method returns.
        transaction.commit();
    }

    /**
     * Only fragments already created are hidden; tabs never opened still have null fields and are
     * skipped.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (noticeFragment != null) {
            transaction.hide(noticeFragment);
        }
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
        if (meetingFragment != null) {
            transaction.hide(meetingFragment);
        }
        if (trainFragment != null) {
            transaction.hide(trainFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    /**
     * Called as each fragment attaches; it fills a still-null field of the matching type so
     * setSelection reuses that instance instead of adding another, leaves fields already set
     * alone, and fills at most one field per call.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (newsFragment == null && fragment instanceof NewsFragment) {
            newsFragment = (NewsFragment) fragment;
        } else if (noticeFragment == null && fragment instanceof NoticeFragment) {
            noticeFragment = (NoticeFragment) fragment;
        } else if (meetingFragment == null && fragment instanceof MeetingFragment) {
            meetingFragment = (MeetingFragment) fragment;
        } else if (trainFragment == null && fragment instanceof TrainFragment) {
            trainFragment = (TrainFragment) fragment;
        } else if (meFragment == null && fragment instanceof MeFragment) {
            meFragment = (MeFragment) fragment;
        }
    }

    //检查版本更新的应用
    private void getVersion() {
        // The request is asynchronous, and its failure branch is empty, so no dialog appears when
        // the server cannot be reached.
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.GET, Connect.UPDATE_URL, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                processData(responseInfo.result);

            }
        });
    }

    /**
     * Expects a body with a "success" object holding version_name, url and desc; a parse error or
     * a missing key returns before anything is stored or compared.
     */
    private void processData(String result) {
        if (!result.equals("") && !result.equals(null)) {

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                JSONObject success = jsonObject.getJSONObject("success");
                LogUtil.e("jsonObject===" + jsonObject);

                versionName = success.getString("version_name");
                address = success.getString("url");
                description = success.getString("desc");


            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            // The server version is stored on every successful parse, even when no update follows.
            PreferencesUtils.setStringPreferences(MainActivity.this, ConstantValues.VERSION, versionName);

            String cVersionName = MyApplication.mVersionName;
            // Both versions become comparable integers through sToString, e.g. "1.2.3" gives
            // 1002003 and "1.3" gives 1003000.
            int nCversionName = Integer.parseInt(sToString(cVersionName).toString());
            int nVersionName = Integer.parseInt(sToString(versionName).toString());

            LogUtil.e("nVersionName---" + nVersionName + "----nCversionName---" + nCversionName);

            // An update is offered only when the strings differ and the installed number is not
            // larger: installed "1.2.3" against server "1.3" gives 1002003 <= 1003000, so the
            // message is sent, while installed "2.0" against server "1.9" gives 2000000 > 1009000,
            // so nothing happens.
            if (!(versionName.equals(cVersionName)) && nCversionName <= nVersionName) {//如果版本号不一样，更新

                // The dialog is not built here but posted as UPDATA_CLIENT to handler, which shows
                // it on the handler's looper thread.
                Message msg = new Message();
                msg.what = UPDATA_CLIENT;
                handler.sendMessage(msg);
            }
        }
    }

    //收到更新消息后弹出升级对话框
    Handler handler = new Handler() {
        // Runs on the looper the handler was bound to when the activity was constructed; only
        // UPDATA_CLIENT has an action and other codes are dropped.
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATA_CLIENT:
                    //对话框通知用户此软件有最新更新，进行更新
                    showUpdataDialog();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Turns a dotted version into nine digits made of three zero-padded three-digit fields,
     * counting missing parts as 0 and ignoring any after the third, so "2.10" gives "002010000"; a
     * non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    private StringBuffer sToString(String s) {
        String[] split = s.split("\\.");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 3; i++) {

            sb.append(String.format("%03d", i < split.length ? Integer.parseInt(split[i]) : 0));
        }

        return sb;
    }

    //更新版本
    protected void showUpdataDialog() {
        // The message is the server's description; confirm starts downLoad and cancel only closes
        // the dialog.
        AlertDialog.Builder builer = new AlertDialog.Builder(this);
        builer.setTitle("版本升级");
        builer.setMessage(description);
        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.e("下载apk,更新");
                downLoad();


            }
        });
        builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });
        AlertDialog dialog = builer.create();
        dialog.show();
    }

    //下载应用
    private void downLoad() {

        //获取存储路径
        String downLoadPath = downloadPath();
        // Null means storage is not mounted or the folder could not be made, so the download is
        // abandoned with a toast.
        if (downLoadPath == null) {
            Toast.makeText(this, "存储卡不可用，无法下载！", Toast.LENGTH_SHORT).show();
            return;
        }

        // DownAPKService receives the source address, a file name built from the app name plus the
        // server version plus ".apk", and the target folder; these fields are set only after
        // processData has succeeded.
        Intent intent = new Intent(this, DownAPKService.class);
        intent.putExtra("apk_url", address);

        intent.putExtra("name", MyApplication.mAppName + versionName + ".apk");
        intent.putExtra("downLoadPath", downLoadPath);


        startService(intent);
        Toast.makeText(this, "正在后台进行下载，下载到" + downLoadPath, Toast.LENGTH_SHORT).show();
    }

    //获取存储路径
    private String downloadPath() {
        // Result is <external storage>/<app name>/apk/ with a trailing slash, creating the folders
        // if needed; it stays null if storage is not mounted or mkdirs fails.
        String downLoadPath = null;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {

            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + MyApplication.mAppName + "/apk/");
            if (!f.exists()) {
                if (f.mkdirs()) {
                    downLoadPath = f.getAbsolutePath() + "/";
                }
            } else {
                downLoadPath = f.getAbsolutePath() + "/";
            }
        }


        return downLoadPath;
    }

    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private Long exitTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is skipped for the back key, so the default finish does not run and exit() decides
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exit() {
        // A second press within 2000 ms of the hint finishes the activity and ends the process; a
        // later press only shows the hint again and restarts the window.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    private void requestContactPermission() {
        // Asked at start-up only if not already granted; the answer comes back through
        // onRequestPermissionsResult with this same request code.
        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }
}
