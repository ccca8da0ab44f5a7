/*
 * Shows the end-of-game result over the plain scene, with a hive layer whose opacity pulses in and
 * out, and offers two buttons: one back to the main menu and one into a new GameScreen. The
 * constructor takes every texture and font from the game's asset manager, so those assets must
 * already be loaded, and it makes this screen the input processor at once. Each render draws the
 * heading, the given score and the stored highscore, then advances the pulse. touchUp turns a
 * release over a button into a screen change.
 */
package boom.game.screens;

import boom.game.PopaGame;

import com.badlogic.gdx.Gdx;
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

public class GameOverScreen implements Screen, InputProcessor {
    /**
     * Time of the last pulse step, in milliseconds; render compares it with the current time.
     */
    private long hiveTimer = TimeUtils.millis();
    /**
     * Opacity given to the hive sprite, stepped by 0.02 between about 0 and about 1.
     */
    private float hiveAlpha = 0;
    /**
     * Direction of the pulse: true while the opacity is rising.
     */
    private boolean hiveInc = true;

    private PopaGame game;

    private long score;
    /**
     * Chooses the heading text and whether show plays the claps cue.
     */
    private boolean newHighscore;

    private Sprite backgroundSprite;
    private Sprite backgroundHiveSprite;

    private BitmapFont gameOverFont;
    private BitmapFont scoreFont;
    private BitmapFont highScoreFont;

    private Sprite menuSprite;
    private Sprite clearSprite;

    public GameOverScreen(PopaGame _game, long _score, boolean _newHighscore) {
        game = _game;
        score = _score;
        newHighscore = _newHighscore;

        backgroundSprite = new Sprite(game.assetManager.get("screens/popa.plain.scene.png", Texture.class));
        backgroundHiveSprite = new Sprite(game.assetManager.get("screens/popa.hive.single.png", Texture.class));

        gameOverFont = game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class);
        gameOverFont.setColor(new Color(0.5f, 0.5f, 0.5f, 1));

        scoreFont = game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class);
        scoreFont.setColor(new Color(0.5f, 0.5f, 0.5f, 1));

        // Loaded from the same path as scoreFont, so the asset manager returns the same font
        // object. A colour set on either field applies to both, and to any other screen that draws
        // this font.
        highScoreFont = game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class);
        highScoreFont.setColor(new Color(0.5f, 0.5f, 0.5f, 1));

        menuSprite = new Sprite(game.assetManager.get("gfx/nav/nav.menu.png", Texture.class));
        // The menu and clear buttons sit side by side at y 80, and touchUp tests taps against
        // these positions.
        menuSprite.setPosition(325, 80);

        clearSprite = new Sprite(game.assetManager.get("gfx/nav/nav.clear.png", Texture.class));
        clearSprite.setPosition(410, 80);

        // Set here rather than in show, so taps reach this screen as soon as it is built.
        Gdx.input.setInputProcessor(this);
    }
    @Override
    public void show() {
        game.handler.showAds(true);
        if(newHighscore){
            // Only a new highscore gets the claps cue.
            game.playMusic(PopaGame.MUSIC.CLAPSSOUND);
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.95f, 0.95f, 0.8f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        game.camera.update();
        game.batch.setProjectionMatrix(game.camera.combined);
        game.batch.begin();
        backgroundSprite.draw(game.batch);
        // The alpha argument fades the hive over the background without changing the sprite's own
        // colour.
        backgroundHiveSprite.draw(game.batch, hiveAlpha);

        GlyphLayout gameOverText = new GlyphLayout(gameOverFont, newHighscore ? "NEW HIGHSCORE" : "GAME OVER");
        GlyphLayout scoreText = new GlyphLayout(scoreFont, "Score: " + String.valueOf(score));
        // Read from preferences every frame; a missing key reads as 0.
        GlyphLayout highscoreText = new GlyphLayout(highScoreFont, "Highscore: " + String.valueOf(game.prefs.getInteger("HIGHSCORE")));

        // Subtracting the text width from 800 and halving centres each line; for example, a width
        // of 300 gives x 250.
        gameOverFont.draw(game.batch, gameOverText, (800 - gameOverText.width)/2, 360);
        scoreFont.draw(game.batch, scoreText, (800 - scoreText.width)/2, 280);
        highScoreFont.draw(game.batch, highscoreText, (800 - highscoreText.width)/2, 240);

        menuSprite.draw(game.batch);
        clearSprite.draw(game.batch);
        game.batch.end();

        // The pulse takes at most one 0.02 step per frame, and only when more than 2 ms have
        // passed, so its speed follows the frame rate. At 60 frames per second a full rise takes
        // about 50 frames, close to a second.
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
        // Unprojecting turns screen pixels, whose y grows downward, into camera coordinates that
        // can be compared with the sprite positions.
        Vector3 coords = game.camera.unproject(new Vector3(screenX, screenY, 0));

        if (menuSprite.getBoundingRectangle().contains(coords.x, coords.y)) {
            game.setScreen(new MainMenuScreen(game));
        } else if (clearSprite.getBoundingRectangle().contains(coords.x, coords.y)) {
            game.setScreen(new GameScreen(game));
        } else {
            // A tap outside both buttons is reported as unhandled.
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
