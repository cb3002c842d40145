/*
 * Holds a major.minor.patch version, builds it from numbers or a dotted string, and orders
 * versions field by field, major first.
 */
package com.miui.zeus.mimo.sdk;

public class Version implements Comparable<Version> {
    public int major = 1;
    public int minor = 0;
    public int patch = 0;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Parts that parse before a failure are kept, and the rest keep their defaults. "2.5" gives
     * 2.5.0 when versions[2] throws; a null string gives 1.0.0; "3.x.1" gives 3.0.0.
     */
    public Version(String version) {
        try {
            String[] versions = version.split("\\.");
            this.major = Integer.parseInt(versions[0]);
            this.minor = Integer.parseInt(versions[1]);
            this.patch = Integer.parseInt(versions[2]);
        } catch (Exception ignored) {
        }

    }

    public boolean isSameMajorMinor(Version version) { // 只比较major minor
        if (version == null) {
            return false;
        }
        return this.major == version.major && this.minor == version.minor;
    }

    /**
     * A null argument sorts below this version. The first differing field decides the sign, so
     * 2.1.0 compared with 2.3.5 returns 1 - 3 = -2.
     */
    @Override
    public int compareTo(Version o) {
        if (o == null) {
            return 1;
        }
        if (this.major != o.major) {
            return this.major - o.major;
        } else if (this.minor != o.minor) {
            return this.minor - o.minor;
        } else {
            return this.patch - o.patch;
        }
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
