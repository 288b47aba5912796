/*
 * Runs the screen where the signed-in user edits their avatar, nickname, signature, sex, city and
 * birthday. onCreate seeds fields and widgets from the user stored in Preferences. Buttons and
 * dialogs then change those fields, and the save click passes them all to the presenter.
 * onModifySuccess stores the returned user, posts an event and closes the screen. A new avatar
 * takes several steps: a runtime permission request, the image picker, an onActivityResult branch,
 * a system crop intent writing into a cache file, then a second result that decodes, shows and
 * saves the bitmap as avatarPath. Nearly every tap also logs the same "profile_edit" event to two
 * trackers.
 */
package com.elnevan.kupi.ui.personal.modify;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.kupi.R;
import com.elnevan.kupi.bean.Bean;
import com.elnevan.kupi.bean.UserInfo;
import com.elnevan.kupi.event.BaseEvent;
import com.elnevan.kupi.pagejump.PageJumpIn;
import com.elnevan.kupi.ui.base.BaseCommonTitleActivity;
import com.elnevan.kupi.umevent.AppTrackUpload;
import com.elnevan.kupi.umevent.UmEventUtils;
import com.elnevan.kupi.utils.EventBusUtils;
import com.elnevan.kupi.utils.EventFactory;
import com.elnevan.kupi.utils.GlideCircleTransform;
import com.elnevan.kupi.utils.ImagePickerHelper;
import com.elnevan.kupi.utils.ImageUtils;
import com.elnevan.kupi.utils.Preferences;
import com.elnevan.kupi.utils.TimeUtils;
import com.elnevan.kupi.utils.ToastUtils;
import com.elnevan.kupi.widget.SimpleTextWatcher;
import com.elnevan.kupi.widget.wheel.DoubleWheelDialog;
import com.elnevan.kupi.widget.wheel.FiledName;
import com.elnevan.kupi.widget.wheel.SelectDataListener;
import com.elnevan.kupi.widget.wheel.SelectSecondLevelDataListener;
import com.elnevan.kupi.widget.wheel.TimeDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

public class EditProfileActivity extends BaseCommonTitleActivity
        implements View.OnClickListener, ModifyContract.IModifyView {

    private ImageView backButton;
    private TextView saveText;
    private RelativeLayout portraitLayout;
    private EditText nicknameEdit;
    private ImageView clearButton;
    private ModifyContract.IModifyPresenter presenter;
    private String avatarUrl;
    private String nickname;
    private ImageView headerImage;
    private TextView manText;
    private TextView womanText;
    private RelativeLayout cityLayout;
    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private TextView cityText;
    private String sex;
    private TextView sexText;
    private String province;
    private String city;
    private String birthday;
    private EditText signatureEdit;

    /**
     * Built at field initialisation with this activity. It opens the picker, and it supplies the
     * URI that onActivityResult reads for request code 1984.
     */
    private ImagePickerHelper imagePicker = new ImagePickerHelper(this);

    /**
     * Set only after a crop result has been decoded and written to disk. Until then it stays null,
     * and save sends a null file path.
     */
    String avatarPath;
    /**
     * Ties the crop intent started in cropImage to its branch in onActivityResult. Both sides read
     * this field, so changing it here keeps them matched.
     */
    private int cropRequestCode = 1111;

    /**
     * pickedUri is the source image passed to the crop intent. cropFile and cropOutputUri name the
     * empty file the crop activity writes into, and the crop result branch reads that file back.
     */
    Uri pickedUri;
    File cropFile;
    Uri cropOutputUri;

    /**
     * 0 until an image result arrives. It becomes 1 after request 8964 and 2 after request 1984,
     * and save only considers avatarPath when it is 1 or 2.
     */
    private int uploadType;

    /**
     * Consumes every key event whose code is ENTER, both down and up, so the field never receives
     * a newline. All other keys return false and get default handling.
     */
    private void blockEnterKey(EditText editText) {
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    /**
     * Runs only after onCreate has checked that the stored user is not null. The birthday comes in
     * the stored format and is turned into display form in initViews.
     */
    private void loadPreferences() {
        avatarUrl = Preferences.getUserInfo().getAvatar();
        nickname = Preferences.getUserInfo().getNickname();
        province = Preferences.getUserInfo().getProvince();
        city = Preferences.getUserInfo().getCity();
        birthday = Preferences.getUserInfo().getBirthdatFmt();
        sex = Preferences.getUserInfo().getSex();
    }

    /**
     * Must run after initViews, because it uses view references set there, including
     * signatureEdit.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);

        clearButton.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        nicknameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the text
                // field does not shift when the button appears.
                clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // 统计
        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus and clicking both log the same "name" event to UmEventUtils and
                // AppTrackUpload. The timestamp is the current time in milliseconds, as a string.
                if (hasFocus) {
                    UmEventUtils.onEvent(EditProfileActivity.this, "profile_edit", "action", "name");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "name", "clk", "");

                }
            }
        });
        nicknameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmEventUtils.onEvent(EditProfileActivity.this, "profile_edit", "action", "name");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "name", "clk", "");

            }
        });
        // 签名编辑框
        signatureEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the nickname tracking, with "signature" as the action value for both
                // focus gain and click.
                if (hasFocus) {
                    UmEventUtils.onEvent(EditProfileActivity.this, "profile_edit", "action", "signature");
                    AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "signature", "clk", "");

                }
            }
        });
        signatureEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmEventUtils.onEvent(EditProfileActivity.this, "profile_edit", "action", "signature");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "signature", "clk", "");

            }
        });
        // Both text fields go through blockEnterKey, so neither can hold a line break.
        blockEnterKey(nicknameEdit);
        // 禁止签名框换行
        blockEnterKey(signatureEdit);
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back);
        saveText = findViewById(R.id.tv_save);
        portraitLayout = findViewById(R.id.rl_edit_portrait);
        nicknameEdit = findViewById(R.id.et_edit_nickname);
        clearButton = findViewById(R.id.iv_delete_button);
        headerImage = findViewById(R.id.iv_user_header);

        nicknameEdit.setText(nickname);
        // Puts the cursor after the last character. nickname must be non-null here, or length()
        // throws.
        nicknameEdit.setSelection(nickname.length());

        // Shows the stored avatar URL cropped to a circle. The default header icon appears while
        // the image loads and when loading fails.
        Glide.with(this)
                .setDefaultRequestOptions(new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransform())
                        .error(R.mipmap.default_header_icon)
                        .placeholder(R.mipmap.default_header_icon))
                .load(avatarUrl)
                .into(headerImage);

        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        cityLayout.setOnClickListener(this);

        birthdayLayout = (RelativeLayout) findViewById(R.id.rl_birthday);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        cityText = (TextView) findViewById(R.id.tv_city);

        manText = (TextView) findViewById(R.id.tv_man);
        manText.setOnClickListener(this);

        womanText = (TextView) findViewById(R.id.tv_woman);
        womanText.setOnClickListener(this);

        sexText = (TextView) findViewById(R.id.tv_sex);

        signatureEdit = (EditText) findViewById(R.id.et_sign);
        // The signature is read straight from Preferences and is not kept in a field. Save reads
        // it back from the EditText.
        String signature = Preferences.getUserInfo().getIntroduce();
        signatureEdit.setText(signature);

        // Empty or null stored values leave the layout's own text in place. A birthday is
        // converted with toDisplayDate before it is shown.
        if (!TextUtils.isEmpty(birthday)) {
            birthdayText.setText(TimeUtils.toDisplayDate(birthday));
        }
        if (!TextUtils.isEmpty(city)) {
            cityText.setText(city);
        }
        // "1" is shown as 男 and "2" as 女. The selected button gets profile_women_background with
        // color_242424 text. The other button gets profile_men_background with white text. Any
        // other value, including null, marks neither button as selected.
        if ("1".equals(sex)) {
            sexText.setText("男");
            manText.setBackgroundResource(R.drawable.profile_women_background);
            womanText.setBackgroundResource(R.drawable.profile_men_background);
            manText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
            womanText.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else if ("2".equals(sex)) {
            sexText.setText("女");
            manText.setBackgroundResource(R.drawable.profile_men_background);
            womanText.setBackgroundResource(R.drawable.profile_women_background);
            manText.setTextColor(ContextCompat.getColor(this, R.color.white));
            womanText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
        } else {
            manText.setBackgroundResource(R.drawable.profile_men_background);
            womanText.setBackgroundResource(R.drawable.profile_men_background);
            manText.setTextColor(ContextCompat.getColor(this, R.color.white));
            womanText.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the null check, and finish plus return stop loadPreferences and
        // initViews from dereferencing a missing user.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        if (Preferences.getUserInfo() == null) {
            finish();
            return;
        }
        loadPreferences();
        initViews();
        bindListeners();

        // The instance is not kept here. The presenter field is filled only when setPresenter is
        // called on this view.
        new ModifyPresenter(this);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void onModifySuccess(Bean bean) {
        // A null bean is ignored and the screen stays open. Otherwise the payload is cast to
        // UserInfo and replaces the stored user before the event is posted.
        if (bean != null) {
            Preferences.saveUserInfo((UserInfo) bean.getData());
            BaseEvent baseEvent = EventFactory.createEvent();
            // Subscribers match on this exact type string, so renaming it breaks every listener
            // that checks for it.
            baseEvent.type = "TYPE_MODIFY_PROFILE_SUCCESS";
            EventBusUtils.post(baseEvent);

            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackClicked();
                break;
            case R.id.tv_save: {
                UmEventUtils.onEvent(this, "profile_edit", "action", "save");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "save", "clk", "");

                // The user id comes from Preferences at save time. Nickname and signature are read
                // from the fields now. sex, birthday, province and city are whatever was loaded or
                // last picked.
                UserInfo userInfo = Preferences.getUserInfo();
                // A file path is sent only when an image result arrived and cropping produced
                // avatarPath. For example, if uploadType is 1 but the crop was cancelled,
                // avatarPath is still null, so null is sent just as in the branch below.
                if (uploadType == 2 || uploadType == 1) {
                    // 上传图片
                    if (!TextUtils.isEmpty(avatarPath)) {
                        presenter.saveProfile(userInfo.getId(), nicknameEdit.getText().toString(), signatureEdit.getText().toString(), sex, birthday, province, city, avatarPath);
                    } else {
                        presenter.saveProfile(userInfo.getId(), nicknameEdit.getText().toString(), signatureEdit.getText().toString(), sex, birthday, province, city, null);
                    }
                } else {
                    presenter.saveProfile(userInfo.getId(), nicknameEdit.getText().toString(), signatureEdit.getText().toString(), sex, birthday, province, city, null);
                }

                break;
            }
            case R.id.iv_delete_button:
                nicknameEdit.setText("");
                break;
            case R.id.rl_edit_portrait:
                // 编辑头像
                UmEventUtils.onEvent(this, "profile_edit", "action", "head");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "head", "clk", "");

                // On API 23 and up, the three permissions are requested with code 101, and the
                // answer arrives at permissionSuccess or permissionFailure. Older versions grant
                // permissions at install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PermissionGen.with(this)
                            .addRequestCode(101)
                            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
                            )
                            .request();

                } else {

                    imagePicker.pickImage();

                }
                break;
            case R.id.tv_man:
                // 男
                UmEventUtils.onEvent(this, "profile_edit", "action", "sex");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "sex", "clk", "");

                // Marks 男 as selected with the same drawable and colour pairing initViews uses for
                // "1", and records sex as "1". The 女 branch below is the mirror image.
                manText.setBackgroundResource(R.drawable.profile_women_background);
                manText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));

                womanText.setBackgroundResource(R.drawable.profile_men_background);
                womanText.setTextColor(ContextCompat.getColor(this, R.color.white));
                sex = "1";
                sexText.setText("男");
                break;
            case R.id.tv_woman:
                // 女
                UmEventUtils.onEvent(this, "profile_edit", "action", "sex");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "sex", "clk", "");

                manText.setBackgroundResource(R.drawable.profile_men_background);
                manText.setTextColor(ContextCompat.getColor(this, R.color.white));
                womanText.setBackgroundResource(R.drawable.profile_women_background);
                womanText.setTextColor(ContextCompat.getColor(this, R.color.color_242424));
                sex = "2";
                sexText.setText("女");
                break;
            case R.id.rl_city:
                // 城市选择
                // 统计
                UmEventUtils.onEvent(this, "profile_edit", "action", "city");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "city", "clk", "");

                // The dialog reads its choices as described by the FiledName arguments, and it
                // reports its pick through onSecondLevelDataSelected.
                DoubleWheelDialog doubleWheelDialog = new DoubleWheelDialog(EditProfileActivity.this);

                doubleWheelDialog.setData("常驻地",
                        new FiledName("city.json", "citylist", "city",
                                "area", "name", "name", "s"));

                doubleWheelDialog.setSelectListener(new SelectSecondLevelDataListener() {
                    @Override
                    public void onSecondLevelDataSelected(String s, int firstPosition, int secondPosition) {
                        if (s != null) {
                            // The pick must split into exactly two parts on "-". For example,
                            // "A-B" gives province A and city B. "A" or "A-B-C" is ignored, and
                            // the previous values stay.
                            String[] split = s.split("-");
                            if (split != null && split.length == 2) {
                                province = split[0];
                                city = split[1];
                                cityText.setText(city);
                            }
                        }
                    }
                });
                doubleWheelDialog.show();
                break;
            case R.id.rl_birthday:
                // 时间选择
                // 统计

                UmEventUtils.onEvent(this, "profile_edit", "action", "birthday");
                AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "birthday", "clk", "");

                // Today's date must split on "-" into year, month and day. The fallback start is
                // today's month and day with the year minus 18.
                String currentTimestamp = TimeUtils.formatDate(System.currentTimeMillis());
                String[] split = currentTimestamp.split("-");

                TimeDialog timeDialog;
                // The stored birthday is used as the start only when it splits into exactly three
                // parts. Integer.valueOf throws NumberFormatException if any part is not numeric,
                // and the same holds for today's parts.
                if (!TextUtils.isEmpty(birthday)) {
                    String[] bir = birthday.split("-");
                    if (bir != null && bir.length == 3) {
                        timeDialog = new TimeDialog(this,
                                Integer.valueOf(bir[0]),
                                Integer.valueOf(bir[1]),
                                Integer.valueOf(bir[2]));
                    } else {
                        timeDialog = new TimeDialog(this,
                                Integer.valueOf(split[0]) - 18,
                                Integer.valueOf(split[1]),
                                Integer.valueOf(split[2]));
                    }
                } else {
                    timeDialog = new TimeDialog(this,
                            Integer.valueOf(split[0]) - 18,
                            Integer.valueOf(split[1]),
                            Integer.valueOf(split[2]));
                }

                timeDialog.setSelectListener(new SelectDataListener() {
                    @Override
                    public void onDataSelected(String s, int position) {
                        // The picked string is kept in stored form for saving and shown in display
                        // form.
                        birthday = TimeUtils.toStoredDate(s);
                        birthdayText.setText(TimeUtils.toDisplayDate(s));
                    }
                });
                timeDialog.show();
                break;
        }
    }

    @Override
    public boolean isTitleBarShown() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through onBackClicked so it logs the same "back" event as the
        // on-screen button. Returning true skips the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClicked();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes without saving, so any unsaved edits are dropped.
     */
    void onBackClicked() {
        UmEventUtils.onEvent(this, "profile_edit", "action", "back");
        AppTrackUpload.uploadEvent("", Preferences.getUserId(), "", "profile_edit", "action", String.valueOf(System.currentTimeMillis()), "back", "clk", "");

        finish();
    }

    @Override
    public void setPresenter(ModifyContract.IModifyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. A cancelled picker or crop returns here and leaves uploadType,
        // avatarPath and the shown avatar as they were.
        if (resultCode != -1) {
            return;
        }
        Bitmap bitmap = null;

        // This code takes the image URI from the returned intent, so a null intent skips it.
        // Nothing else below matches in that case.
        if (requestCode == 8964 && data != null) {
            pickedUri = data.getData();
            uploadType = 1;
            cropImage(pickedUri);
            return;
        }
        // This code ignores the intent and uses the URI that imagePicker kept when it started the
        // request.
        if (requestCode == 1984) {
            pickedUri = imagePicker.getPhotoUri();
            uploadType = 2;
            cropImage(pickedUri);
            return;
        }
        if (requestCode == cropRequestCode) { // 裁剪
            try {
                if (cropOutputUri != null) {
                    // The crop activity writes its result into cropOutputUri rather than returning
                    // data. The stream is closed in finally even if decoding throws.
                    InputStream cropStream = getContentResolver().openInputStream(cropOutputUri);
                    try {
                        bitmap = BitmapFactory.decodeStream(cropStream);
                    } finally {
                        if (cropStream != null) {
                            cropStream.close();
                        }
                    }
                    Glide.with(this)
                            .setDefaultRequestOptions(new RequestOptions()
                                    .centerCrop()
                                    .circleCrop()
                                    .error(R.mipmap.default_header_icon)
                                    .placeholder(R.mipmap.default_header_icon))
                            .asBitmap()
                            .load(bitmap)
                            .into(headerImage);
                }

                // The bitmap is null when decoding fails, so nothing is saved. Any exception is
                // printed and swallowed, and avatarPath keeps its previous value.
                if (bitmap != null) {
                    avatarPath = ImageUtils.saveBitmap("" + System.currentTimeMillis(), bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    private void cropImage(Uri uri) {
        // Each crop gets a new file in the external cache, named by the current milliseconds.
        // Deleting and recreating it guarantees an empty target. An IOException is only printed,
        // and the URI is still built.
        cropFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            if (cropFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                cropFile.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            cropFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        cropOutputUri = Uri.fromFile(cropFile);

        Intent intent = new Intent("com.android.camera.action.CROP");
        // From API 24 on, the crop activity needs this grant to read the source URI.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // 下面这段代码是截图1:1
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);// 支持缩放
        // Asking for no returned data makes the crop activity write to EXTRA_OUTPUT. That file is
        // what onActivityResult reads.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);// 关掉face detection

        try {
            startActivityForResult(intent, cropRequestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionGen calls the method annotated with the matching request code, here 101.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionSuccess(requestCode = 101)
    public void permissionSuccess() {
        imagePicker.pickImage();
    }

    @PermissionFail(requestCode = 101)
    public void permissionFailure() {
        // Offers two choices: Cancel just closes the dialog, and the other button opens the app's
        // settings page through PageJumpIn.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permission_hint));
        builder.setMessage(getString(R.string.camera_permission_hint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PageJumpIn.jumpToAppSettings(EditProfileActivity.this);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
