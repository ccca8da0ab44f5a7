/*
 * Desktop start. No ad service exists on the desktop: the launcher's AdHandler is a plain stand-in
 * that only logs each showAds call.
 */
package boom.game.desktop;

import boom.game.AdHandler;
import boom.game.PopaGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Serves both as the program's entry point and as the AdHandler that PopaGame receives, so the
 * game can run on the desktop unchanged.
 */
public class DesktopLauncher implements AdHandler {

    public static void main(String[] arg) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Popa");
        config.setWindowedMode(800, 480);
        // The 800x480 window matches the view the screens centre and place their art in.
        new Lwjgl3Application(new PopaGame(new DesktopLauncher()), config);
    }

    @Override
    public void showAds(boolean show) {
        // Each call gives one log line such as showAds(false), so the order of ad requests can be
        // followed.
        Gdx.app.log("AdHandler", "showAds(" + show + ")");
    }
}
