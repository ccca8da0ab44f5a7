/*
 * Runs one play session of a colour-matching cell game on an 800x480 board. After a five-second
 * countdown it places random coloured cells on a 50-slot honeycomb grid, and the player removes a
 * matching cell by dragging out of one of two on-screen pads in a direction that stands for a
 * colour. render draws the shared scene, then dispatches on gameState to a draw method and, after
 * the batch ends, to an update method, so a timer-driven state change shows on the following
 * frame. Input callbacks move gameState between INIT, RUN and PAUSE and keep the round clock
 * consistent across pauses. The session ends through lose, which hands the score to the game-over
 * screen.
 */
package boom.game.screens;

import boom.game.PopaGame;
import boom.game.PopaGame.GAME_STATE;
import boom.game.PopaGame.MUSIC;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;

public class GameScreen implements Screen, InputProcessor {
	
	//View
	
	private PopaGame game;
	private Sprite backgroundSprite;
	private Sprite backgroundHiveLeftSprite;
	private Sprite backgroundHiveRightSprite;
	
	private Sprite leftControl;
	private Sprite rightControl;
	
	/**
	 * Sprites of the cells alive in the current round; index i here and index i in cellColors
	 * describe the same cell, so the two lists must always be added to and removed from together.
	 */
	private Array<Sprite> cellSprites;
	private Array<String> cellColors;
	
	/**
	 * Inclusive bounds for how many cells spawnCells places; updateRun raises them as rounds pass.
	 */
	private int cellsToSpawnMin;
	private int cellsToSpawnMax;
	
	/**
	 * Rounds survived, and the round count at which the spawn bounds were last raised.
	 */
	private int rounds;
	private int lastRoundUpdated;
	
	private long score;
	/**
	 * The 50 fixed grid slots and one base sprite drawn under each, filled once by the
	 * constructor.
	 */
	private Array<Vector2> cellPositions;
	private Array<Sprite> cellBases;

	//Control
	
	private boolean leftControlIsClicked = false;
	/**
	 * Set once a drag out of the pad has fired a colour, so a single drag fires at most once until
	 * the finger comes back inside the pad.
	 */
	private boolean leftControlTriggered = false;
	
	private boolean rightControlIsClicked = false;
	private boolean rightControlTriggered = false;
	
	/**
	 * Pointer id that pressed each pad, so drags and releases of other fingers are ignored by that
	 * pad.
	 */
	private int leftControlPointer = 0;
	private int rightControlPointer = 0;
	
	/**
	 * Millisecond timestamp the current round's clock counts from; roundTime is the round length
	 * in ms.
	 */
	private long cellsLastSpawn;
	private int roundTime = 5000;
	
	/**
	 * Start time and length in ms of the INIT countdown.
	 */
	private long waitTimeStarted;
	private long waitTimeTotal = 5000;
	
	private Sprite musicToggle;
	
	private boolean newHighscore = false;
	
	//State
	
	private GAME_STATE gameState;
	
	private Sprite pauseButton;
	private Sprite pauseBackgroundSprite;
	private Sprite playSprite; 
	private Sprite menuSprite;
	private Sprite clearSprite;
	
	/**
	 * Drive the fading of the two hive overlays: last step time, current alpha and fade direction.
	 */
	private long hiveTimer = TimeUtils.millis();
	private float hiveAlpha = 0.0f;
	private boolean hiveInc = true;
	
	/**
	 * Filled when pausing; lastTimeDiff is how many ms of the round had passed, used to restore
	 * the clock on resume.
	 */
	private long lastTimeLeft = 0;
	private long lastTimeDiff = 0;
	
	public GameScreen(PopaGame _game){
		game = _game;

		//Init models
		backgroundSprite = new Sprite(game.assetManager.get("screens/popa.plain.scene.png", Texture.class));
		backgroundSprite.setPosition(0,0);
		
		backgroundHiveLeftSprite = new Sprite(game.assetManager.get("screens/popa.hive.double.left.png", Texture.class));
		backgroundHiveLeftSprite.setPosition(0,0);
		
		backgroundHiveRightSprite = new Sprite(game.assetManager.get("screens/popa.hive.double.right.png", Texture.class));
		// Right-aligns the right hive on the 800-wide screen.
		backgroundHiveRightSprite.setPosition(800-backgroundHiveRightSprite.getWidth(),0);
		
		leftControl = new Sprite(game.assetManager.get("gfx/controls/popa.control.left.png", Texture.class));
		leftControl.setSize(180, 180);
		leftControl.setPosition(0, 150);
		
		rightControl = new Sprite(game.assetManager.get("gfx/controls/popa.control.right.png", Texture.class));
		rightControl.setSize(180, 180);
		// 620 = 800 - 180, so the right pad is flush with the right edge, mirroring the left one
		// at x 0.
		rightControl.setPosition(620, 150);
		
		cellSprites = new Array<Sprite>();
		cellColors = new Array<String>();
		
		cellsToSpawnMin = 1;
		cellsToSpawnMax = 1;
		
		rounds = 0;
		lastRoundUpdated = 0;
		
		score = 0;
		cellPositions = new Array<Vector2>();
		cellBases = new Array<Sprite>();
		
		// Builds a staggered grid of 9 rows: even rows hold 6 slots and odd rows 5 shifted half a
		// cell (21 px) right, 50 slots in all; for example row 1, column 0 lands at (295, 114).
		for(int i = 0; i < 9; i++){
			for(int j = 0; j < 6 - (i&1); j++){
				cellPositions.add(new Vector2(((i&1) == 0) ? (j*42+274) : (j*42+274+42/2), i*36+78));
				
				cellBases.add(new Sprite(game.assetManager.get("gfx/cells/cell.base.png", Texture.class)));
				cellBases.get(cellBases.size-1).setPosition(cellPositions.get(cellPositions.size-1).x, cellPositions.get(cellPositions.size-1).y);
			}
		}
		
		if(game.isMusicEnabled()){
			game.playMusic(MUSIC.GAMELOOP);
		}
		
		
		musicToggle = new Sprite(game.assetManager.get("gfx/music.on.png", Texture.class));
		musicToggle.setPosition(20, 430);
		
		pauseButton = new Sprite(game.assetManager.get("gfx/pause.png", Texture.class));
		pauseButton.setPosition(60, 430);
		
		// A 92%-opaque black strip, as tall and placed like the pads, dimming the middle of the
		// board behind the pause buttons.
		Pixmap pauseBackPixmap = new Pixmap(800, 180, Pixmap.Format.RGBA8888);
		pauseBackPixmap.setColor(0.0f, 0.0f, 0.0f, 0.92f);
		pauseBackPixmap.fill();
		
		pauseBackgroundSprite = new Sprite(new Texture(pauseBackPixmap));
		pauseBackgroundSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		pauseBackgroundSprite.setPosition(0, 150);
		
		// The pixmap is only needed to build the texture, which dispose releases later.
		pauseBackPixmap.dispose();
		
		playSprite = new Sprite(game.assetManager.get("gfx/nav/nav.play.png", Texture.class));
		// Centres play; menu and clear sit 20 px to its left and right.
		playSprite.setPosition((800-playSprite.getWidth())/2, (480-playSprite.getHeight())/2);
		
		menuSprite = new Sprite(game.assetManager.get("gfx/nav/nav.menu.png", Texture.class));
		menuSprite.setPosition(playSprite.getX()-menuSprite.getWidth()-20, (480-menuSprite.getHeight())/2);
		
		clearSprite = new Sprite(game.assetManager.get("gfx/nav/nav.clear.png", Texture.class));
		clearSprite.setPosition(playSprite.getX()+playSprite.getWidth()+20, (480-clearSprite.getHeight())/2);
		
		waitTimeStarted = TimeUtils.millis();
		
		// Catching the back key lets keyDown use it for pausing instead of leaving the app.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(this);
		
	}
	
	@Override
	public void show() {
		game.handler.showAds(false);
		gameState = GAME_STATE.INIT;
	}

	/**
	 * Starts a round: picks how many cells to place within the current bounds and gives each a
	 * random colour and a distinct free slot.
	 */
	private void spawnCells(){
		// A working copy of the slots; each chosen slot is removed from it so no two cells share a
		// position.
		Array<Vector2> cellPos = new Array<Vector2>(cellPositions);
		
		// Removes any previous round's entries from both parallel lists before refilling them.
		if(cellSprites.size > 0){
			cellSprites.removeRange(0, cellSprites.size-1);
		}
		
		if(cellColors.size > 0){
			cellColors.removeRange(0, cellColors.size-1);
		}
		
		// Uniform count in [min, max]; with min 2 and max 5, nextInt(4) gives 0..3, so 2..5 cells.
		int cellsToSpawn = (new Random()).nextInt(cellsToSpawnMax-cellsToSpawnMin+1)+cellsToSpawnMin;
		for(int i = 0; i < cellsToSpawn; i++){
			// Six outcomes map to the six colour names the pads can fire; the stored names are the
			// same literals checkIfCellExist is called with.
			switch((new Random()).nextInt(6)){
			case 0:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.green.png", Texture.class)));
				cellColors.add("GREEN");
				break;
			case 1:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.blue.png", Texture.class)));
				cellColors.add("BLUE");
				break;
			case 2:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.red.png", Texture.class)));
				cellColors.add("RED");
				break;
			case 3:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.yellow.png", Texture.class)));
				cellColors.add("YELLOW");
				break;
			case 4:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.purple.png", Texture.class)));
				cellColors.add("PURPLE");
				break;
			case 5:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.black.png", Texture.class)));
				cellColors.add("BLACK");
				break;
			default:
				cellSprites.add(new Sprite(game.assetManager.get("gfx/cells/cell.green.png", Texture.class)));
				cellColors.add("GREEN");
				break;
			}
			
			int pos = (new Random()).nextInt(cellPos.size);
			cellSprites.get(cellSprites.size-1).setPosition(cellPos.get(pos).x, cellPos.get(pos).y);
			
			cellPos.removeIndex(pos);
		}
		
		
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0.2f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
        game.camera.update();
        game.batch.setProjectionMatrix(game.camera.combined);
		
        game.batch.begin();
        
        	backgroundSprite.draw(game.batch);
        	backgroundHiveLeftSprite.draw(game.batch, hiveAlpha);
        	backgroundHiveRightSprite.draw(game.batch, hiveAlpha);
        	
        	leftControl.draw(game.batch);
        	rightControl.draw(game.batch);
			
       	// The toggle's icon follows the music setting on every frame, so changes made elsewhere
       	// show at once.
       	musicToggle.setTexture(game.assetManager.get((game.isMusicEnabled()) ? "gfx/music.on.png" : "gfx/music.off.png", Texture.class));
        	
       	musicToggle.draw(game.batch);
       	pauseButton.draw(game.batch);
        	
       	
        switch(gameState){
		case INIT:
			renderInit(delta);
			break;
		case RUN:
			renderRun(delta);
			break;
		case PAUSE:
			renderPause(delta);
			break;
		default:
			break;
        
		}
        
        game.batch.end();
        
        // Moves the hive alpha by 0.02 at most once per frame when more than 2 ms have passed,
        // bouncing between about 0 and 1; a full fade takes about 49 steps each way.
        if(TimeUtils.millis() - hiveTimer > 2){
        	hiveTimer = TimeUtils.millis();
        	if(hiveInc){
        		if(hiveAlpha < 0.98f){
        			hiveAlpha += 0.02f;
        		}
        		else{
        			hiveInc = false;
        		}
        	}
        	else{
        		if(hiveAlpha > 0.02f){
        			hiveAlpha -= 0.02f;
        		}
        		else{
        			hiveInc = true;
        		}
        	}
        }
        
        switch(gameState){
		case INIT:
			updateInit(delta);
			break;
		case RUN:
			updateRun(delta);
			break;
		case PAUSE:
			updatePause(delta);
			break;
		default:
			break;
		}       
	}
	
	
	/**
	 * Draws the countdown screen with score, highscore and the seconds left before play starts.
	 */
	public void renderInit(float delta){
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).setColor(1.0f/2.0f, 1.0f/2.0f, 1.0f/2.0f, 1.0f);
		game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).setColor(1.0f/2.0f, 1.0f/2.0f, 1.0f/2.0f, 1.0f);
		
		// Integer division gives whole seconds left: 1200 ms elapsed leaves 3800 ms, shown as 3;
		// in the last second the value is 0 and "Go" is shown.
		long waitValueDisplay = (waitTimeTotal - (TimeUtils.millis() - waitTimeStarted))/1000;
		
		String tap2startValue = (waitValueDisplay == 0) ? "Go" : String.valueOf(waitValueDisplay);
		
		final GlyphLayout scoreText = new GlyphLayout(game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class), "Score: " + String.valueOf(score));
		final GlyphLayout highscoreText = new GlyphLayout(game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class), "Highscore: " + String.valueOf(game.prefs.getInteger("HIGHSCORE"))); 
		final GlyphLayout timeleftText = new GlyphLayout(game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class), "READY?");
		final GlyphLayout tap2startText = new GlyphLayout(game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class), tap2startValue);
		
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).draw(game.batch, scoreText, (800-scoreText.width-20), 430);
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).draw(game.batch, highscoreText, (800-highscoreText.width-20), 465);
		
		game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).draw(game.batch, timeleftText, (800-timeleftText.width)/2, 460);
		game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).draw(game.batch, tap2startText, (800-tap2startText.width)/2, 380);
	}
	
	/**
	 * Ends the countdown only once more than waitTimeTotal ms have passed, placing the first cells
	 * and starting the round clock.
	 */
	public void updateInit(float delta){
		if(TimeUtils.millis() - waitTimeStarted > waitTimeTotal){
			gameState = GAME_STATE.RUN;
			spawnCells();
			cellsLastSpawn = TimeUtils.millis();
		}
	}
	
	public void renderRun(float delta){
        
        game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).setColor(1.0f/2.0f, 1.0f/2.0f, 1.0f/2.0f, 1.0f);
        game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).setColor(1.0f/2.0f, 1.0f/2.0f, 1.0f/2.0f, 1.0f);
        
		final GlyphLayout scoreText = new GlyphLayout(game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class), "Score: " + String.valueOf(score));
		final GlyphLayout highscoreText = new GlyphLayout(game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class), "Highscore: " + String.valueOf(game.prefs.getInteger("HIGHSCORE"))); 
		// Seconds left in the round by integer division; 3200 ms into a 5000 ms round shows 1.
		final GlyphLayout timeleftText = new GlyphLayout(game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class), String.valueOf((roundTime-(TimeUtils.millis()-cellsLastSpawn))/1000));
		
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).draw(game.batch, scoreText, (800-scoreText.width-20), 430);
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).draw(game.batch, highscoreText, (800-highscoreText.width-20), 465);
		
		game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).draw(game.batch, timeleftText, (800-timeleftText.width)/2, 460);
		
		
       	
		for(int i = 0; i < cellBases.size; i++){
			cellBases.get(i).draw(game.batch);
		}
        	
		for(int i = 0; i < cellSprites.size; i++){
			cellSprites.get(i).draw(game.batch);
		}
        
	}
	
	/**
	 * When a round's time runs out, the board must already be empty to go on; any cell still
	 * present ends the game.
	 */
	public void updateRun(float delta){
		if(TimeUtils.millis() - cellsLastSpawn > roundTime){
			cellsLastSpawn = TimeUtils.millis();
			
			// Reached early when checkIfCellExist clears the last cell, because it backdates
			// cellsLastSpawn by a full round.
			if(cellSprites.size == 0){
				spawnCells();
				rounds++;
			}
			else{
				lose();
			}
		}
		
		// Every fourth round raises the upper spawn bound by one and keeps the lower bound three
		// below it, never under 1: after rounds 4, 8, 12 and 16 the range goes 1..2, 1..3, 1..4,
		// 2..5.
		if(rounds-lastRoundUpdated > 3){
			cellsToSpawnMax++;
			cellsToSpawnMin = (cellsToSpawnMax-3 > 0) ? cellsToSpawnMax-3 : 1;
			
			lastRoundUpdated = rounds;
		}
	}
	
	/**
	 * Draws the frozen board like renderRun, then the dark strip and the play, menu and clear
	 * buttons on top of it.
	 */
	public void renderPause(float delta){
        game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).setColor(1.0f/2.0f, 1.0f/2.0f, 1.0f/2.0f, 1.0f);
        game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).setColor(1.0f/2.0f, 1.0f/2.0f, 1.0f/2.0f, 1.0f);
        
		final GlyphLayout scoreText = new GlyphLayout(game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class), "Score: " + String.valueOf(score));
		final GlyphLayout highscoreText = new GlyphLayout(game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class), "Highscore: " + String.valueOf(game.prefs.getInteger("HIGHSCORE"))); 
		final GlyphLayout timeleftText = new GlyphLayout(game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class), "PAUSED");
		
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).draw(game.batch, scoreText, (800-scoreText.width-20), 430);
		game.assetManager.get("fonts/zrnic40.fnt", BitmapFont.class).draw(game.batch, highscoreText, (800-highscoreText.width-20), 465);
		
		game.assetManager.get("fonts/zrnic52.fnt", BitmapFont.class).draw(game.batch, timeleftText, (800-timeleftText.width)/2, 460);
		
		
       	
        
        	
        for(int i = 0; i < cellBases.size; i++){
			cellBases.get(i).draw(game.batch);
		}
        	
		for(int i = 0; i < cellSprites.size; i++){
			cellSprites.get(i).draw(game.batch);
		}
		
		pauseBackgroundSprite.draw(game.batch);
		playSprite.draw(game.batch);
		menuSprite.draw(game.batch);
		clearSprite.draw(game.batch);

	}
	
	/**
	 * Nothing advances while paused; the round clock is restored from lastTimeDiff on resume.
	 */
	public void updatePause(float delta){
		
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void hide() {
		// The screen frees its own texture whenever it is hidden, including when another screen
		// replaces it.
		dispose();
	}

	@Override
	public void dispose() {
		// Only the pause strip texture is made by this screen; every other texture comes from the
		// game's asset manager.
		pauseBackgroundSprite.getTexture().dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		boolean consumed = true;
		
		// Back toggles between RUN and PAUSE, and during the countdown returns to the main menu.
		if(keycode == Keys.BACK){
			if(gameState == GAME_STATE.RUN){
				gameState = GAME_STATE.PAUSE;
				lastTimeLeft = (roundTime-(TimeUtils.millis()-cellsLastSpawn))/1000;
				// Saves how far into the round the pause came, so resuming does not count the
				// paused time.
				lastTimeDiff = (TimeUtils.millis()-cellsLastSpawn);
				game.stopMusic(MUSIC.GAMELOOP);
				game.handler.showAds(true);
				return consumed;
			}
			else if(gameState == GAME_STATE.PAUSE){
				// Shifts the round start forward by the paused time: paused 3200 ms in, resuming
				// leaves 1800 ms of a 5000 ms round.
				cellsLastSpawn = TimeUtils.millis()-lastTimeDiff;
				gameState = GAME_STATE.RUN;
				
				if(game.isMusicEnabled()){
					game.playMusic(MUSIC.GAMELOOP);
				}
				
				game.handler.showAds(false);
				return consumed;
			}
			else if(gameState == GAME_STATE.INIT){
				game.stopMusic(MUSIC.GAMELOOP);
				game.setScreen(new MainMenuScreen(game));
				return consumed;
			}
		}
		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {return false;}

	@Override
	public boolean keyTyped(char character) {return false;}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean consumed = true;
		
		
		// Converts touch coordinates to the camera's world space so they can be tested against
		// sprite rectangles.
		Vector3 coords = game.camera.unproject(new Vector3(screenX, screenY, 0));
		
		if(gameState == GAME_STATE.RUN){
		
			// Pressing a pad only arms it and records the finger; a colour is fired later by
			// touchDragged.
			if(leftControl.getBoundingRectangle().contains(coords.x, coords.y)){
				leftControl.setTexture(game.assetManager.get("gfx/controls/popa.control.left.clicked.png", Texture.class));
				leftControl.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				leftControlIsClicked = true;
				leftControlPointer = pointer;
				
				return consumed;
			}
			else if(rightControl.getBoundingRectangle().contains(coords.x, coords.y)){
				rightControl.setTexture(game.assetManager.get("gfx/controls/popa.control.right.clicked.png", Texture.class));
				rightControl.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				rightControlIsClicked = true;
				rightControlPointer = pointer;
				
				return consumed;
			}
		}
		
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean consumed = true;
		
		
		Vector3 coords = game.camera.unproject(new Vector3(screenX, screenY, 0));
		
		if(gameState == GAME_STATE.RUN){
		
			// A pad's release is matched by pointer id, and ends that pad's press before any
			// button under the finger is checked.
			if(pointer == leftControlPointer && leftControlIsClicked){
				
				leftControl.setTexture(game.assetManager.get("gfx/controls/popa.control.left.png", Texture.class));
				leftControl.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				leftControlIsClicked = false;
				
				return consumed;
			}
			else if(pointer == rightControlPointer && rightControlIsClicked){
				
				rightControl.setTexture(game.assetManager.get("gfx/controls/popa.control.right.png", Texture.class));
				rightControl.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				rightControlIsClicked = false;
				
				return consumed;
			}
			else if(musicToggle.getBoundingRectangle().contains(coords.x, coords.y)){
				// Flips the stored MUSIC setting between 0 and 1 and saves it at once, starting or
				// stopping the loop to match.
				if(game.prefs.getInteger("MUSIC") == 0){
					game.prefs.putInteger("MUSIC", 1);
					game.prefs.flush();
					game.playMusic(MUSIC.GAMELOOP);
				}
				else{
					game.prefs.putInteger("MUSIC", 0);
					game.prefs.flush();
					game.stopMusic(MUSIC.GAMELOOP);
				}
				
				return consumed;
			}
			else if(pauseButton.getBoundingRectangle().contains(coords.x, coords.y)){
				// Same pause step as the back key in keyDown.
				gameState = GAME_STATE.PAUSE;
				lastTimeLeft = (roundTime-(TimeUtils.millis()-cellsLastSpawn))/1000;
				lastTimeDiff = (TimeUtils.millis()-cellsLastSpawn);
				game.stopMusic(MUSIC.GAMELOOP);
				
				game.handler.showAds(true);
			}
		} else if(gameState == GAME_STATE.PAUSE){
			if(playSprite.getBoundingRectangle().contains(coords.x, coords.y)){
				cellsLastSpawn = TimeUtils.millis()-lastTimeDiff;
				gameState = GAME_STATE.RUN;
				
				if(game.isMusicEnabled()){
					game.playMusic(MUSIC.GAMELOOP);
				}
				
				game.handler.showAds(false);
			}
			else if(menuSprite.getBoundingRectangle().contains(coords.x, coords.y)){
				game.stopMusic(MUSIC.GAMELOOP);
				game.setScreen(new MainMenuScreen(game));
			}
			else if(clearSprite.getBoundingRectangle().contains(coords.x, coords.y)){
				// Restarts by building a fresh screen, so score, rounds and spawn bounds all begin
				// again.
				game.setScreen(new GameScreen(game));
			}
		} 
		else if(gameState == GAME_STATE.INIT){
			
		}
		
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean consumed = true;
		Vector3 coords = game.camera.unproject(new Vector3(screenX, screenY, 0));
		
		if(gameState == GAME_STATE.RUN){
		
			// While the armed finger stays inside the pad nothing fires and the trigger is reset;
			// leaving the top fires GREEN, the right side RED and the bottom BLUE, with the top
			// tested first so a diagonal exit upward counts as GREEN.
			if(pointer == leftControlPointer && leftControlIsClicked){
				if(leftControl.getBoundingRectangle().contains(coords.x, coords.y)){
					leftControlTriggered = false;
					
					return consumed;
				}
				
				if(coords.y > leftControl.getY()+leftControl.getHeight()){
					if(!leftControlTriggered){
						leftControlTriggered = true;
						
						checkIfCellExist("GREEN");
						
						return consumed;
					}
				}
				else if(coords.x > leftControl.getX()+leftControl.getWidth()){
					if(!leftControlTriggered){
						leftControlTriggered = true;
						
						checkIfCellExist("RED");
						
						return consumed;
					}
				}
				else if(coords.y < leftControl.getY()){
					if(!leftControlTriggered){
						leftControlTriggered = true;
						
						checkIfCellExist("BLUE");
						
						return consumed;
					}
				}
				
			}
			
			// Right pad mirrors the left: top fires YELLOW, left side PURPLE, bottom BLACK.
			if(pointer == rightControlPointer && rightControlIsClicked){
				if(rightControl.getBoundingRectangle().contains(coords.x, coords.y)){
					rightControlTriggered = false;
					
					return consumed;
				}
				
				if(coords.y > rightControl.getY()+rightControl.getHeight()){
					if(!rightControlTriggered){
						rightControlTriggered = true;
						
						checkIfCellExist("YELLOW");
						
						return consumed;
					}
				}
				else if(coords.x < rightControl.getX()){
					if(!rightControlTriggered){
						rightControlTriggered = true;
						
						checkIfCellExist("PURPLE");
						
						return consumed;
					}
				}
				else if(coords.y < rightControl.getY()){
					if(!rightControlTriggered){
						rightControlTriggered = true;
						
						checkIfCellExist("BLACK");
						
						return consumed;
					}
				}
			}

		}
		
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {return false;}

	@Override
	public boolean scrolled(float amountX, float amountY) {return false;}
	
	/**
	 * Removes the first cell whose colour matches the fired one, scoring a point; firing a colour
	 * with no matching cell on the board loses the game.
	 */
	private void checkIfCellExist(String color){
		boolean hit = false;
		for(int i = 0; i < cellSprites.size; i++){
			// Compares references, which matches here because spawnCells stores and touchDragged
			// passes the same string literals.
			if(cellColors.get(i) == color){
				game.playMusic(MUSIC.HITSOUND);
				// Removes from both lists at the same index to keep them paired, then stops after
				// one cell.
				cellSprites.removeIndex(i);
				cellColors.removeIndex(i);
				
				
				score++;
				
				// Saves the highscore on each point above the stored value and remembers it for
				// the game-over screen.
				if(score > game.prefs.getInteger("HIGHSCORE")){
					game.setHighscore((int)score);
					newHighscore = true;
				}
				
				if(cellSprites.size == 0){
					// Backdates the round start by a full round so the next updateRun, once at
					// least one more ms has passed, sees the round expired with an empty board and
					// spawns the next round.
					cellsLastSpawn = TimeUtils.millis()-roundTime;
				}
				hit = true;
				break;
			}
		}

		if(!hit){
			lose();
		}
		
	}
	
	/**
	 * Stops the loop music and hands the final score and the new-highscore flag to the game-over
	 * screen.
	 */
	private void lose(){

		game.stopMusic(MUSIC.GAMELOOP);
		game.setScreen(new GameOverScreen(game, score, newHighscore));
	}
}
