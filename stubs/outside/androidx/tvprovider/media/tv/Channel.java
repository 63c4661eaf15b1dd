/*
 * Stand-in for androidx.tvprovider (TV home-screen channels), which no registry serves. Only the
 * members the app calls: MainActivity makes a Channel.Builder and does nothing else with it.
 */
package androidx.tvprovider.media.tv;

/**
 * A home-screen channel of the TV launcher.
 */
public final class Channel {

    private Channel() {
    }

    /** Builds a Channel; the app only creates one. */
    public static final class Builder {
        public Builder() {
        }
    }
}
