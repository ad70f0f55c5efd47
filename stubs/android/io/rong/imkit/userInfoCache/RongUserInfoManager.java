// Plain stand-in for the RongCloud IMKit user info cache, written for this project (no SDK code).
package io.rong.imkit.userInfoCache;

import android.text.TextUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

/** User info cache, filled by refreshUserInfoCache or (when caching is on) by the app's provider. */
public class RongUserInfoManager {
    private static RongUserInfoManager sInstance;
    private final Map<String, UserInfo> cache = new HashMap<>();
    private RongIM.UserInfoProvider provider;
    private boolean cacheEnabled;

    private RongUserInfoManager() {
    }

    public static synchronized RongUserInfoManager getInstance() {
        if (sInstance == null) sInstance = new RongUserInfoManager();
        return sInstance;
    }

    /** Stand-in: empty cache, no provider (done by RongIM.init). */
    public synchronized void reset() {
        cache.clear();
        provider = null;
        cacheEnabled = false;
    }

    public void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean isCacheUserInfo) {
        synchronized (this) {
            this.provider = provider;
            this.cacheEnabled = isCacheUserInfo;
        }
    }

    /** Cached info, else asks the provider (synchronously); null for an empty id or unknown user. */
    public UserInfo getUserInfo(String userId) {
        if (TextUtils.isEmpty(userId)) return null;
        RongIM.UserInfoProvider p;
        synchronized (this) {
            UserInfo hit = cache.get(userId);
            if (hit != null) return hit;
            p = provider;
        }
        if (p == null) return null;
        UserInfo info = p.getUserInfo(userId);
        if (info != null) {
            synchronized (this) {
                if (cacheEnabled && !cache.containsKey(userId)) cache.put(userId, info);
            }
        }
        return info;
    }

    /** Puts (or replaces) a user in the cache; the screens redraw on the next main-looper turn. */
    public void setUserInfo(UserInfo info) {
        if (info == null || TextUtils.isEmpty(info.getUserId())) return;
        synchronized (this) {
            cache.put(info.getUserId(), info);
        }
        RongIMClient.getInstance().notifyStoreLater(null, info.getUserId());
    }
}
