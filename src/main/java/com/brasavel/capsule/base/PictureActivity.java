/*
 * Base activity for screens that need a picture file path and leave what to do with it to
 * subclasses. showPopupMenu requests storage and camera permissions through PermissionUtils. The
 * system result is forwarded back to PermissionUtils, and the granted callback opens
 * SelectPictureActivity with cropping. As a dialog click listener, the activity can also launch
 * the camera, using a MediaStore entry kept in imageFileUri, or the system picker.
 * onActivityResult turns each of the three results into a path for the abstract handleTakePicture.
 */
package com.brasavel.capsule.base;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.lidroid.xutils.util.LogUtils;
import com.brasavel.capsule.R;
import com.brasavel.capsule.ui.SelectPictureActivity;
import com.brasavel.utils.PermissionUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;

import java.io.File;

/**
 * 此类中所有的操作基本都建议只返回路径。
 * 其他操作请在子类实现。
 */
public abstract class PictureActivity extends BaseActivity implements DialogInterface.OnClickListener {

    public static final int CAMERA_RESULT = 1001;//照相机
    public static final int PIC_RESULT = 1002;//相册
    public static final int REQUEST_SELECT_PICTURE = 1003;//直接选择照片并裁剪照片

    /**
     * Written by takeCamera and read back when CAMERA_RESULT returns, because the camera writes
     * the photo to this URI.
     */
    protected Uri imageFileUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 开启摄像头拍照的方法
     */
    private void takeCamera() {
        // A failed insert is only logged. A null URI then leads to the cant_insert_album toast
        // instead of launching the camera.
        try {
            // 在相册中新建一条记录，作为拍照输出位置
            imageFileUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            LogUtils.e("TakeCamera Error !", e);
        }
        if (imageFileUri != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
            // The camera is started only when Utility.isIntentSafe accepts the intent; otherwise a
            // toast reports that no camera app is available.
            if (Utility.isIntentSafe(this, intent)) {
                startActivityForResult(intent, CAMERA_RESULT);
            } else {
                ToastUtil.show(this, R.string.dont_have_camera_app);
            }
        } else {
            ToastUtil.show(this, R.string.cant_insert_album);
        }
    }

    /**
     * 选择系统相册的方法
     */
    private void selectPic() {
        // The catch covers launch failures such as ActivityNotFoundException when no app handles
        // ACTION_GET_CONTENT for images.
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PIC_RESULT);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this, R.string.cant_select_album);
        }
    }

    /**
     * 申请存储和相机权限，获得后打开选图界面
     */
    protected void showPopupMenu() {
        PermissionUtils.requestMultiPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, this);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Picking goes through SelectPictureActivity with cropping requested, and its path comes
        // back under REQUEST_SELECT_PICTURE.
        // Each granted permission is reported; the picker opens once, on the camera's (code 4).
        if (requestCode != 4) {
            return;
        }
        Intent intent =new Intent(this,SelectPictureActivity.class);
        intent.putExtra("need_crop",true);
        startActivityForResult(intent,REQUEST_SELECT_PICTURE);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handing the system's result to PermissionUtils with this as listener is what triggers
        // onPermissionGranted.
        PermissionUtils.requestPermissionsResult(this,requestCode,permissions,grantResults,this);
    }

    /**
     * 获取相片结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped without a message.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_RESULT:
                    LogUtils.e("URL ==  " + "拍照返回的结果" + imageFileUri);
                    // With EXTRA_OUTPUT set, the result intent is not used; the path comes from
                    // the URI stored before launch.
                    Uri uri = imageFileUri;
                    String path = Utility.getPicPathFromUri(uri, this);
                    // The path must resolve and the file must exist before the subclass sees it;
                    // otherwise the user gets the cant_found_select_image toast.
                    if (path != null && new File(path).exists()) {
                        handleTakePicture(path);
                    } else {
                        ToastUtil.show(this, R.string.cant_found_select_image);
                    }


                    break;
                case PIC_RESULT:
                    uri = data.getData();
                    path = Utility.getPicPathFromUri(uri, this);
                    if (path != null && new File(path).exists()) {
                        handleTakePicture(path);
                    } else {
                        ToastUtil.show(this, R.string.cant_found_select_image);
                    }


                    break;
                case REQUEST_SELECT_PICTURE:
                    // A missing result intent is dropped without a toast.
                    if (data == null) {
                        return;
                    }
                    // The picker's path is handed on without the existence check that the camera
                    // and album branches apply.
                    path = data.getStringExtra("selected_picture_path");
                    LogUtils.e("URL ==  " + "REQUEST_SELECT_PICTURE" + path);
                    handleTakePicture(path);
                    break;
            }
        }

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Item 0 launches the camera and item 1 the album; any other index does nothing.
        switch (i) {
            case 0:
                takeCamera();
                break;
            case 1:
                selectPic();
                break;
        }
    }


    /**
     * 根据路径做其他操作的界面
     */
    public abstract void handleTakePicture(String path);


}
