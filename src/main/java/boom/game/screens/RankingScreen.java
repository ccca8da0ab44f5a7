/*
 * Shows the stored highscore under a first-place badge, over the scene with the pulsing hive
 * layer, with one button back to the menu and one that clears the highscore. All textures and the
 * font come from the asset manager and the screen creates none, so hide and dispose have nothing
 * to free. render reads the highscore from preferences every frame, so after a clear the number
 * shown follows whatever resetHighscore stores. The Android back key, caught in the constructor,
 * also returns to the main menu.
 */
package boom.game.screens;

import boom.game.PopaGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;

public class RankingScreen implements Screen, InputProcessor {
    /**
     * Time, opacity and direction of the hive pulse, stepped by render.
     */
    private long hiveTimer = TimeUtils.millis();
    private float hiveAlpha = 0;
    private boolean hiveInc = true;

    private PopaGame game;

    private Sprite backgroundSprite;
    private Sprite backgroundHiveSprite;

    private Sprite number1Sprite;

    private Sprite menuSprite;
    private Sprite clearSprite;

    private BitmapFont scoreFont;

    public RankingScreen(PopaGame _game) {
        game = _game;

        backgroundSprite = new Sprite(game.assetManager.get("screens/popa.plain.scene.png", Texture.class));
        backgroundHiveSprite = new Sprite(game.assetManager.get("screens/popa.hive.single.png", Texture.class));

        number1Sprite = new Sprite(game.assetManager.get("gfx/highscore.number.1.png", Texture.class));
        // Centred horizontally with its top 20 units below y 480; an image 100 high sits at y 360.
        number1Sprite.setPosition((800 - number1Sprite.getWidth()) / 2, 480 - number1Sprite.getHeight() - 20);

        menuSprite = new Sprite(game.assetManager.get("gfx/nav/nav.menu.png", Texture.class));
        // Same positions as the GameOverScreen buttons, but here the clear button resets the
        // highscore instead of starting a game.
        menuSprite.setPosition(325, 80);

        clearSprite = new Sprite(game.assetManager.get("gfx/nav/nav.clear.png", Texture.class));
        clearSprite.setPosition(410, 80);

        scoreFont = game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class);
        // This font is the same asset object other screens draw with, so this colour is shared
        // with them.
        scoreFont.setColor(new Color(0.5f, 0.5f, 0.5f, 1));

        Gdx.input.setInputProcessor(this);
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

        number1Sprite.draw(game.batch);

        menuSprite.draw(game.batch);
        clearSprite.draw(game.batch);

        // A missing HIGHSCORE key reads as 0.
        GlyphLayout scoreText = new GlyphLayout(scoreFont, String.valueOf(game.prefs.getInteger("HIGHSCORE")));
        scoreFont.draw(game.batch, scoreText, (800 - scoreText.width)/2, 300);
        game.batch.end();

        // One 0.02 opacity step per frame at most, taken when more than 2 ms have passed, turning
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

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {

    }

    @Override
    public boolean keyDown(int keycode) {
        // Returns to the menu but still reports the key as unhandled.
        if(keycode == Input.Keys.BACK){
            game.setScreen(new MainMenuScreen(game));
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
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean actionHappened = true;
        Vector3 coords = game.camera.unproject(new Vector3(screenX, screenY, 0));

        if (menuSprite.getBoundingRectangle().contains(coords.x, coords.y)) {
            game.setScreen(new MainMenuScreen(game));
        } else if (clearSprite.getBoundingRectangle().contains(coords.x, coords.y)) {
            // The screen stays open, and the next frame shows the value read afresh from
            // preferences.
            game.resetHighscore();
        } else {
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
