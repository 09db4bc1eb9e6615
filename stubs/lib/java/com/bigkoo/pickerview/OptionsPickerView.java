// Stand-in for Android-PickerView 3.x OptionsPickerView, its Builder and OnOptionsSelectListener,
// with only the members PersonDataActivity calls; not the real library. It is a bottom dialog
// with Cancel/Submit and a list of the options: a tap picks a row, Submit reports its index.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    /** Called with the chosen indexes (only the first column exists here) and the Submit view. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int dividerColor = 0xFFD5D5D5;
        private String submitText = "确定";
        private String cancelText = "取消";
        private int selectOption;
        private int textColorCenter = 0xFF2A2A2A;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setSubmitText(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setSelectOptions(int option1) {
            this.selectOption = option1;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /** Text size of the options, in sp. */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder b;
    private final List<T> items = new ArrayList<>();
    private int selected;

    private OptionsPickerView(Builder builder) {
        this.b = builder;
        this.selected = builder.selectOption;
    }

    public void setPicker(List<T> options) {
        items.clear();
        if (options != null) {
            items.addAll(options);
        }
    }

    public void show() {
        final Context ctx = b.context;
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = ctx.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(ctx);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = barButton(ctx, b.cancelText, Gravity.START | Gravity.CENTER_VERTICAL, dp);
        final TextView submit = barButton(ctx, b.submitText, Gravity.END | Gravity.CENTER_VERTICAL, dp);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, (int) (44 * dp), 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(0, (int) (44 * dp), 1f));
        root.addView(bar);

        final List<String> labels = new ArrayList<>();
        for (T item : items) {
            labels.add(String.valueOf(item));
        }
        if (selected < 0 || selected >= labels.size()) {
            selected = 0;
        }
        // Unlike the library's scrolling wheel, where the centred item is the pick, this stub
        // shows the options as a plain list: a tapped row becomes the pick and is drawn in
        // textColorCenter.
        final ListView list = new ListView(ctx);
        list.setDivider(new ColorDrawable(b.dividerColor));
        list.setDividerHeight(Math.max(1, (int) dp));
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx,
                android.R.layout.simple_list_item_1, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(b.contentTextSize);
                tv.setTextColor(position == selected ? b.textColorCenter : 0xFFA8A8A8);
                return tv;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        list.setSelection(selected);
        root.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (b.listener != null && !labels.isEmpty()) {
                    b.listener.onOptionsSelect(selected, 0, 0, v);
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private static TextView barButton(Context ctx, String text, int gravity, float dp) {
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF057DFF);
        tv.setGravity(gravity);
        int pad = (int) (16 * dp);
        tv.setPadding(pad, 0, pad, 0);
        return tv;
    }
}
