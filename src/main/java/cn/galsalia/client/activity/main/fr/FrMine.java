/*
 * Runs the "mine" tab: user name and avatar, order-status shortcuts with count badges, and links
 * to account pages. onViewCreated binds views and tags each order shortcut with a status id, which
 * a shared listener reads back. onResume rechecks login on every return, then either shows the
 * avatar and name and requests order counts, or resets to a logged-out state. isLogin, set in both
 * places, gates some links, while the order links query UserInfo at click time. Count badges are
 * created lazily on the first successful count response and reused afterwards.
 */
package cn.galsalia.client.activity.main.fr;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.addr.AddsActivity;
import cn.galsalia.client.activity.collcetion.CollectionActivity;
import cn.galsalia.client.activity.login.LoginActivity;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.activity.order.OrderListAactivity;
import cn.galsalia.client.activity.person.UserInfoActivity;
import cn.galsalia.client.activity.setting.SettingActivity;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.MJumpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.FxFragment;
import com.valbevik.framework.widgets.BadgeView;
import com.squareup.okhttp.Request;

public class FrMine extends FxFragment implements View.OnClickListener {
    private View mPerson;
    private ImageView mIcon;
    private TextView mName;
    private View mMine_sc;
    private View mMine_dz;
    private View mMine_hyy;
    private TextView mStaySend;
    private TextView mStayComment;
    private TextView mStayReceive;
    private TextView mStayPay;
    private TextView mOutMoney;
    private boolean isLogin;
    BadgeView mStaySendView;
    BadgeView mStayReceiveView;
    BadgeView mStayCommentView;
    BadgeView mStayPayView;
    private View mMine_setting;

    @Override
    protected View initLayout(LayoutInflater inflater) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fr_mine, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPerson = getView(R.id.person);
        mPerson.setOnClickListener(this);
        mIcon = getView(R.id.imageView);
        mName = getView(R.id.textView);
        mMine_sc = getView(R.id._mine_sc);
        getView(R.id.order_all).setOnClickListener(this);
        getView(R.id._mine_setting).setOnClickListener(this);
        mMine_sc.setOnClickListener(this);
        mMine_dz = getView(R.id._mine_shdz);
        mMine_dz.setOnClickListener(this);
        mMine_hyy = getView(R.id._mine_message);
        mMine_hyy.setOnClickListener(this);
        mStayPay = getView(R.id.stay_pay);
        // Each tag is the status id sent to the order list as a string. For example, stay_pay
        // sends "6" and out_money sends "4". The listener casts the tag to int, so every view
        // using it must carry an Integer tag.
        mStayPay.setTag(6);
        mStayPay.setOnClickListener(listener);
        mStaySend = getView(R.id.stay_send);
        mStaySend.setTag(1);
        mStaySend.setOnClickListener(listener);
        mStayReceive = getView(R.id.stay_receive);
        mStayReceive.setTag(2);
        mStayReceive.setOnClickListener(listener);
        mStayComment = getView(R.id.stay_comment);
        mStayComment.setTag(3);
        mStayComment.setOnClickListener(listener);
        mOutMoney = getView(R.id.out_money);
        mOutMoney.setTag(4);
        mOutMoney.setOnClickListener(listener);
        // Sets only the initial name. onResume runs afterwards and refreshes the name, the avatar
        // and isLogin.
        if (UserInfo.getInstance(getActivity()).isUser()) {
            mName.setText(UserInfo.getInstance(getActivity()).getUser().getUserName());
            isLogin = true;
        } else {
            mName.setText("未登录");
            isLogin = false;
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login is checked at click time instead of reading isLogin. A logged-out tap opens
            // the login screen rather than the order list.
            if (UserInfo.getInstance(getContext()).isUser()) {
                int statusId = (int) v.getTag();
                MJumpUtil.getInstance().startOrderListActivity(getContext(), statusId + "");
            } else {
                MJumpUtil.getInstance().startBaseActivity(getContext(), LoginActivity.class);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, returning from the login or profile screens refreshes
        // the header and requests fresh counts.
        if (UserInfo.getInstance(getActivity()).isUser()) {
            inflateMine();
            isLogin = true;
            httpData();
        } else {
            mName.setText("未登录");
            mIcon.setImageResource(R.drawable.wd_tx);
            isLogin = false;
            // Badges exist only after a successful count response, hence the null checks. On
            // logout they are reset to "0" rather than removed.
            if (mStayPayView != null)
                mStayPayView.setText("0");
            if (mStaySendView != null)
                mStaySendView.setText("0");
            if (mStayReceiveView != null)
                mStayReceiveView.setText("0");
            if (mStayCommentView != null)
                mStayCommentView.setText("0");
        }
    }

    private void inflateMine() {
        BeUser user = UserInfo.getInstance(getActivity()).getUser();
        PicassoUtil.showImage(getContext(), user.getImg(), R.drawable.wd_tx, R.drawable.wd_tx, mIcon, PicassoUtil.ImageType.round, 0, false);
        mName.setText(user.getUserName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The person, collection and address links trust isLogin as of the last onViewCreated
            // or onResume.
            case R.id.person:
                if (isLogin)
                    MJumpUtil.getInstance().startBaseActivity(getContext(), UserInfoActivity.class);
                else
                    MJumpUtil.getInstance().startBaseActivity(getContext(), LoginActivity.class);
                break;
            case R.id.order_all:
                // The all-orders link, like the status shortcuts, checks UserInfo directly.
                if (UserInfo.getInstance(getContext()).isUser()) {
                    MJumpUtil.getInstance().startBaseActivity(getContext(), OrderListAactivity.class);
                } else {
                    MJumpUtil.getInstance().startBaseActivity(getContext(), LoginActivity.class);
                }
                break;
            case R.id._mine_sc:
                if (isLogin)
                    MJumpUtil.getInstance().startBaseActivity(getContext(), CollectionActivity.class);
                else
                    MJumpUtil.getInstance().startBaseActivity(getContext(), LoginActivity.class);

                break;
            case R.id._mine_shdz:
                if (isLogin)
                    MJumpUtil.getInstance().startBaseActivity(getContext(), AddsActivity.class);
                else
                    MJumpUtil.getInstance().startBaseActivity(getContext(), LoginActivity.class);
                break;
            case R.id._mine_message:
                // The message entry only shows a toast.
                ToastUtil.showToast(getContext(), R.string.toast_msg);
                break;
            // Settings opens whether or not a user is logged in.
            case R.id._mine_setting:
                MJumpUtil.getInstance().startBaseActivity(getContext(), SettingActivity.class);
                break;
        }
    }

    /**
     * Holds the most recently parsed order counts.
     */
    private BeOrderNum status;

    /**
     * Holds the count strings parsed from the response's "status" object.
     */
    public class BeOrderNum {
        public String bePay;
        public String confirm;
        public String beSend;
        public String beEvaluation;
        public String beConfirm;
    }

    /**
     * Attaches a badge to the top-right corner of the given view, with a red rounded background.
     */
    public BadgeView getBadgeView(View view) {
        BadgeView badgeView = new BadgeView(getContext());//创建一个BadgeView对象，view为你需要显示提醒的控件
        badgeView.setTargetView(view);//显示的位置
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);//位置
        badgeView.setBackground(12, Color.parseColor("#F01500"));//颜色
        return badgeView;

    }

    @Override
    public void httpData() {
        // Requests the order counts for the current user id, passed as the trailing argument. On a
        // network error it only toasts, and the badges keep their old text.
        RequestUtill.getInstance().getOrderNum(getContext(), new ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                ToastUtil.showToast(getContext(), ErrorCode.error(e));
            }

            @Override
            public void onResponse(String response) {
                HeadJson headJson = new HeadJson(response);
                if (headJson.getFlag() == 1) {
                    status = headJson.parsingObject("status", BeOrderNum.class);
                    // Each badge is created only once, so repeated resumes update the same badge
                    // instead of attaching a new one to the view each time.
                    if (mStayPayView == null)
                        mStayPayView = getBadgeView(mStayPay);
                    if (mStaySendView == null)
                        mStaySendView = getBadgeView(mStaySend);
                    if (mStayReceiveView == null)
                        mStayReceiveView = getBadgeView(mStayReceive);
                    if (mStayCommentView == null)
                        mStayCommentView = getBadgeView(mStayComment);
                    // The mapping is bePay to stay_pay, confirm to stay_send, beSend to
                    // stay_receive and beEvaluation to stay_comment. beConfirm is not displayed.
                    mStayPayView.setText(status.bePay);
                    mStaySendView.setText(status.confirm);
                    mStayReceiveView.setText(status.beSend);
                    mStayCommentView.setText(status.beEvaluation);
                }
            }
        }, UserInfo.getInstance(getContext()).getUserId());
    }
}
