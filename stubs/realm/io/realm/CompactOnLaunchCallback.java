// Stand-in for Realm Java's CompactOnLaunchCallback: accepted by RealmConfiguration.Builder and never
// called, as the stand-in store has no file to compact.
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
