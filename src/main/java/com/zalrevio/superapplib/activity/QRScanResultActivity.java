/*
 * Shows the text passed in the launching Intent's "result" extra, adds a header with a title and a
 * back control that closes the screen, and offers a button that copies the shown text to the
 * clipboard and confirms with a toast.
 */
package com.zalrevio.superapplib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.utils.ThemeUtils;
import com.zalrevio.superapplib.utils.ToastUtil;
import com.zalrevio.superapplib.utils.ViewUtil;
import com.zalrevio.superapplib.widget.SoftHeadView;

public class QRScanResultActivity extends Activity {
    // 展示二维码扫描的内容
    private String resultStr = null;
    private SoftHeadView mHeadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_qrscan_result);

        // 获取Intent传入参数
        resultStr = getIntent().getStringExtra("result");

        // 初始化各项界面空间
        initView();
        // Must run after initView, because that is where mHeadView is looked up; swapping the two
        // calls would leave mHeadView null here.
        initHeadView();


    }

    private void initHeadView() {
        mHeadView.setLeftLayoutVisibility(View.VISIBLE);
        mHeadView.setLeftLayoutVisibility(View.VISIBLE);
        mHeadView.setLeftLabelVisibility(View.VISIBLE);
        mHeadView.setLeftLableText(R.string.scan_result_title);
    }

    private void initView() {
        final TextView resultView = findViewById(R.id.string_content);
        mHeadView = findViewById(R.id.head_view);
        findViewById(R.id.ly_left).setOnClickListener(v -> finish());
        resultView.setText(resultStr);
        Button button = findViewById(R.id.button_copy);
        ThemeUtils.getInstance().setButton(button);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies what the view currently shows, trimmed, rather than resultStr itself.
                String content = resultView.getText().toString().trim();
                ViewUtil.setClipText(content);
                ToastUtil.showToastDefault(getBaseContext(), R.string.copy_success);
            }
        });
    }
}
