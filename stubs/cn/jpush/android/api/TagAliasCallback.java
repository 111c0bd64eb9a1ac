// Stand-in for JPush's alias/tags result callback (see JPushInterface.java).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
