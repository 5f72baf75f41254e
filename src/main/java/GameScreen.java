/*
 * Gameplay screen: the constructor lists the image paths for loading, attach pulls the loaded
 * images back from the canvas pool and builds the game world from them, and paint advances and
 * draws that world once per frame. Key presses and releases are turned into shared KeyState flags
 * that the world reads, and the F1-style key 1 toggles GameLevel.paused.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameScreen extends Scene
{
	private LoadedImage tile1Image = null;
	private LoadedImage tile2Image = null;
	private LoadedImage playerImage = null;
	private LoadedImage bulletImage = null;
	private LoadedImage enemyImage = null;
	private LoadedImage enemyBulletImage = null;
	private LoadedImage senemyImage = null;
	private LoadedImage deadEnemyImage = null;

	private LoadedImage boss0Image = null;
	private LoadedImage boss1Image = null;
	private LoadedImage boss2Image = null;
	private LoadedImage bossBullet0Image = null;
	private LoadedImage bossBullet1Image = null;	
	private LoadedImage bossBullet2Image = null;
	private LoadedImage winImage = null;
	private LoadedImage looseImage = null;	
	private LoadedImage bonusImage = null;
		
	private GameLevel world;	// игровой мир
	
    public GameScreen()	// конструктор
    {
    	// The order of these paths must match the order of the nextImage calls in attach, because
    	// images are handed out by pool position, not by name.
    	resources = new Vector();												// список путей к картинкам для загрузки

    	resources.addElement("/res/tile_01.png");	    	
    	resources.addElement("/res/tile_02.png");	
    	resources.addElement("/res/player.png");		
    	resources.addElement("/res/bullet.png");
    	resources.addElement("/res/enemy.png");
    	resources.addElement("/res/enBullet.png");
    	resources.addElement("/res/senemy.png");
    	resources.addElement("/res/deadenemy.png");
    	
    	resources.addElement("/res/boss0.png");    	
    	resources.addElement("/res/boss1.png");   
    	resources.addElement("/res/boss2.png");
    	resources.addElement("/res/bossbullet0.png");    	
    	resources.addElement("/res/bossbullet1.png");   
    	resources.addElement("/res/bossbullet2.png");
    	resources.addElement("/res/winscreen.png");   
    	resources.addElement("/res/loose.png");
    	resources.addElement("/res/bonus.png");
    }

    public final void attach(GameCanvas ctrl)				// аттач
    {
    	game = ctrl; 
    	
    	// After a reset, the pool fills slot by slot in load order and nextImage walks it from
    	// slot 0. So with all 17 paths loaded, the first call yields tile_01 and the 17th yields
    	// bonus; an 18th call would wrap back to slot 0.
    	tile1Image = game.nextImage();
    	tile2Image = game.nextImage();
    	playerImage = game.nextImage();
    	bulletImage = game.nextImage();
    	enemyImage = game.nextImage();
    	enemyBulletImage = game.nextImage();
    	senemyImage = game.nextImage();
    	deadEnemyImage = game.nextImage();
    	
    	boss0Image = game.nextImage();
    	boss1Image = game.nextImage();
    	boss2Image = game.nextImage();
    	
    	bossBullet0Image = game.nextImage();
    	bossBullet1Image = game.nextImage();
    	bossBullet2Image = game.nextImage();
    	winImage = game.nextImage();
    	
    	looseImage = game.nextImage();
    	bonusImage = game.nextImage();
    	
    	// создание класса соственно самого игрового мира , передаем картинки из буфера
    	world = new GameLevel(game, playerImage, bulletImage,tile1Image, 
    			tile2Image, enemyImage, senemyImage,deadEnemyImage, enemyBulletImage,
    			boss0Image,boss1Image,boss2Image,bossBullet0Image,bossBullet1Image,bossBullet2Image,winImage,looseImage,bonusImage);
    }

    /**
     * Clears every pool slot's image and size and zeroes both counters. The LoadedImage objects
     * held by the world stay the same, but their image becomes null, so drawImage skips them.
     */
    public final void update()
    {
    	if (game != null)
    		game.reset();
    }
    
    public final void onKeyPressed(int key) // обработчик нажатий
    { 
    	switch (key) 
    	{ 
    		// The exit is only flagged here; the canvas run loop sees it after its next repaint
    		// and then destroys the application.
    		case -7: 
    			game.exitRequested = true; 
    			return; 
    		case -6: 
    			return; 
    		// The canvas key mapping has already folded keys 2, 4, 6 and 8 into these four codes.
    		case -1: 
    			KeyState.up = true; 
    			break; 
    		case -2: 
    			KeyState.down = true; 
    			break; 
    		case -4: 
    			KeyState.right = true; 
    			break; 
    		case -3: 
    			KeyState.left = true; 
    			break; 
    		case Canvas.KEY_NUM5: 
    		case -5: 
    			KeyState.fire = true; 
    			break; 
    		case Canvas.KEY_NUM1:
    			
    			if (GameLevel.paused)
    			{
    				GameLevel.paused=false;
    			}else
    			{
    				GameLevel.paused=true;
    			} 
			
    			break;
    	} 
    } 
    
    public final void onKeyReleased(int key)// обрабатываем отжатие кнопки
    { 
    	switch (key) 
    	{ 
    		case -6: 
    			return; 
    		case -1: 
    			KeyState.up = false; 
    			break; 
    		case -2: 
    			KeyState.down = false; 
    			break; 
    		case -4: 
    			KeyState.right = false; 
    			break; 
    		case -3: 
    			KeyState.left = false; 
    			break; 
    		case Canvas.KEY_NUM5: 
    		case -5: 
    			KeyState.fire = false; 
    			break; 
    	} 
   }
    
    public final void paint() //отрисовка игрового мира
    {
    	// Drawing works only here, because GameCanvas.paint sets its graphics field just around
    	// this call and drawImage returns early when it is null.
    	world.update();
    	System.gc();  
    }
}
