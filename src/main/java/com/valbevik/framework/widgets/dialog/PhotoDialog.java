/*
 * Shows a dialog with camera, photo and cancel buttons whose taps are forwarded to an
 * OnPhotoListener, after which the dialog closes. Touching outside the dialog does not close it.
 */
package com.valbevik.framework.widgets.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.valbevik.framework.R;
import com.valbevik.framework.image.ist.OnPhotoListener;

public class PhotoDialog extends Dialog {

    private OnPhotoListener onPhoto;

    public PhotoDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public PhotoDialog(Context context, OnPhotoListener onPhoto) {
        // init runs inside this call, before onPhoto is assigned; that works because the listener
        // is read only when a button is tapped.
        this(context, R.style.transparentDialog);
        this.onPhoto = onPhoto;
    }


    private void init() {
        setCanceledOnTouchOutside(false);
        // Inflated without a parent because setContentView attaches it to the dialog window.
        @SuppressLint("InflateParams") View dialogRootView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_photo, null);
        // onClickBtn is a field initializer, which runs before the constructor body, so it is
        // already set when init runs.
        dialogRootView.findViewById(R.id.btn_camera).setOnClickListener(onClickBtn);
        dialogRootView.findViewById(R.id.btn_cancel).setOnClickListener(onClickBtn);
        dialogRootView.findViewById(R.id.btn_photo).setOnClickListener(onClickBtn);
        setContentView(dialogRootView);
    }

    /**
     * Only the listener constructor sets onPhoto; without it a button just closes the dialog.
     */
    private View.OnClickListener onClickBtn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (onPhoto == null) {
                dismiss();
                return;
            }
            int id = v.getId();
            if (id == R.id.btn_camera) {
                onPhoto.onCamera();
            } else if (id == R.id.btn_cancel) {
                onPhoto.onCancel();
            } else if (id == R.id.btn_photo) {
                onPhoto.onPhoto();
            }
            // Dismisses after every tap, including one with an unmatched id.
            dismiss();
        }
    };
}
