/*
 * Shows the agenda tab of a meeting. initView reads the meeting id from the fragment arguments and
 * sends it to the shared content endpoint. processData parses the reply with Gson into
 * CommonDetailBean, and the handler renders its txt2 field as HTML in the text view. The parsed
 * data is stored in a field before the handler message is sent, which is what lets the handler
 * read it.
 */
package com.pelvera.xiangli.servicer.meeting;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvera.xiangli.MyApplication;
import com.pelvera.xiangli.R;
import com.pelvera.xiangli.base.BaseFragment;
import com.pelvera.xiangli.bean.CommonDetailBean;
import com.pelvera.xiangli.utils.Connect;
import com.pelvera.xiangli.utils.ConstantValues;
import com.pelvera.xiangli.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MeetingAgendaFragment extends BaseFragment {

    @ViewInject(R.id.tv_meeting_agenda)
    private TextView tvagenda;
    private String meetingId;
    private CommonDetailBean.NoticeData meetingDetailData;
    /**
     * Any message, whatever its code, redraws the agenda; it runs on the looper of the thread that
     * created the fragment.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
                tvagenda.setText(Html.fromHtml(meetingDetailData.getTxt2()));
        }
    };
    @Override
    protected View initView() {
        View view = View.inflate(activity, R.layout.fragment_agenda_meeting, null);
        ViewUtils.inject(this,view);
        // MeetingDetailActivity puts the meeting id under this key.
        meetingId = getArguments().getString("MEETINGID");
        getDataFromNet();
        return view;
    }

    private void getDataFromNet() {
        PreferencesUtils.getStringPreference(activity, ConstantValues.USERNAME,"");
        RequestParams params = new RequestParams();
        // The id travels in the query string of a GET request.
        params.addQueryStringParameter("id", meetingId);
        HttpUtils httpUtils = MyApplication.getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, Connect.COMMON_CONTENT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                processData(result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(activity, "联网请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void processData(String result) {

        Gson gson = new Gson();
        CommonDetailBean commonDetailBean = gson.fromJson(result, CommonDetailBean.class);
        // Gson returns null for empty input; that case, or a reply without success, leaves the
        // text unchanged.
        if (commonDetailBean == null || commonDetailBean.getSuccess() == null) {
            return;
        }
        meetingDetailData = commonDetailBean.getSuccess();
        handler.sendEmptyMessage(1);
    }
}
