/*
 * Loads the game's assets while showing a progress bar, then opens the main menu. show creates the
 * first bar texture and starts a thread that queues every texture, font, music and sound file with
 * the game's asset manager, then sets assetsQueued. Each render redraws the bar from the manager's
 * progress. Once the assets are queued, render also calls update, which advances loading on the
 * render thread. When update reports that everything is loaded, the screen switches to
 * MainMenuScreen, whose constructor expects these assets to be present. hide disposes the last bar
 * texture.
 */
package boom.game.screens;

import boom.game.PopaGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

public class LoadingScreen implements Screen {
    /**
     * Bar texture for the current frame; render replaces it every frame, and dispose releases
     * whichever one is current.
     */
    Texture progress;
    PopaGame game;
    // Set by the queuing thread once every load call is made, so render never takes an empty
    // queue for a finished one.
    volatile boolean assetsQueued;

    public LoadingScreen(PopaGame _game) {
        game = _game;
    }

    @Override
    public void show() {
        // A full-width 600 by 10 cyan strip, so progress is non-null before the first render
        // disposes it.
        Pixmap pixmap = new Pixmap(600, 10, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CYAN);
        pixmap.fill();
        progress = new Texture(pixmap);
        progress.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Once the pixels are uploaded into the texture, the pixmap is no longer needed and its
        // native memory is freed.
        pixmap.dispose();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Linear filtering for both shrinking and enlarging smooths scaled images.
                TextureLoader.TextureParameter textureLoaderParams = new TextureLoader.TextureParameter();
                textureLoaderParams.minFilter = Texture.TextureFilter.Linear;
                textureLoaderParams.magFilter = Texture.TextureFilter.Linear;

                BitmapFontLoader.BitmapFontParameter bitmapFontParams = new BitmapFontLoader.BitmapFontParameter();
                bitmapFontParams.minFilter = Texture.TextureFilter.Linear;
                bitmapFontParams.magFilter = Texture.TextureFilter.Linear;
                // With flip false the glyphs are not flipped vertically, matching the y-up
                // coordinates the screens draw in.
                bitmapFontParams.flip = false;

                // Each path queued here must match the path a screen later fetches with get; for
                // example, the plain scene and the single hive are used by every menu screen.
                game.assetManager.load("screens/popa.plain.scene.png", Texture.class, textureLoaderParams);
                game.assetManager.load("screens/popa.hive.single.png", Texture.class, textureLoaderParams);
                game.assetManager.load("screens/popa.hive.double.left.png", Texture.class, textureLoaderParams);
                game.assetManager.load("screens/popa.hive.double.right.png", Texture.class, textureLoaderParams);

                game.assetManager.load("logos/popa.logo.png", Texture.class, textureLoaderParams);

                game.assetManager.load("gfx/music.on.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/music.off.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/pause.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/highscore.number.1.png", Texture.class, textureLoaderParams);

                game.assetManager.load("gfx/cells/cell.base.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/cells/cell.black.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/cells/cell.blue.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/cells/cell.green.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/cells/cell.purple.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/cells/cell.red.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/cells/cell.yellow.png", Texture.class, textureLoaderParams);

                game.assetManager.load("gfx/controls/popa.control.left.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/controls/popa.control.left.clicked.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/controls/popa.control.right.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/controls/popa.control.right.clicked.png", Texture.class, textureLoaderParams);

                game.assetManager.load("gfx/nav/nav.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/nav/nav.play.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/nav/nav.quit.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/nav/nav.menu.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/nav/nav.clear.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/nav/nav.highscore.png", Texture.class, textureLoaderParams);
                game.assetManager.load("gfx/tap.png", Texture.class, textureLoaderParams);

                game.assetManager.load("fonts/zrnic.fnt", BitmapFont.class, bitmapFontParams);
                game.assetManager.load("fonts/zrnic40.fnt", BitmapFont.class, bitmapFontParams);
                game.assetManager.load("fonts/zrnic52.fnt", BitmapFont.class, bitmapFontParams);

                // Audio is queued without loader parameters.
                game.assetManager.load("mfx/loop.wav", Music.class);
                game.assetManager.load("mfx/fire.bow.mp3", Sound.class);
                game.assetManager.load("mfx/claps.mp3", Sound.class);
                // Written last, after every load call, so render cannot see it set while files are
                // still being queued.
                assetsQueued = true;
            }
        }).start();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.camera.update();
        game.batch.setProjectionMatrix(game.camera.combined);
        game.batch.begin();
        // Rebuilt every frame: black over the whole 600 by 10 strip, then cyan over the loaded
        // fraction. For example, a progress of 0.25 fills the first 150 pixels.
        Pixmap pixmap = new Pixmap(600, 10, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.BLACK);
        pixmap.fill();
        pixmap.setColor(Color.CYAN);
        pixmap.fillRectangle(0,0,(int)(600 * game.assetManager.getProgress()), 20);
        // release the previous frame's bar texture before replacing it
        if (progress != null) {
            progress.dispose();
        }
        progress = new Texture(pixmap);
        progress.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // At x 100 the 600-wide bar spans 100 to 700, centred in the 800-wide layout.
        game.batch.draw(progress,100,230);
        pixmap.dispose();
        game.batch.end();

        // update() returns true once everything queued has loaded, so it is asked only after the
        // thread has queued all assets. The menu is created only after that, because its
        // constructor fetches loaded assets.
        if(assetsQueued && game.assetManager.update()){
            game.setScreen(new MainMenuScreen(game));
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
        // Hiding frees the bar texture at once; render switches away only after loading has
        // finished.
        dispose();
    }

    @Override
    public void dispose() {
        progress.dispose();
    }
}
