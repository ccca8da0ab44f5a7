/*
 * Draws a centred logo on a black screen each frame and, on the first frame after more than
 * splashTime milliseconds since show(), hands the game to a new LoadingScreen; hide() then frees
 * the logo texture.
 */
package boom.game.screens;

import boom.game.PopaGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.TimeUtils;

/**
 * First screen: shows the logo for about two seconds, then opens the loading screen. The asset
 * manager holds nothing yet, so the logo is loaded directly.
 */
public class SplashScreen implements Screen {
    /**
     * Set in show(), so the wait runs from when the screen is shown, not from construction.
     */
    private long splashStarted;
    /**
     * Milliseconds the logo stays; with the strict comparison below, the switch falls on the first
     * frame past 2000 ms.
     */
    private long splashTime = 2000;

    Texture logo;
    PopaGame game;

    public SplashScreen(PopaGame _game) {
        game = _game;
    }

    @Override
    public void show() {
        logo = new Texture("logos/popa.logo.png");
        logo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        splashStarted = TimeUtils.millis();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Camera and batch belong to the game and are shared with its other screens.
        game.camera.update();
        game.batch.setProjectionMatrix(game.camera.combined);
        game.batch.begin();
        // Centered on the 800x480 view.
        game.batch.draw(logo, (800 - logo.getWidth()) / 2, (480 - logo.getHeight()) / 2);
        game.batch.end();

        // The screen change comes after batch.end(), since hide() disposes the logo.
        if(TimeUtils.millis() - splashStarted > splashTime){
            game.setScreen(new LoadingScreen(game));
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Runs when setScreen() replaces this screen, so the texture exists only while the splash
        // is current.
        logo.dispose();
    }

    @Override
    public void dispose() {

    }
}
