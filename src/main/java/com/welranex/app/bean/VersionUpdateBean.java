/*
 * Wraps the upgrade details in one nullable field, so callers check getUpgrade() for null before
 * reading curVersion, url, forceUpgrade or releaseNote.
 */
package com.welranex.app.bean;

/**
 * Upgrade info from /m/appupgrade; upgrade is null when there is none.
 */
public class VersionUpdateBean {
    private Upgrade upgrade;

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public static class Upgrade {
        private int curVersion;
        private String url;
        private boolean forceUpgrade;
        private String releaseNote;

        public int getCurVersion() {
            return curVersion;
        }

        public String getUrl() {
            return url;
        }

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public String getReleaseNote() {
            return releaseNote;
        }
    }
}
