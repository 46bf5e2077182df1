/*
 * Shows the static about layout; findView is left empty because nothing on this screen is wired to
 * code.
 */
package com.NormeTor.Teleported;

import android.os.Bundle;

import com.NormeTor.Teleported.entity.CommonActivity;

/**
 * 关于页面
 */
public class AboutActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	public void findView() {
	}
}
