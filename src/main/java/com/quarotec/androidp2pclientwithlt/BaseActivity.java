package com.quarotec.androidp2pclientwithlt;

import androidx.appcompat.app.AppCompatActivity;

// 所有界面的基类
public class BaseActivity extends AppCompatActivity {
    // 侧滑返回开关, 子类在触摸时设置
    protected boolean disableSlidingBack = false;
}
