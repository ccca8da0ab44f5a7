/*
 * Drives PopaGame end to end without a window: launch() builds a headless host whose own listener
 * only counts down the exit latch, then installs a GL proxy that reports shaders as compiled, an
 * 800x480 graphics object and an audio proxy that records play and stop. The tests call
 * game.create() and game.render() on the test thread, sleeping 16 ms a frame so the game's
 * millisecond timers run. Input goes straight to the current screen, and results are read from
 * preferences, the recorded lists, the fonts' caches and private screen fields.
 */
package boom.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import boom.game.screens.GameOverScreen;
import boom.game.screens.GameScreen;
import boom.game.screens.LoadingScreen;
import boom.game.screens.MainMenuScreen;
import boom.game.screens.RankingScreen;
import boom.game.screens.SplashScreen;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the real PopaGame on libGDX's headless backend, from create() through the splash and the
 * loading screen, and plays it through the screens' own input methods (screen coordinates, 800x480,
 * y down).
 */
public class PopaGameTest {
    /** The tests' own preferences folder; "general" is the file PopaGame writes there. */
    private static final Path PREFS = Paths.get("target/test-prefs").toAbsolutePath();
    /**
     * Font whose last drawn text holds headlines and countdown digits, read by shown().
     */
    private static final String BIG = "fonts/zrnic52.fnt";
    /**
     * Font whose last drawn text holds highscore lines and numbers.
     */
    private static final String TEXT = "fonts/zrnic40.fnt";
    /**
     * Order matches the rows of SWIPES, and the names match the strings the game screen keeps in
     * cellColors.
     */
    private static final List<String> COLOURS = Arrays.asList("GREEN", "RED", "BLUE", "YELLOW", "PURPLE", "BLACK");
    // Press point and exit point of the swipe for each colour: left control top / right / bottom
    // edge, right control top / left / bottom edge.
    private static final int[][] SWIPES = {{90, 240, 90, 100}, {90, 240, 250, 240}, {90, 240, 90, 400},
            {710, 240, 710, 100}, {710, 240, 550, 240}, {710, 240, 710, 400}};

    /**
     * Every showAds argument, in call order; ads::add serves as the game's AdHandler.
     */
    private final List<Boolean> ads = new ArrayList<>();
    /**
     * Entries are the sound file's name plus play or stop, for example loop.wav play, in call
     * order.
     */
    private final List<String> audio = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counted down once the headless host disposes its listener, which follows Gdx.app.exit();
     * awaiting it proves the game asked to quit.
     */
    private CountDownLatch exited;
    private PopaGame game;

    @Before
    public void freshPreferences() throws Exception {
        // Without this, a highscore or music setting written by an earlier test would change what
        // this one sees.
        Files.deleteIfExists(PREFS.resolve("general"));
        launch();
    }

    @After
    public void stop() {
        // Ends the headless host's loop thread so hosts do not pile up across tests.
        Gdx.app.exit();
    }

    /** A new host: its own preferences cache, GL, 800x480 screen, recording audio and AdHandler. */
    private void launch() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Headless preferences are resolved under the user's home; this points them at the build's folder.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(PREFS) + "/";
        // A fresh latch per host, so a relaunch in the middle of a test waits on the new host's
        // exit.
        final CountDownLatch appExited = new CountDownLatch(1);
        exited = appExited;
        new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void dispose() {
                appExited.countDown();
            }
        }, config);
        // Set after the host is built, so these replace the ones it installs; glCreate calls
        // return handle 1 and glGetShaderiv or glGetProgramiv write 1 into the status buffer, so
        // shaders and programs read as compiled and linked.
        Gdx.gl = Gdx.gl20 = proxy(GL20.class, (p, method, args) -> {
            if (method.getName().matches("glGet(Shader|Program)iv")) ((IntBuffer) args[2]).put(0, 1);
            // Every other GL call returns the zero of its return type.
            return method.getName().startsWith("glCreate") ? 1 : nothing(method.getReturnType());
        });
        // Screens that ask for the size get the same 800x480 that the tap coordinates use.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return 800;
            }

            @Override
            public int getHeight() {
                return 480;
            }
        };
        // Each Audio factory call returns a proxy of the sound or music type it asked for; that
        // proxy's play and stop log the file handle passed to the factory, and all other calls
        // return zero.
        Gdx.audio = proxy(Audio.class, (p, method, args) -> proxy(method.getReturnType(), (q, call, none) -> {
            if (call.getName().matches("play|stop")) audio.add(((FileHandle) args[0]).name() + " " + call.getName());
            return nothing(call.getReturnType());
        }));
        // The game is only built here; each test calls create() itself.
        game = new PopaGame(ads::add);
    }

    /**
     * Splash lasts about 2 s, loading waits until assets are queued, and the first start writes
     * MUSIC 1 and HIGHSCORE 0 to the preferences file.
     */
    @Test
    public void startShowsSplashThenLoadingThenMenuAndWritesDefaults() throws Exception {
        game.create();
        assertTrue(game.getScreen() instanceof SplashScreen);
        long started = TimeUtils.millis();
        synchronized (game.assetManager) {
            renderUntil(() -> game.getScreen() instanceof LoadingScreen);
            // 1900 rather than 2000 leaves room for clock granularity between the splash's start
            // and this reading.
            assertTrue(TimeUtils.millis() - started >= 1900);
            // While the test holds the asset manager its loading thread cannot queue, so this first
            // loading frame comes before any asset is queued and must not open the menu.
            render();
            assertTrue(game.getScreen() instanceof LoadingScreen);
        }
        renderUntil(() -> game.getScreen() instanceof MainMenuScreen);
        assertEquals(1, game.prefs.getInteger("MUSIC", -1));
        assertEquals(0, game.prefs.getInteger("HIGHSCORE", -1));
        assertTrue(Files.exists(PREFS.resolve("general")));
    }

    /**
     * Coordinates: (400,305) play, (298,303) ranking, (502,303) quit on the menu; (357,368) back
     * to the menu on the ranking screen; (36,34) the music toggle.
     */
    @Test
    public void menuOpensGameAndRankingFlipsMusicAndQuitUnloadsEverything() throws Exception {
        toMenu();
        tap(400, 305);
        assertTrue(game.getScreen() instanceof GameScreen);
        back();
        tap(298, 303);
        assertTrue(game.getScreen() instanceof RankingScreen);
        tap(357, 368);
        tap(36, 34);
        // A frame after the tap, before the music icon's texture is checked.
        render();
        assertEquals(0, game.prefs.getInteger("MUSIC"));
        assertSame(game.assetManager.get("gfx/music.off.png", Texture.class), musicIcon());
        tap(36, 34);
        render();
        assertEquals(1, game.prefs.getInteger("MUSIC"));
        assertSame(game.assetManager.get("gfx/music.on.png", Texture.class), musicIcon());
        tap(502, 303);
        assertTrue(exited.await(2, TimeUnit.SECONDS));
        // Disposing the game must unload every asset the manager held.
        game.dispose();
        assertEquals(0, game.assetManager.getLoadedAssets());
    }

    /**
     * Back on the menu quits the whole app, not just the screen.
     */
    @Test
    public void backOnTheMenuQuits() throws Exception {
        toMenu();
        back();
        assertTrue(exited.await(2, TimeUnit.SECONDS));
    }

    /**
     * The countdown shows Go after at least 4 s and the first cells appear after more than 5 s;
     * every cleared cell raises the stored highscore and plays one hit sound, and a wrong swipe
     * ends the game with a new record.
     */
    @Test
    public void playCountsDownThenSwipesClearCellsRoundAfterRound() throws Exception {
        toMenu();
        tap(400, 305);
        long started = TimeUtils.millis();
        renderUntil(() -> "Go".equals(shown(BIG)));
        assertTrue(TimeUtils.millis() - started >= 4000);
        renderUntil(() -> board().size > 0);
        assertTrue(TimeUtils.millis() - started > 5000);

        int textures = Texture.getNumManagedTextures();
        Set<String> seen = new HashSet<>();
        int score = 0;
        int mostCells = 0;
        // Rounds go on until all six colours and a board of more than one cell were seen, and a
        // colour is missing from the board.
        for (int round = 0; seen.size() < 6 || mostCells < 2 || missingColour() == null; round++) {
            assertTrue(round < 100);
            // One cell a round at first; the most a round spawns rises by one every 4 rounds.
            assertTrue(board().size <= 1 + Math.max(0, round - 1) / 4);
            mostCells = Math.max(mostCells, board().size);
            while (board().size > 0) {
                String colour = board().first();
                seen.add(colour);
                swipe(colour);
                score++;
                // From a record of 0, every cleared cell is a new record, so the stored highscore
                // tracks the running score.
                assertEquals(score, game.prefs.getInteger("HIGHSCORE"));
            }
            assertEquals(score, Collections.frequency(audio, "fire.bow.mp3 play"));
            // A cleared board spawns the next round at once, not after the round's 5 s.
            long cleared = TimeUtils.millis();
            renderUntil(() -> board().size > 0);
            assertTrue(TimeUtils.millis() - cleared < 1000);
        }
        // Pressing and releasing the controls loads no new textures.
        assertEquals(textures, Texture.getNumManagedTextures());
        // Swiping a colour that no cell has is a miss and ends the game.
        swipe(missingColour());
        assertTrue(game.getScreen() instanceof GameOverScreen);
        render();
        // With score above the old record of 0, the game over screen shows NEW HIGHSCORE and plays
        // claps.
        assertEquals("NEW HIGHSCORE", shown(BIG));
        assertEquals("Highscore: " + score, shown(TEXT));
        assertTrue(audio.contains("claps.mp3 play"));
        // (357,368) on the game over screen returns to the menu.
        tap(357, 368);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    /**
     * Top-left (76,34) pauses; in the pause overlay (400,240) resumes, (502,240) restarts with a
     * new GameScreen and (298,240) leaves for the menu, and music follows each change.
     */
    @Test
    public void pauseOverlayResumesRestartsAndLeaves() throws Exception {
        toMenu();
        tap(400, 305);
        renderUntil(() -> board().size > 0);
        assertTrue(loopPlaying());
        tap(36, 34);
        assertEquals(0, game.prefs.getInteger("MUSIC"));
        assertFalse(loopPlaying());
        tap(36, 34);
        assertEquals(1, game.prefs.getInteger("MUSIC"));
        assertTrue(loopPlaying());

        tap(76, 34);
        render();
        assertEquals("PAUSED", shown(BIG));
        assertFalse(loopPlaying());
        tap(400, 240);
        render();
        // After resuming, the big font shows a single digit: the round's remaining seconds.
        assertTrue(shown(BIG).matches("\\d"));
        assertTrue(loopPlaying());

        GameScreen first = (GameScreen) game.getScreen();
        tap(76, 34);
        tap(502, 240);
        assertTrue(game.getScreen() instanceof GameScreen);
        assertNotSame(first, game.getScreen());
        render();
        // A restart begins a new countdown, so the first digit is 5 or 4 depending on the frame's
        // timing.
        assertTrue(shown(BIG).matches("[45]"));
        // Back during the countdown leaves for the menu.
        back();
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        assertFalse(loopPlaying());

        tap(400, 305);
        renderUntil(() -> board().size > 0);
        tap(76, 34);
        tap(298, 240);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        assertFalse(loopPlaying());
    }

    /**
     * With a stored record of 7 and a score of 0, the end screen reads GAME OVER, keeps the record
     * and plays no claps; (442,368) starts a new game.
     */
    @Test
    public void gameOverWithoutARecordShowsGameOverAndClearStartsANewGame() throws Exception {
        toMenu();
        game.setHighscore(7);
        tap(400, 305);
        renderUntil(() -> board().size > 0);
        swipe(missingColour());
        assertTrue(game.getScreen() instanceof GameOverScreen);
        render();
        assertEquals("GAME OVER", shown(BIG));
        assertEquals("Highscore: 7", shown(TEXT));
        assertFalse(audio.contains("claps.mp3 play"));
        tap(442, 368);
        assertTrue(game.getScreen() instanceof GameScreen);
    }

    /**
     * On the ranking screen (442,368) resets the highscore in place and the screen stays; back
     * returns to the menu.
     */
    @Test
    public void rankingShowsTheHighscoreAndClearResetsIt() throws Exception {
        toMenu();
        game.setHighscore(12);
        tap(298, 303);
        render();
        assertEquals("12", shown(TEXT));
        tap(442, 368);
        assertTrue(game.getScreen() instanceof RankingScreen);
        assertEquals(0, game.prefs.getInteger("HIGHSCORE"));
        render();
        assertEquals("0", shown(TEXT));
        tap(357, 368);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        tap(298, 303);
        back();
        assertTrue(game.getScreen() instanceof MainMenuScreen);
    }

    /**
     * setHighscore is true only for a value above the stored one, toggleMusic returns the new
     * state, and stopMusic() with no argument stops loop, hit and claps in that order.
     */
    @Test
    public void publicCallsKeepHighscoreAndMusicAndPlaySounds() throws Exception {
        game.create();
        assertTrue(game.setHighscore(5));
        assertFalse(game.setHighscore(5));
        assertFalse(game.setHighscore(4));
        assertEquals(5, game.prefs.getInteger("HIGHSCORE"));
        game.resetHighscore();
        assertEquals(0, game.prefs.getInteger("HIGHSCORE"));

        game.disableMusic();
        assertFalse(game.isMusicEnabled());
        assertTrue(game.toggleMusic());
        assertTrue(game.isMusicEnabled());
        assertFalse(game.toggleMusic());
        game.enableMusic();
        assertTrue(game.isMusicEnabled());

        game.playMusic(PopaGame.MUSIC.GAMELOOP);
        game.stopMusic(PopaGame.MUSIC.GAMELOOP);
        game.playMusic(PopaGame.MUSIC.HITSOUND);
        game.playMusic(PopaGame.MUSIC.CLAPSSOUND);
        game.stopMusic();
        assertEquals(Arrays.asList("loop.wav play", "loop.wav stop", "fire.bow.mp3 play", "claps.mp3 play",
                "loop.wav stop", "fire.bow.mp3 stop", "claps.mp3 stop"), audio);
        game.quit();
        assertTrue(exited.await(2, TimeUnit.SECONDS));
    }

    /**
     * The list ends with false on entering play, true on pause, false on resume and true at game
     * over.
     */
    @Test
    public void adsHideWhilePlayingAndShowEverywhereElse() throws Exception {
        toMenu();
        tap(298, 303);
        tap(357, 368);
        tap(400, 305);
        renderUntil(() -> board().size > 0);
        tap(76, 34);
        tap(400, 240);
        swipe(missingColour());
        assertEquals(Arrays.asList(false, true, true, true, false, true, false, true), ads);
    }

    /**
     * Pausing freezes the round's 5 s timer: 1.5 s played plus 2 s paused leaves about 3.5 s,
     * shown as 3; back toggles the pause in both directions.
     */
    @Test
    public void resumeKeepsTheRoundsUsedTimeAndARoundThatRunsOutEndsTheGame() throws Exception {
        toMenu();
        tap(400, 305);
        renderUntil(() -> board().size > 0);
        renderFor(1500);
        tap(76, 34);
        renderFor(2000);
        tap(400, 240);
        render();
        // About 3.5 s of the round's 5 s are left; the 2 s paused do not count.
        assertEquals("3", shown(BIG));
        renderFor(1000);
        back();
        render();
        assertEquals("PAUSED", shown(BIG));
        assertFalse(loopPlaying());
        renderFor(1000);
        back();
        long resumed = TimeUtils.millis();
        render();
        assertEquals("2", shown(BIG));
        assertTrue(loopPlaying());
        renderUntil(() -> game.getScreen() instanceof GameOverScreen);
        // About 2.5 s were left on resume, so game over comes at least 2 s later.
        assertTrue(TimeUtils.millis() - resumed >= 2000);
        render();
        assertEquals("GAME OVER", shown(BIG));
    }

    /**
     * Relaunching reads the preferences file the first host wrote, so the highscore and music
     * setting come back.
     */
    @Test
    public void storedMusicAndHighscoreSurviveANewStart() throws Exception {
        game.create();
        game.setHighscore(9);
        game.disableMusic();
        Gdx.app.exit();
        // The second launch keeps the file, because only @Before deletes it.
        launch();
        game.create();
        assertEquals(9, game.prefs.getInteger("HIGHSCORE"));
        assertFalse(game.isMusicEnabled());
    }

    private void toMenu() throws Exception {
        game.create();
        renderUntil(() -> game.getScreen() instanceof MainMenuScreen);
    }

    private void render() throws InterruptedException {
        // One frame on the test thread; the sleep lets real time pass so timers based on
        // TimeUtils.millis() advance about 16 ms per frame.
        game.render();
        Thread.sleep(16);
    }

    private void renderFor(long millis) throws InterruptedException {
        // Renders frames back to back until the wall clock passes the end, so the count of frames
        // varies with timing.
        long end = TimeUtils.millis() + millis;
        while (TimeUtils.millis() < end) render();
    }

    private void renderUntil(BooleanSupplier done) throws InterruptedException {
        // Fails the test after 10 s of frames rather than looping forever.
        long end = TimeUtils.millis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", TimeUtils.millis() < end);
            render();
        }
    }

    private InputProcessor input() {
        // Every screen driven here receives input through its own InputProcessor methods, with no
        // input multiplexer.
        return (InputProcessor) game.getScreen();
    }

    private void tap(int x, int y) {
        InputProcessor screen = input();
        // Pointer 0 and button 0; down then up at one point counts as a tap.
        screen.touchDown(x, y, 0, 0);
        screen.touchUp(x, y, 0, 0);
    }

    private void back() {
        input().keyDown(Keys.BACK);
    }

    private void swipe(String colour) {
        // Example: RED is index 1, so press at (90,240) and leave at (250,240).
        int[] swipe = SWIPES[COLOURS.indexOf(colour)];
        InputProcessor screen = input();
        screen.touchDown(swipe[0], swipe[1], 0, 0);
        // A drag at the press point first, then the exit point, so the screen sees the movement
        // start inside the control.
        screen.touchDragged(swipe[0], swipe[1], 0);
        screen.touchDragged(swipe[2], swipe[3], 0);
        screen.touchUp(swipe[2], swipe[3], 0, 0);
    }

    private boolean loopPlaying() {
        // True only when the last play of the loop came after its last stop; with neither
        // recorded, both are -1 and the result is false.
        return audio.lastIndexOf("loop.wav play") > audio.lastIndexOf("loop.wav stop");
    }

    /** The text last drawn with the font. */
    private String shown(String font) {
        StringBuilder text = new StringBuilder();
        // Concatenates the glyph ids of every layout in the font's cache, so it reflects what was
        // drawn with that font's cache in the frames since it was last cleared.
        for (GlyphLayout layout : game.assetManager.get(font, BitmapFont.class).getCache().getLayouts()) {
            for (GlyphLayout.GlyphRun run : layout.runs) {
                for (BitmapFont.Glyph glyph : run.glyphs) text.append((char) glyph.id);
            }
        }
        return text.toString();
    }

    @SuppressWarnings("unchecked")
    private Array<String> board() {
        // Reads the current screen's private cell list; getDeclaredField only sees fields of the
        // screen's own class, so any other screen makes field() fail.
        return (Array<String>) field(game.getScreen(), "cellColors");
    }

    private String missingColour() {
        for (String colour : COLOURS) {
            // Compares with equals rather than identity; returns the first colour in COLOURS order
            // that no cell has, or null when all six are on the board.
            if (!board().contains(colour, false)) return colour;
        }
        return null;
    }

    private Texture musicIcon() {
        // The icon is the texture of the current screen's private musicToggle sprite.
        return ((Sprite) field(game.getScreen(), "musicToggle")).getTexture();
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or unreadable field into a test failure.
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Proxy of a single interface, backed by the given handler.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** The zero of a return type: 0, false, "" or null. */
    private static Object nothing(Class<?> type) {
        if (type == String.class) return "";
        if (!type.isPrimitive() || type == void.class) return null;
        // A new one-element array of a primitive type holds that type's default, so index 0 gives
        // a boxed 0, 0.0, false or '\0'.
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0);
    }
}
