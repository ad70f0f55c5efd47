// Plain stand-in for the RongCloud Push vendor types, written for this project (no SDK code).
package io.rong.push;

/** Which push channel a notification came through. */
public enum PushType {
    XIAOMI("XIAOMI"),
    HUAWEI("HUAWEI"),
    MEIZU("MEIZU"),
    VIVO("VIVO"),
    OPPO("OPPO"),
    GOOGLE_FCM("GOOGLE_FCM"),
    RONG("RONG");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The type with this getName() (case-insensitive), or null. */
    public static PushType getType(String name) {
        if (name == null) return null;
        for (PushType t : values()) {
            if (t.name.equalsIgnoreCase(name)) return t;
        }
        return null;
    }
}
