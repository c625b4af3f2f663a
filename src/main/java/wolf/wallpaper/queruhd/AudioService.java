package wolf.wallpaper.queruhd;

/**
 * The audio player's states, as its broadcasts name them.
 */
public final class AudioService {
    /**
     * Holds only the paused state.
     */
    public enum State {
        Paused
    }

    private AudioService() {
    }
}
