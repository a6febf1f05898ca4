/*
 * A screen on the activity_replacepassword layout. initView looks up its views, then initLisenter
 * makes both the back image and the finish button close the activity, each only when
 * PublicClass.isFastClick returns false.
 */
package com.galvafen.android.dressup.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.galvafen.android.dressup.PublicClass;
import com.galvafen.android.dressup.R;

public class InformationPhoneActivity extends Activity{
    private ImageView fanhui;//返回
    private EditText Information_phone,Information_password;
    private Button btn_code,btn_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replacepassword);
        // initView must run first, since initLisenter uses the views it assigns.
        initView();
        initLisenter();
    }

    private void initView() {
        fanhui = (ImageView) findViewById(R.id.fanhui);
        Information_phone = (EditText) findViewById(R.id.Information_phone);
        Information_password = (EditText) findViewById(R.id.Information_password);
        btn_code = (Button) findViewById(R.id.btn_code);
        btn_finish = (Button) findViewById(R.id.btn_finish);
    }
    private void initLisenter() {
        fanhui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
        // Like the back image, the finish button only closes the screen. A click that
        // PublicClass.isFastClick flags is ignored.
        btn_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!PublicClass.isFastClick()) {
                    finish();
                }
            }
        });
    }
}
