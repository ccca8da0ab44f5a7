/*
 * Main menu shown after loading: it draws the scene with a pulsing hive layer and the logo, and
 * offers play, highscore, quit and a music toggle. The constructor builds sprites from already
 * loaded assets, plus one texture it creates itself, and registers the screen for input and for
 * the Android back key. render draws everything, picks the music icon from the stored MUSIC
 * preference and advances the pulse. touchUp maps a tap to a new GameScreen, a RankingScreen,
 * quitting, or flipping that preference. hide disposes the texture the screen created.
 */
package boom.game.screens;

import boom.game.PopaGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

public class MainMenuScreen implements Screen, InputProcessor {
    /**
     * Time, opacity and direction of the hive pulse, all stepped in render.
     */
    private long hiveTimer = TimeUtils.millis();
    private float hiveAlpha = 0;
    private boolean hiveInc = true;

    private PopaGame game;

    private Sprite backgroundSprite;
    private Sprite backgroundHiveSprite;
    private Sprite backgroundLogoSprite;

    private Sprite navBackgroundSprite;
    private Sprite playSprite;
    private Sprite scoreSprite;
    private Sprite exitSprite;

    private Texture musicOnTexture;
    private Texture musicOffTexture;
    /**
     * A single sprite whose texture is swapped between the two music icons every frame.
     */
    private Sprite musicToggle;

    public MainMenuScreen(PopaGame _game){
        game = _game;

        backgroundSprite = new Sprite(game.assetManager.get("screens/popa.plain.scene.png", Texture.class));
        backgroundHiveSprite = new Sprite(game.assetManager.get("screens/popa.hive.single.png", Texture.class));
        backgroundLogoSprite = new Sprite(game.assetManager.get("logos/popa.logo.png", Texture.class));

        // A fully transparent 800 by 130 strip behind the buttons. This texture is created here
        // rather than by the asset manager, so dispose must free it.
        Pixmap navBackPixmap = new Pixmap(800, 130, Pixmap.Format.RGBA8888);
        navBackPixmap.setColor(0, 0, 0, 0);
        navBackPixmap.fill();
        navBackgroundSprite = new Sprite(new Texture(navBackPixmap));
        navBackgroundSprite.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        navBackgroundSprite.setPosition(0, 120);
        navBackPixmap.dispose();

        playSprite = new Sprite(game.assetManager.get("gfx/nav/nav.play.png", Texture.class));
        // Play is centred, so a 200-wide image sits at x 300. The highscore and quit buttons are
        // placed 20 units to its left and right, and 20 units higher.
        playSprite.setPosition((800 - playSprite.getWidth()) / 2, 125);

        scoreSprite = new Sprite(game.assetManager.get("gfx/nav/nav.highscore.png", Texture.class));
        scoreSprite.setPosition(playSprite.getX() - scoreSprite.getWidth() - 20, 145);

        exitSprite = new Sprite(game.assetManager.get("gfx/nav/nav.quit.png", Texture.class));
        exitSprite.setPosition(playSprite.getX() + playSprite.getWidth() + 20, 145);

        musicOnTexture = game.assetManager.get("gfx/music.on.png", Texture.class);
        musicOffTexture = game.assetManager.get("gfx/music.off.png", Texture.class);
        musicToggle = new Sprite(musicOnTexture);
        musicToggle.setPosition(20,430);

        Gdx.input.setInputProcessor(this);
        // Catching the back key delivers it to keyDown instead of leaving it to the platform.
        Gdx.input.setCatchBackKey(true);
    }
    @Override
    public void show() {
        game.handler.showAds(true);
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.95f, 0.95f, 0.8f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.camera.update();
        game.batch.setProjectionMatrix(game.camera.combined);
        game.batch.begin();
        backgroundSprite.draw(game.batch);
        backgroundHiveSprite.draw(game.batch, hiveAlpha);
        // Centred horizontally at y 285 on every frame.
        backgroundLogoSprite.setPosition((800 - backgroundLogoSprite.getWidth()) / 2, 285);
        backgroundLogoSprite.draw(game.batch);
        navBackgroundSprite.draw(game.batch);
        playSprite.draw(game.batch);
        exitSprite.draw(game.batch);
        scoreSprite.draw(game.batch);
        // Only the value 1 shows the on icon; a missing key reads as 0 and shows the off icon.
        if(game.prefs.getInteger("MUSIC") == 1){
            musicToggle.setTexture(musicOnTexture);
        }else {
            musicToggle.setTexture(musicOffTexture);
        }
        musicToggle.draw(game.batch);
        game.batch.end();

        // One 0.02 opacity step per frame at most, taken once more than 2 ms have passed, turning
        // back near 0 and near 1.
        if(TimeUtils.millis() - hiveTimer > 2){
            hiveTimer = TimeUtils.millis();
            if(hiveInc){
                if(hiveAlpha < 0.98f){
                    hiveAlpha += 0.02f;
                } else {
                    hiveInc = false;
                }
            } else {
                if(hiveAlpha > 0.02f){
                    hiveAlpha -= 0.02f;
                } else {
                    hiveInc = true;
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        game.camera.update();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Hiding frees the created nav texture; the sprites built from the asset manager are left
        // to the manager.
        dispose();
    }

    @Override
    public void dispose() {
        navBackgroundSprite.getTexture().dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back on the menu quits the game and consumes the key.
        if(keycode == Input.Keys.BACK) {
            game.quit();
            return true;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        game.camera.unproject(new Vector3(screenX, screenY, 0));
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean actionHappened = true;
        Vector3 coords = game.camera.unproject(new Vector3(screenX, screenY, 0));

        // The tests run in order, and the first control whose bounds contain the tap wins.
        if(playSprite.getBoundingRectangle().contains(coords.x, coords.y)){
            game.setScreen(new GameScreen(game));
        } else if(scoreSprite.getBoundingRectangle().contains(coords.x, coords.y)){
            game.setScreen(new RankingScreen(game));
        } else if(exitSprite.getBoundingRectangle().contains(coords.x, coords.y)){
            game.quit();
        } else if(musicToggle.getBoundingRectangle().contains(coords.x, coords.y)){
            // A stored 0 becomes 1 and any other value becomes 0. Flushing writes the value to
            // storage so it survives a restart, and render shows the new icon on the next frame.
            if(game.prefs.getInteger("MUSIC") == 0){
                game.prefs.putInteger("MUSIC", 1);
                game.prefs.flush();
            }else {
                game.prefs.putInteger("MUSIC", 0);
                game.prefs.flush();
            }
        } else {
            // A tap outside every control leaves the event unhandled.
            actionHappened = false;
        }

        return actionHappened;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
