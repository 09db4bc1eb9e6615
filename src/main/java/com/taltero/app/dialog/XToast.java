/*
 * Imitates a toast with a plain Dialog that shows a message for a set number of milliseconds.
 * makeText builds an instance, stores the duration and sets the text. show then displays the
 * dialog and posts its dismissal on a Handler. Construction, text setting and showing each catch
 * exceptions and only print the stack trace, so a failure leaves the object in place instead of
 * throwing.
 */
package com.taltero.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.TextView;

import com.taltero.app.R;

public class XToast {

    private int mDuration;
    private TextView mTextView;
    private Context mContext;
    private Handler mHandler;
    private Dialog dialog;

    public static final int LENGTH_SHORT  = 1500;
    public static final int LENGTH_LONG  = 3000;

    public XToast(Context context){
        try {
            mContext = context;
            // The Handler binds to the calling thread's Looper, so the dismiss runs on the thread
            // that built the toast.
            mHandler = new Handler();
            dialog = new Dialog(mContext,R.style.XToastDialogStyle);
            dialog.setContentView(R.layout.xtoast_layout);
            mTextView = dialog.findViewById(R.id.mbMessage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static XToast makeText(Context context,CharSequence text,int duration){
        XToast xToast = new XToast(context);
        try {
            xToast.mDuration = duration;
            // If the constructor failed, mTextView is null, and the exception from this line is
            // caught, which leaves a toast with no text set.
            xToast.mTextView.setText(text);
        }catch (Exception e){
            e.printStackTrace();
        }
        return xToast;
    }

    public static XToast makeText(Context context,int resourcesID,int duration){
        try {
            // An unknown resource id falls back to an empty message with the same duration.
            return makeText(context,context.getResources().getString(resourcesID),duration);
        }catch (Resources.NotFoundException e){
            e.printStackTrace();
            return makeText(context,"",duration);
        }
    }

    /**
     * Shows the dialog and dismisses it once the duration has passed.
     */
    public void show(){
        try {
            dialog.show();
            // The dismiss is posted mDuration ms after show. The duration is not checked, so any
            // int, such as LENGTH_SHORT (1500), is used as is. By then the activity may be gone.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },mDuration);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
