import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// класс для обеспечения рендера игры и всей работы
final class GameCanvas extends Canvas implements Runnable, CommandListener 
{
	// буфер шрифта
	Font font;

    private GameAppBase app;				// приложение	
	public Graphics graphics = null; 		// наш графический класс с помощью которой мы все и рисуем
	private short imageCount = 0;			// счетчик картинок в буфере
	private short imageIndex = 0;			// текущий индекс для загрузки буффера
	private LoadedImage[] imagePool;		// буфер картинок
	public Scene currentScreen = null;		// текущий экран 

	private Thread thread = null;			// поток отрисовки
	private long elapsedTime;				// прошедшее миллисекунды работы игры
	private long startTime, lastTime = -1;	// время запуска , время последней итерации рендера
	private long accumulatedTime = 0;		// временной буффер для калибровки fps
	private int fps = 0;					// счетчик кадров в секунду

    static int screenHeight;				// высота экрана
    static int screenWidth;					// ширина экрана
    
    GameScreen gameScreen = null;			// игровой экран
    MenuScreen menuScreen = null;			// экран меню
    LoadingScreen loadingScreen = null;		// менеджер загрузки ресурсов
    
    private boolean paused = false;			// паузы ставим
    private Random random = new Random();	// класс для создания рандомных чисел
    
    boolean exitRequested = false; 			// запрос на выход или принудительное завершение работы

    
    final public int randomUpTo(int minValue, int maxValue) // простейший рандом
    {
        int a;
        
        a = random.nextInt();
        if(a < 0)
        	a = -(a + 1);
        
        return minValue + a % (maxValue - minValue + 1);
    }
    
    final public int randomDirection() // генерируем рандомное направление
    {
        int a;
        
        a = random.nextInt();
        if(a < 0)
        	a = -a;
        
        return a % 4;
    }
    
    protected GameCanvas(GameAppBase main) // конструктор
    {
        this.app = main;								
        this.setFullScreenMode(true); 
        screenHeight = this.getHeight(); 	// узнаем высоту экрана
        screenWidth = this.getWidth(); 		// узнаем ширину экрана
        this.setFullScreenMode(true); 		// ураа фуллскрин , на нокиа будет во весь экран
        imagePool = new LoadedImage[30]; 	// создаем буфер для картинок в памяти
        
        for (int i = 29; i >= 0; i--)
        {
        	imagePool[i] = new LoadedImage();
        }
        
        gameScreen = new GameScreen();
        menuScreen = new MenuScreen();
    	loadingScreen = new LoadingScreen();
    	loadingScreen.attach(this);      
    	loadingScreen.loadScene(null, menuScreen, false); // сразу становим экран меню
    }
    
    
    protected final void reset() // сброс буфера картинок , вызывается когда переходим с одного экрана на другой 
    {
    	for (int i = imagePool.length - 1; i >= 0; i--) 
    		{  
    			LoadedImage image;   
    			
    			image = imagePool[i];   
    			image.image = null;   
    			image.height = 0;   
    			image.width = 0;  
    		} 
    	
    	 imageCount = 0;  
    	 imageIndex = 0; 
   }
    
	protected final LoadedImage loadImage(String filename) // подгрузка картинок в буффер по имени файла в jar архиве
	{   
		imagePool[imageCount].loadImage(filename);  
        imageCount ++;  
        return imagePool[imageCount - 1]; 
	}

	protected final LoadedImage nextImage() // следующая картинка
	{
		imageIndex++;
		if (imageIndex > imageCount) 
			imageIndex = 1; 
		return(imagePool[imageIndex-1]); 
	}
	
    protected final void showNotify() // экран снова показан - снимаем паузу
    {
    	if (this.paused)
    		this.paused = false;
    }
    
    protected final void hideNotify() // экран скрыт - ставим паузу
    {
    	this.paused = true;
    }
    
    public final void paint(Graphics g) // отрисовка
    { 
        this.graphics = g;       
        currentScreen.paint();
        this.graphics = null;
    } 
    
    public final void startThread() // запускаем поток отрисовки
    {
    	this.startTime = System.currentTimeMillis() - elapsedTime; // запоминаем время запуска в милисекундах
    	thread = new Thread(this); // создаем поток
    	thread.start();
    }
    
    public final void drawImage(int x, int y, int width, int height, int shiftX, int shiftY, LoadedImage image)// отрисовка части картинки со сдвигом
    { 
        if ((image.image == null) || (this.graphics == null)) 
        	return; 
      
        graphics.setClip(x, y, width, height); 
        graphics.drawImage(image.image, x - shiftX, y - shiftY, Graphics.TOP | Graphics.LEFT); 
        graphics.setClip(0, 0, screenWidth, screenHeight); 
    } 
    
    public final void commandAction(Command c, Displayable d) // необходимо реализовать при имплементации интерфейса
    { 
    	if (c.getCommandType() == Command.OK) 
    	{ 
    		currentScreen.onKeyPressed(-6); 
    	}else 
    	{ 
    		currentScreen.onKeyPressed(-7); 
    	} 
    } 
    
    protected final void keyPressed(int keyCode) // ловим нажатие на кнопку
    { 
    	currentScreen.onKeyPressed(mapKey(keyCode)); 
   } 

    protected final void keyReleased(int keyCode) // ловим отжатие кнопки
    { 
    	currentScreen.onKeyReleased(mapKey(keyCode)); 
    } 
    
    private static int mapKey(int key) // маппинг клавиш: цифры 2/4/6/8 приводим к кодам джойстика
    { 
    	switch (key) 
    	{ 
    		case -7:        
    			return -7; 
    		case -6:      
    			return -6; 
    		case -4:
    		case Canvas.KEY_NUM6: // вправо     
    			return -4; 
    		case -3:
    		case Canvas.KEY_NUM4: // влево 
    			return -3; 
    		case -2:
    		case Canvas.KEY_NUM8: // вниз       
    			return -2; 
    		case -1:
    		case Canvas.KEY_NUM2: // вверх        
    			return -1; 
    		default: 
    			return key; 
    	} 
   }
    
    public final void run() // цикл отрисовки, не чаще одного кадра в 70 мс
    {   
        Thread curThread = Thread.currentThread(); 
        long frameTime = 0; 
        
        try 
        { 
        	while (true) 
        	{
        		if (thread != curThread) 
        			return;
        		frameTime = System.currentTimeMillis();
        		
        		if (currentScreen != null && !paused) 
        		{ 
        			repaint(0, 0, screenWidth, screenHeight); 
        			serviceRepaints(); 
                
        			if (exitRequested) 
        			{ 
        				this.elapsedTime = (System.currentTimeMillis() - startTime); 
        				thread = null; 
        				app.notifyDestroyed();
        			} 
        			
                // FPS calculator
        				this.fps++; 
        				accumulatedTime = accumulatedTime + System.currentTimeMillis() - lastTime; 
        				if (accumulatedTime >= 1000) 
        				{ 
        					fps = 0; 
        					accumulatedTime = 0; 
        				} 
        				lastTime = System.currentTimeMillis(); 
        		} 
        		frameTime = System.currentTimeMillis() - frameTime;
        		if (frameTime < 70L) 
        		{ 
        			synchronized (this) 
        			{ 
        				this.wait(70L - frameTime); 
        			} 
        		} else 
        			Thread.yield();
        	}
        } 
        catch (InterruptedException ignored) { }
    }
}
