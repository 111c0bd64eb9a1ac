// Stand-in for ShareSDK's Alipay share callback screen: no Alipay client here, so it is a plain Activity.
package cn.sharesdk.alipay.share;

import android.app.Activity;

public class AlipayHandlerActivity extends Activity {
}
