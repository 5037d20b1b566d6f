/*
 * Shows the logged-in user's name, phone and round avatar, and lets them replace the avatar.
 * Tapping the avatar area opens the parent class's dialog, and the cropped picture arrives in
 * photoResult. That method rotates camera shots, writes the bitmap to a temporary file and uploads
 * it. A successful upload returns an image URL, which a second request attaches to the user. The
 * returned user then replaces both stored copies and the avatar is redrawn.
 */
package cn.galsalia.client.activity.person;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galsalia.client.R;
import cn.galsalia.client.activity.login.bean.BeUser;
import cn.galsalia.client.constant.UserInfo;
import cn.galsalia.client.http.RequestUtill;
import cn.galsalia.client.util.SpUtil;

import com.valbevik.framework.http.ErrorCode;
import com.valbevik.framework.http.callback.ResultCallback;
import com.valbevik.framework.image.ImageUtil;
import com.valbevik.framework.image.PicassoUtil;
import com.valbevik.framework.json.HeadJson;
import com.valbevik.framework.log.ToastUtil;
import com.valbevik.framework.ui.base.PhotoActivity;
import com.squareup.okhttp.Request;

import java.io.File;

public class UserInfoActivity extends PhotoActivity implements View.OnClickListener {

	/**
	 * Exists only between photoResult and the upload's answer; both upload callbacks delete the
	 * file and reset this to null.
	 */
	private File imageFile = null;
	private TextView userName;
	private TextView minePhone;
	private BeUser user;
	private ImageView ivIcon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onBack();
		setfxTitle(R.string.tit_person_info);
	}

	@Override
	public void photoResult(Uri cropUri) {
		Bitmap photo = ImageUtil.uriToBitmap(cropUri, context);
		if (photo == null) {
			ToastUtil.showToast(context, "图片获取失败。");
			return;
		}
		if (type == 1) {// 如果是拍摄图片
			// Camera shots can carry an orientation, so the degree is read from the original file
			// and applied before saving, keeping the avatar upright.
			int rotate = readPictureDegree(selectedFile.getAbsolutePath());
			photo = rotatingImageView(rotate, photo);
		}
		imageFile = bitmapToFile(photo);
		httpImage();
	}

	/**
	 * Uploads whatever imageFile holds, so photoResult sets it before calling this.
	 */
	public void httpImage() {
		RequestUtill.getInstance().getUpdateImage(context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				ToastUtil.showToast(context, ErrorCode.error(e));
				if (imageFile != null) {
					imageFile.delete();
					imageFile = null;
				}
			}

			@Override
			public void onResponse(String response) {
				HeadJson json = new HeadJson(response);
				// Deleted before the flag is checked, so a rejected upload also removes the
				// temporary file.
				if (imageFile != null) {
					imageFile.delete();
					imageFile = null;
				}
				if (json.getFlag() == 1) {
					// Only flag 1 counts as success; the returned URL is then passed on to update
					// the user record.
					httpUserImg(json.parsingString("imgUrl"));
				} else {
					dismissfxDialog();
				}
			}
		}, imageFile);
	}

	public void httpUserImg(String userImg) {

		showfxDialog();
		RequestUtill.getInstance().getUpdateUser(context, new ResultCallback() {
			@Override
			public void onError(Request request, Exception e) {
				dismissfxDialog();
				ToastUtil.showToast(context, ErrorCode.error(e));
			}

			@Override
			public void onResponse(String response) {
				dismissfxDialog();
				HeadJson headJson = new HeadJson(response);
				if (headJson.getFlag() == 1) {
					// This local shadows the field, so the field keeps the user loaded in
					// initView.
					BeUser user = headJson.parsingObject("entity", BeUser.class);
					if (user == null) {
						ToastUtil.showToast(context, "请求失败");
					} else {
						// Both stores get the new user, so code reading either one sees the new
						// avatar.
						UserInfo.getInstance(context).loginUser(user, true);
						new SpUtil(context).setUser(user);
						// Uses getImg here, while initView draws from getAvator.
						PicassoUtil.showImage(context, user.getImg(), R.drawable.wd_tx, R.drawable.wd_tx, ivIcon, PicassoUtil.ImageType.round, 0.0F, false);
						ToastUtil.showToast(context, "修改成功");
					}
				} else {
					ToastUtil.showToast(context, headJson.getMsg());
				}

			}
		}, UserInfo.getInstance(context).getUserId(), userImg);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_user_info);
		userName = getView(R.id.user_name);
		minePhone = getView(R.id.mine_phone);
		ivIcon = getView(R.id.iv_icon);
		getView(R.id.ico_person).setOnClickListener(this);
		// Requires a logged-in user, since the fields are read without a null check.
		user = UserInfo.getInstance(context).getUser();
		userName.setText(user.getUserName());
		minePhone.setText(user.getMobile());
		PicassoUtil.showImage(context, user.getAvator(), R.drawable.wd_tx, R.drawable.wd_tx, ivIcon, PicassoUtil.ImageType.round, 0.0F, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ico_person:
			dialog.show();
			break;
		default:
			break;
		}
	}
}
