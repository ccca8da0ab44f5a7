/*
 * Callback the game core uses to show or hide platform ads.
 */
package boom.game;

public interface AdHandler {

    void showAds(boolean show);
}
