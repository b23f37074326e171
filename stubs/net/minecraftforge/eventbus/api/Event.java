package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's Event: what the bus posts; a handler may cancel it. */
public class Event {
    private boolean canceled;

    public void setCanceled(boolean canceled) {
        // Any event may be cancelled here; Forge throws for non-cancelable ones.
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
