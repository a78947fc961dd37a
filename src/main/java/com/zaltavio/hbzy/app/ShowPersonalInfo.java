package com.zaltavio.hbzy.app;

import android.app.Activity;

/**
 * 个人资料的查看界面：电话列表（PhoneSelectAdapter）所在的界面。首次提交中没有界面打开它，也没有调用它的成员
 */
public class ShowPersonalInfo extends Activity {
}
