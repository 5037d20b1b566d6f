/*
 * Declares one callback with no arguments for each choice that a photo-source picker can report.
 */
package com.valbevik.framework.image.ist;

/**
 * Des: 选择头像：拍照、相册、取消
 */
public interface OnPhotoListener {

    void onCamera();

    void onCancel();

    void onPhoto();
}
