/*
 * Weixin OAuth callback activity whose behavior is wholly inherited from its base.
 */
package com.brabetra.bbz.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
