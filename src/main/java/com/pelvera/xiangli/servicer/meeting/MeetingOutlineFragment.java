/*
 * Shows the outline tab of a meeting. initView reads the meeting id from the arguments and
 * requests the shared content endpoint with it. processData parses the reply with Gson into
 * CommonDetailBean and stores its success data. The handler then copies the title, release date,
 * description, main text and meeting phone into the views. The data field is assigned before the
 * message is sent, so the handler reads the new record.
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
import com.pelvera.xiangli.utils.LogUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MeetingOutlineFragment extends BaseFragment {
    @ViewInject(R.id.tv_fragment_outline_title)
    private TextView tvtitle;
    @ViewInject(R.id.tv_fragment_outline_time)
    private TextView tvtime;
    @ViewInject(R.id.tv_fragment_outline_address)
    private TextView tvaddress;
    @ViewInject(R.id.tv_fragment_outline_outline)
    private TextView tvoutline;
    @ViewInject(R.id.tv_fragment_outline_eating)
    private TextView tveating;
    @ViewInject(R.id.tv_fragment_outline_phone)
    private TextView tvphone;
    private String meetingId;
    private CommonDetailBean.NoticeData meetingDetailData;

    /**
     * Title and phone are set as plain text and the other three are parsed as HTML; getAttr must
     * be non-null for the phone line to work.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            tvtitle.setText(meetingDetailData.getTitle());
            tvtime.setText(Html.fromHtml(meetingDetailData.getReleaseDate()));
            tvaddress.setText(Html.fromHtml(meetingDetailData.getDescription()));
            tvoutline.setText(Html.fromHtml(meetingDetailData.getTxt()));
            tvphone.setText(meetingDetailData.getAttr().getMeetTel());
        }
    };
    @Override
    protected View initView() {
        View view = View.inflate(activity, R.layout.fragment_outline_meeting, null);
        ViewUtils.inject(this,view);
        // Key set by MeetingDetailActivity when it builds this fragment.
        meetingId = getArguments().getString("MEETINGID");
        getDataFromNet();
        return view;
    }

    private void getDataFromNet() {
        RequestParams params = new RequestParams();
        // The id travels in the query string of a GET request.
        params.addQueryStringParameter("id", meetingId);
        HttpUtils httpUtils = MyApplication.getHttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, Connect.COMMON_CONTENT, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // Logs the raw response before parsing.
                LogUtil.e("会议内容"+result);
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
        // views unchanged.
        if (commonDetailBean == null || commonDetailBean.getSuccess() == null) {
            return;
        }
        meetingDetailData = commonDetailBean.getSuccess();
        handler.sendEmptyMessage(1);
    }
}
