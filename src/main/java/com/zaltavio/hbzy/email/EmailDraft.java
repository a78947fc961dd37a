/*
 * Opens the message list on the default account's Drafts folder by writing the account uuid and
 * the folder name into the intent before the superclass's onCreate runs.
 */
package com.zaltavio.hbzy.email;

import android.content.Intent;
import android.os.Bundle;

import com.melletix.k9.Preferences;

/**
 * 草稿（草稿箱） 继承来的邮件列表
 *
 */
public class EmailDraft extends EmailMessageList {
	/**
	 * OnCreate() 方法中直接写配置信息
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes sure there is an intent to hold the extras.
		if (super.getIntent() == null) {
			super.setIntent(new Intent());
		}
		super.getIntent().putExtra("account", Preferences.getPreferences(this).getDefaultAccount().getUuid());//使用account账户
		super.getIntent().putExtra("folder", "Drafts");// 通过folder获取
		super.onCreate(savedInstanceState);
	}

}
