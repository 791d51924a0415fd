/*
 * Full-screen modal loading dialog with a spinner and optional text. The constructor stores the
 * notice. The first show triggers onCreate, which inflates the layout, binds the views and applies
 * the notice. Back presses and outside touches do not close it, so the calling code must dismiss
 * it.
 */
package com.talrarex.wallpaperservice.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.SpinKitView;
import com.talrarex.wallpaperservice.R;

public class LoadingDialog extends Dialog {
    private static final String TAG = "LoadingDialog";

    /**
     * Kept from the constructor but not read again here.
     */
    private Context mContext;

    @BindView(R.id.spinkLoading)
    SpinKitView spinkLoading;
    @BindView(R.id.tvLoading)
    TextView tvLoading;

    private String mNotice;

    /**
     * R.style.Dialog supplies the base window theme before show adjusts the layout parameters.
     */
    public LoadingDialog(@NonNull Context context, String notice) {
        super(context, R.style.Dialog);

        mContext = context;
        mNotice = notice;
    }

    @Override
    public void show() {
        // The guard stops the window setup and super.show() from running again while the dialog is
        // visible.
        if (!isShowing()) {
            Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Replaced by the TYPE_SYSTEM_ALERT call below, since the last setType before showing
            // is the one applied.
            w.setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);
            //设置布局参数  横充满，纵向插入进去
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;          // 设置宽度
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.alpha = 1f;      // 透明度
            lp.dimAmount = 0.2f;  //背景黑暗度

            w.setAttributes(lp);
            //设置位置
            w.setGravity(Gravity.CENTER);
            // FLAG_DIM_BEHIND is what makes dimAmount 0.2 darken the screen behind the dialog.
            w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); // 该类型的窗体总在应用程序窗的上面
            setCanceledOnTouchOutside(false);//禁止点击窗口外任一地方的退出
            super.show();

        }
    }

    @Override
    public void onBackPressed() {
        //屏蔽掉返回键
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_dialog, null);
        setContentView(view);
        // Binding happens after setContentView, so the views can be found in the inflated layout.
        ButterKnife.bind(this, view);

        setLoadingText(mNotice);
    }

    /**
     * Call only after onCreate has run, because tvLoading is null until binding. A null or empty
     * notice hides the text view.
     */
    public void setLoadingText(String notice){
        if (TextUtils.isEmpty(notice)) {
            tvLoading.setVisibility(View.GONE);
        } else {
            tvLoading.setVisibility(View.VISIBLE);
            tvLoading.setText(notice);
        }
    }

}
