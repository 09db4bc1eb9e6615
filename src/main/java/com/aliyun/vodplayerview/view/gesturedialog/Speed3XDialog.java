/*
 * Shows a looping GIF animation in a fixed-size popup window and places it over a given view. The
 * width and height come from two dimension resources. show(View) centres the popup horizontally on
 * the view and drops it one eighth of the view's spare height below the view's top.
 */
package com.aliyun.vodplayerview.view.gesturedialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.aliyun.vodplayer.R;
import com.bumptech.glide.Glide;

public class Speed3XDialog extends PopupWindow {

    private int mDialogWidth;
    private int mDialogHeight;
    ImageView mImageView;

    public Speed3XDialog(Context context) {
        Context dialogContext = context.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) dialogContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //这里获取到弹窗的View
        View view = inflater.inflate(R.layout.alivc_dialog_speed, null);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(view);
        mImageView = view.findViewById(R.id.speed_image);
        // Glide gets the caller's context rather than the application context used for inflating,
        // so the GIF load is bound to that context. The popup's size comes from the dimension
        // resources, not from the measured layout.
        Glide.with(context).asGif().load(R.drawable.kuaijin).into(mImageView);
        mDialogWidth = context.getResources()
                .getDimensionPixelSize(R.dimen.alivc_player_speed_dialog_size);

        mDialogHeight = context.getResources()
                .getDimensionPixelSize(R.dimen.alivc_player_rate_item_height);

        setWidth(mDialogWidth);
        setHeight(mDialogHeight);
    }

    /**
     * 显示弹窗
     */

    public void show(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // TOP|LEFT gravity makes the offsets absolute screen coordinates from the top-left.
        // Example: a view at (100, 200) sized 600x400 with a 200x80 popup gives x = 100 +
        // (600-200)/2 = 300 and y = 200 + (400-80)/8 = 240, using integer division.
        showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0] + (view.getRight() - view
                .getLeft() - mDialogWidth) / 2, location[1] + (view.getBottom() - view
                .getTop() - mDialogHeight) / 8);
    }
}
