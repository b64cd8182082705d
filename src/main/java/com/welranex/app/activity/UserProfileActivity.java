/*
 * Shows the profile of the user whose id UserPrefs holds (avatar, name, sex, area, sign) and lets
 * each row be changed. BaseActivity's content setup runs initViews, bindListeners and loadData in
 * that order, so the row views exist before clicks are wired and before the fetched UserBean fills
 * them. Each row's click either edits in place through UserApi (avatar, sex, area) and posts a
 * ProfileUpdateEvent on the default EventBus after success, or starts AlterSignAcitivity and takes
 * the edited text back in onActivityResult. The user field is shared between the fetch, the editor
 * launches and the result handler.
 */
package com.welranex.app.activity;

import de.greenrobot.event.EventBus;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welranex.app.R;
import com.welranex.app.activity.base.BaseActivity;
import com.welranex.app.api.UserApi;
import com.welranex.app.db.UserPrefs;
import com.welranex.app.ui2.ResponseHandler;
import com.welranex.app.data.load.LoadResult;
import com.welranex.app.bean.UserBean;
import com.welranex.app.dialog.ActionSheet;
import com.welranex.app.dialog.AreaPickerDialog;
import com.welranex.app.dialog.base.BaseDialog;
import com.welranex.app.util.ImageUtils;
import com.welranex.app.util.PhotoPicker;
import com.welranex.app.util.UiUtils;
import com.welranex.app.view.CircleImageView;

import java.io.File;

public class UserProfileActivity extends BaseActivity {

	/**
	 * Posted after a profile change succeeds; path carries the new avatar's local file path after
	 * an avatar upload, and is null after a sex or area change.
	 */
	public static class ProfileUpdateEvent {
		public final String path;

		public ProfileUpdateEvent(String path) {
			this.path = path;
		}
	}

	PhotoPicker imagePicker = new PhotoPicker(4, 5, 6);
	private AreaPickerDialog addressDialog;
	private TextView addressText;
	private RelativeLayout addressLayout;
	private CircleImageView iconView;
	private RelativeLayout iconLayout;
	private TextView nameText;
	private RelativeLayout nameLayout;
	private TextView sexText;
	private RelativeLayout sexLayout;
	private TextView signText;
	private RelativeLayout signLayout;
	private UserBean user = new UserBean();

	@Override
	protected int getLayoutId() {
		return com.welranex.app.R.layout.activity_user_profile;
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		// Runs after initToolbar has already found the toolbar title view, so the title lands
		// there rather than on the window.
		setTitle("修改资料");
		iconLayout = ((RelativeLayout) findViewById(R.id.vg_user_icon));
		iconView = ((CircleImageView) findViewById(R.id.iv_user_icon));

		nameLayout = ((RelativeLayout) findViewById(R.id.vg_user_name));
		nameText = ((TextView) findViewById(R.id.tv_username));

		sexLayout = ((RelativeLayout) findViewById(R.id.vg_user_sex));
		sexText = ((TextView) findViewById(R.id.tv_sex));

		addressLayout = ((RelativeLayout) findViewById(R.id.vg_user_address));
		addressText = ((TextView) findViewById(R.id.tv_address));

		signLayout = ((RelativeLayout) findViewById(R.id.vg_user_sign));
		signText = ((TextView) findViewById(R.id.tv_sign));
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		iconLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		addressLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		super.loadData();
		UserApi.getUserInfo(UserPrefs.getUserId(),
				new ResponseHandler<UserBean>() {

					@Override
					public void onSuccess(LoadResult<UserBean> loadResult) {
						// user starts empty until this answer replaces it; the name and sign rows
						// and onActivityResult read it.
						user = loadResult.data;
						ImageUtils.display(iconView, loadResult.data
								.getImg());
						nameText.setText(loadResult.data.getName());
						// Maps the server code to a label: "u" shows 未知, "f" shows 女, and anything
						// else, null included, shows 男.
						String sex = loadResult.data.getSex();
						if ("u".equals(sex)) {
							sex = "未知";
						} else if ("f".equals(sex)) {
							sex = "女";
						} else {
							sex = "男";
						}
						sexText.setText(sex);
						addressText.setText(loadResult.data
								.getCityName());
						signText.setText(loadResult.data.getSign());
					}
				});
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		default:
			break;
		case R.id.vg_user_icon:
			// A fresh callback is set on each tap before the picker starts, replacing any earlier
			// one.
			imagePicker.setCallback(new PhotoPicker.OnImageListener() {

				public void onImageReady(final File file) {
					UserApi.uploadUserAvatar(file,
							new ResponseHandler() {

								public void onSuccess(LoadResult loadResult) {
									UiUtils.showShortToast("头像上传成功");
									// Shows the local file at once; the server's image URL is then
									// fetched again and stored with UserPrefs.setUserIcon, since
									// the upload answer itself is not read.
									ImageUtils.display(UserProfileActivity.this.iconView,
											file.getAbsolutePath());
									EventBus.getDefault().post(new ProfileUpdateEvent(file
											.getAbsolutePath()));
									UserApi.getUserInfo(UserPrefs.getUserId(),
											new ResponseHandler<UserBean>() {

												public void onSuccess(
														LoadResult<UserBean> loadResult) {
													UserPrefs.setUserIcon(loadResult.data
															.getImg());
												}
											});
								}
							});
				}
			});
			this.imagePicker.pickPhotoFromActivity(this);
			break;
		case R.id.vg_user_name:
			// Request code 3 routes the edited name back to the name case in onActivityResult.
			AlterSignAcitivity.start(this, 0, UserPrefs.getUserId(),
					user.getName(), 3);
			break;
		case R.id.vg_user_sex:
			final ActionSheet actionSheet = new ActionSheet(this);
			actionSheet.setItems("男", "女");
			actionSheet.setOnItemSelectedListener(new ActionSheet.OnItemSelectedListener() {
				public void onItemSelected(final int position) {
					// Item 0 is 男 and maps to Gender.Man; any other position maps to Gender.Woman,
					// and the label follows the same choice only after the server accepts it.
					UserApi.updateUser(null, position == 0 ? UserApi.Gender.Man
							: UserApi.Gender.Woman, null, null,
							new ResponseHandler() {
								public void onSuccess(LoadResult loadResult) {
									UiUtils.showShortToast("性别修改成功");
									UserProfileActivity.this.sexText.setText(position == 0 ? "男"
											: "女");
									EventBus.getDefault().post(new UserProfileActivity.ProfileUpdateEvent(null));
								}
							});
				}
			}); actionSheet.show();
			break;
		case R.id.vg_user_address:
			// The dialog and its confirm listener are built on the first tap and reused on later
			// taps.
			if (addressDialog == null) {
				addressDialog = new AreaPickerDialog(this);
				addressDialog.setConfirmListener(new BaseDialog.ConfirmListener<AreaPickerDialog.AreaSelection>() {
					public void onConfirm(Dialog dialog,
							final AreaPickerDialog.AreaSelection selection) {
						// The server gets the region's id as a string, while the label shows the
						// city name.
						UserApi.updateUser(null, null, null, "" + selection.region.id ,
								new ResponseHandler() {

									@Override
									public void onSuccess(LoadResult loadResult) {
										UiUtils.showShortToast("地址修改成功");
										addressText.setText(selection.city.name);
										EventBus.getDefault().post(new UserProfileActivity.ProfileUpdateEvent(null));
									}
								});
					}
				});
			}
			addressDialog.show();
			break;
		case R.id.vg_user_sign:
			// Request code 2 sends the edited sign back to the sign case in onActivityResult.
			AlterSignAcitivity.start(this, 1, UserPrefs.getUserId(),
					user.getSign(), 2);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker sees every result first, whatever its code, and only then are the editor
		// codes 3 and 2 checked.
		imagePicker.handleActivityResult(this, requestCode, resultCode, data);
		// A cancelled editor leaves the labels and user unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 3:
				// The name editor's result is read with the same getNewSign reader as the sign,
				// and both label and user are updated so a later launch starts from the new text.
				final String name = AlterSignAcitivity.getNewSign(data);
				nameText.setText(name);
				user.setName(name);
				break;
			case 2:
				final String sign = AlterSignAcitivity.getNewSign(data);
				signText.setText(sign);
				user.setSign(sign);
				break;
			}
		}
	}
}
