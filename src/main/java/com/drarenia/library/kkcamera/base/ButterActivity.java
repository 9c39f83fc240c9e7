/*
 * Activity base that sets the subclass's layout during onCreate and then calls initView, so the
 * views exist when initView runs.
 */
package com.drarenia.library.kkcamera.base;

import android.os.Bundle;

public abstract class ButterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResID());
        initView();
    }

    protected void initView() {
    }

    protected abstract int layoutResID();

}
