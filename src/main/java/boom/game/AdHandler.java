package boom.game;

/**
 * Platform hook; PopaGame calls showAds(false) once on creation.
 */
public interface AdHandler {

    public abstract void showAds(boolean show);
}
