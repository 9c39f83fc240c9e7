/*
 * Weixin payment callback activity whose behavior is wholly inherited from its base.
 */
package com.brabetra.bbz.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
