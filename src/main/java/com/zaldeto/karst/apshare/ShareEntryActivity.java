/*
 * Reuses the ShareSDK Alipay share handler activity unchanged, adding no behavior of its own.
 */
package com.zaldeto.karst.apshare;

import cn.sharesdk.alipay.share.AlipayHandlerActivity;

public class ShareEntryActivity extends AlipayHandlerActivity {
}
