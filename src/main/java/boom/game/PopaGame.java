/*
 * Central libGDX game object that owns the objects shared across screens: camera, sprite batch,
 * asset manager, ad callback, preferences and three audio clips. create() builds all of these,
 * seeds missing preference keys, then hands control to a SplashScreen, which receives this
 * instance. After that, render() forwards each frame to whichever screen is active. Music and
 * high-score state live only in the "general" preferences store, and each setter flushes so
 * changes persist at once. dispose() frees the batch, the audio and the asset manager, so none of
 * them may be used afterwards.
 */
package boom.game;

import boom.game.screens.SplashScreen;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class PopaGame extends Game {

    /**
     * These fields are public so other classes holding this game instance can use the shared
     * objects directly; they stay null until create() runs.
     */
    public OrthographicCamera camera;
    public SpriteBatch batch;
    public AdHandler handler;
    public AssetManager assetManager;
    public Preferences prefs;
    /**
     * Music streams the long looping track, while Sound holds the short effects in memory.
     */
    private Music mainLoop;
    private Sound hitSound;
    private Sound clapsSound;

    public enum GAME_STATE {
        INIT, RUN, PAUSE, RESUME
    }

    public enum MUSIC {
        GAMELOOP, HITSOUND, CLAPSSOUND
    }

    /**
     * The handler must be non-null, because create() calls it first.
     */
    public PopaGame( AdHandler handler ) {
        this.handler = handler;
    }

    @Override
    public void create() {
        // Ads start hidden.
        this.handler.showAds( false );

        // Helper Class
        this.camera = new OrthographicCamera( 800.0F, 480.0F );
        // With y-down false the origin is bottom-left, so the camera centres on (400, 240) of the
        // 800x480 virtual view.
        this.camera.setToOrtho( false, 800.0F, 480.0F );
        this.batch = new SpriteBatch();
        this.assetManager = new AssetManager();

        // Sound
        this.hitSound = Gdx.audio.newSound( Gdx.files.internal( "mfx/fire.bow.mp3" ) );
        this.clapsSound = Gdx.audio.newSound( Gdx.files.internal( "mfx/claps.mp3" ) );
        this.mainLoop = Gdx.audio.newMusic( Gdx.files.internal( "mfx/loop.wav" ) );
        // Looping is set once here, so every play() of GAMELOOP repeats until stopped.
        this.mainLoop.setLooping( true );

        // Preferences
        this.prefs = Gdx.app.getPreferences( "general" );
        // Defaults are written only when a key is absent, so values saved in earlier runs survive
        // a restart.
        if( !this.prefs.contains( "MUSIC" ) ) {
            this.prefs.putInteger( "MUSIC", 1 );
        }
        if( !this.prefs.contains( "HIGHSCORE" ) ) {
            this.prefs.putInteger( "HIGHSCORE", 0 );
        }
        // Flushing persists the seeded defaults before the first screen can read them.
        this.prefs.flush();

        // First Screen
        setScreen( new SplashScreen( this ) );
    }

    /**
     * Only a strictly greater score is stored: with 120 saved, 120 returns false and 121 saves and
     * returns true.
     */
    public boolean setHighscore ( int score ) {
        if( score > this.prefs.getInteger( "HIGHSCORE" ) ) {
            this.prefs.putInteger( "HIGHSCORE", score );
            this.prefs.flush();
            return true;
        }
        return false;
    }

    public void resetHighscore() {
        this.prefs.putInteger( "HIGHSCORE", 0 );
        this.prefs.flush();
    }

    public void enableMusic() {
        this.prefs.putInteger( "MUSIC", 1 );
        this.prefs.flush();
    }

    public void disableMusic() {
        this.prefs.putInteger( "MUSIC", 0 );
        this.prefs.flush();
    }

    /**
     * Returns the new state: a stored 0 becomes 1 and returns true, and any other value becomes 0
     * and returns false.
     */
    public boolean toggleMusic() {
        boolean enabled = true;
        if( this.prefs.getInteger( "MUSIC" ) == 0 ){
            this.prefs.putInteger( "MUSIC", 1 );
            this.prefs.flush();
        }
        else{
            this.prefs.putInteger( "MUSIC", 0 );
            this.prefs.flush();
            enabled = false;
        }

        return enabled;
    }

    /**
     * Only an exact 1 counts as enabled.
     */
    public boolean isMusicEnabled() {
        return this.prefs.getInteger( "MUSIC" ) == 1;
    }

    /**
     * Plays the clip without checking the MUSIC preference, so callers must check isMusicEnabled()
     * themselves.
     */
    public void playMusic( MUSIC music ) {
        switch( music ) {
            case GAMELOOP:
                this.mainLoop.play();
                break;
            case HITSOUND:
                this.hitSound.play();
                break;
            case CLAPSSOUND:
                this.clapsSound.play();
        }

    }

    public void stopMusic( MUSIC music ) {
        switch( music ) {
            case GAMELOOP:
                this.mainLoop.stop();
                break;
            case HITSOUND:
                // On a libGDX Sound, stop() halts every instance of that effect currently playing.
                this.hitSound.stop();
                break;
            case CLAPSSOUND:
                this.clapsSound.stop();
        }

    }

    /**
     * Silences all three clips at once, for example before switching screens.
     */
    public void stopMusic() {
        this.mainLoop.stop();
        this.hitSound.stop();
        this.clapsSound.stop();
    }

    public void quit() {
        // libGDX then runs its normal shutdown, which calls dispose().
        Gdx.app.exit();
    }
    
    @Override
    public void render() {
        // Delegating to Game.render() is what drives the active screen each frame.
        super.render();
    }
    
    @Override
    public void dispose() {
        // These four objects were created directly rather than through the asset manager, so they
        // are disposed here by hand.
        this.batch.dispose();
        this.mainLoop.dispose();
        this.hitSound.dispose();
        this.clapsSound.dispose();
        
        // Each path is unloaded by name before the manager itself is disposed.
        this.assetManager.unload( "screens/popa.plain.scene.png" );
        this.assetManager.unload( "screens/popa.hive.single.png" );
        this.assetManager.unload( "screens/popa.hive.double.left.png" );
        this.assetManager.unload( "screens/popa.hive.double.right.png" );
        this.assetManager.unload( "logos/popa.logo.png" );
        this.assetManager.unload( "gfx/music.on.png" );
        this.assetManager.unload( "gfx/music.off.png" );
        this.assetManager.unload( "gfx/pause.png" );
        this.assetManager.unload( "gfx/highscore.number.1.png" );
        this.assetManager.unload( "gfx/cells/cell.base.png" );
        this.assetManager.unload( "gfx/cells/cell.black.png" );
        this.assetManager.unload( "gfx/cells/cell.blue.png" );
        this.assetManager.unload( "gfx/cells/cell.green.png" );
        this.assetManager.unload( "gfx/cells/cell.purple.png" );
        this.assetManager.unload( "gfx/cells/cell.red.png" );
        this.assetManager.unload( "gfx/cells/cell.yellow.png" );
        this.assetManager.unload( "gfx/controls/popa.control.left.png" );
        this.assetManager.unload( "gfx/controls/popa.control.left.clicked.png" );
        this.assetManager.unload( "gfx/controls/popa.control.right.png" );
        this.assetManager.unload( "gfx/controls/popa.control.right.clicked.png" );
        this.assetManager.unload( "gfx/nav/nav.png" );
        this.assetManager.unload( "gfx/nav/nav.play.png" );
        this.assetManager.unload( "gfx/nav/nav.quit.png" );
        this.assetManager.unload( "gfx/nav/nav.menu.png" );
        this.assetManager.unload( "gfx/nav/nav.clear.png" );
        this.assetManager.unload( "gfx/nav/nav.highscore.png" );
        this.assetManager.unload( "gfx/tap.png" );
        this.assetManager.unload( "fonts/zrnic.fnt" );
        this.assetManager.unload( "fonts/zrnic40.fnt" );
        this.assetManager.unload( "fonts/zrnic52.fnt" );
        this.assetManager.unload( "mfx/loop.wav" );
        this.assetManager.unload( "mfx/fire.bow.mp3" );
        this.assetManager.unload( "mfx/claps.mp3" );
        this.assetManager.dispose();
    }
}
