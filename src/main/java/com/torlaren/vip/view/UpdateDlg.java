/*
 * Non-cancellable dialog that shows the new version from an Upgrade and lets the user decline or
 * accept it. onCreate inflates the layout and injects the annotated views, then bindView fills in
 * the text and wires both buttons to onClick. onClick passes the user's choice to a static
 * DlgListener and then dismisses the dialog.
 */
package com.torlaren.vip.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torlaren.common.annotation.ViewInject;
import com.torlaren.common.annotation.helper.ViewUtils;
import com.torlaren.ui.dialog.BaseDialog;
import com.torlaren.vip.R;
import com.torlaren.vip.data.model.update.Upgrade;

public class UpdateDlg extends BaseDialog implements View.OnClickListener {
    @ViewInject(R.id.btn_cancel)
    private Button mBtnCancel;
    @ViewInject(R.id.btn_upgrade)
    private Button mBtnUpgrade;
    @ViewInject(R.id.tv_content)
    private TextView mTvContent;
    private Upgrade mUpgrade;


    public interface DlgListener{
        void cancel();
        void upgrade();
    }

    /**
     * Static and shared by every instance; registerListener overwrites it, and while it is null a
     * button press only closes the dialog.
     */
    private static DlgListener mListener;

    public UpdateDlg(Context context, Upgrade upgrade) {
        super(context, R.style.common_dlg);
        mUpgrade = upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_dlg);
        ViewUtils.inject(this, this.getWindow().getDecorView());
        bindView();
        setCancelable(false);//触摸屏幕和点击back键均不消失
        /**
         * lsitener可以拦截在合适的地方
         */
        setOnKeyListener(null);
    }

    /**
     * @desc 绑定界面
     */
    private void bindView() {

        StringBuilder sb = new StringBuilder();
        sb.append("新版本：").append(mUpgrade.getVer());
        mTvContent.setText(sb.toString());
        mBtnCancel.setOnClickListener(this);
        mBtnUpgrade.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch notifies the listener before dismissing, so the listener runs while the
        // dialog is still showing; clicks on any other view have no effect.
        switch (v.getId()) {
            case R.id.btn_cancel: {
                if(mListener!=null){
                    mListener.cancel();
                }
                UpdateDlg.this.dismiss();
            }break;
            case R.id.btn_upgrade:{
                if(mListener!=null){
                    mListener.upgrade();
                }
                UpdateDlg.this.dismiss();
            }break;
        }
    }

    public static void registerListener(DlgListener listener){
        mListener = listener;
    }


}
