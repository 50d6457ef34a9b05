package com.quarotec.androidp2pclientwithlt.deviceSettings;

import com.quarotec.androidp2pclientwithlt.BaseActivity;

// 设备设置界面的基类
public class SettingBaseActivity extends BaseActivity {
}
