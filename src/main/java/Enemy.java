public final class Enemy 
{
	private LoadedImage shipImage;
	private LoadedImage bulletImage;
	private LoadedImage explosionImage;
	private GameCanvas canvas;
	public int x;
	public int y;
	public static int shipWidth=20;
	public static int shipHeight=37;
	public static int enemyWidth=20;
	public static int enemyHeight=25;
	private static int explosionWidth=24;
	private static int explosionHeight=32;
	private static int speed=2;
	public Sprite[] bullets;
	private int fireTimer;
	private static int numBullets=10;
	private boolean readyToFire;
	private int dir;
	public int lives;
	public int delay;
	public boolean live;
	private int anim;
	private boolean freeze;
	private int freezeTicks;
	private int aiTicks;
	private int delx,dely;
	private int aiDir;
	
	private int deathAnim;
	public boolean died;
	

	public Enemy(GameCanvas canvas,LoadedImage shipImage,LoadedImage explosionImage,LoadedImage bulletImage) 
	{
		this.canvas=canvas;
		this.shipImage=shipImage;
		this.explosionImage=explosionImage;
		this.bulletImage=bulletImage;
		readyToFire=false;
		freeze=false;
		freezeTicks=0;
		aiTicks=9;
		dely=0;
		delx=0;
		dir=0;			
		aiDir=-1;
		lives=2;
		delay=5;
		
		live=false;
		died=false;
		
		anim=0;
		deathAnim=-1;
		
		bullets=new Sprite[numBullets];
		for (int i=0;i<numBullets;i++)
		{
			bullets[i]=new Sprite(canvas,bulletImage,1);
		};
	}

	public final void spawn(int x,int y,int dir)
	{
		this.x=x;
		this.y=y;
		this.dir=dir;
		
		lives=2;
		delay=5;
		
		deathAnim=-1;
		live=true;
	}
	
	public final void update(int playerx,int playery,boolean mainShip) 
	{
		if (live)
		{
			Enemy guy=this;
			if (guy.died)
			{ 
				guy.deathAnim++;
				if (guy.deathAnim >= 3){
					guy.live=false;
					guy.died=false;
					guy.deathAnim=0;
				}else
				{
					if (guy.deathAnim==1)
					{
						guy.canvas.drawImage(guy.x, guy.y-10,explosionWidth,explosionHeight,guy.deathAnim*explosionWidth,0,guy.explosionImage);
					}else
					{
						guy.canvas.drawImage(guy.x, guy.y,explosionWidth,explosionHeight,guy.deathAnim*explosionWidth,0,guy.explosionImage);
					}
				}
			}
			
			// если не умер и живет
			if ((!guy.died) && (guy.live))
			{
				if (!mainShip){
					guy.anim=0;
					guy.x=guy.x+GameLevel.speedY;
					guy.y=guy.y+GameLevel.speedX;						
					guy.readyToFire=true;

					//изменяем направление стрельбы
					//если одинаковое по высоте , а по x то можно стрельнуть
					if ((playerx>guy.x) && (playery<guy.y+10))
					{
						guy.dir=3;	//смотрим вправо
					}else if ((playerx<guy.x) && (playery<guy.y+10)) // если x меньше и по y близко
					{
						guy.dir=2;//смотрим влево
					}else 
						guy.dir=1;	

				}else 
				{
					if (guy.freeze)
					{
						guy.anim=0;
						guy.x=guy.x+GameLevel.speedY;
						guy.y=guy.y+GameLevel.speedX;
						guy.freezeTicks++;
						guy.freezeTicks=guy.freezeTicks%10;
						if (guy.freezeTicks==0)
							guy.freeze=false;
					}else 
					{					

						guy.aiTicks++;
						guy.aiTicks=guy.aiTicks%10;

						if (guy.aiTicks==0)
						{
							guy.delx=guy.x-playerx;
							if (guy.delx<0) 
								guy.delx=-guy.delx;
							guy.dely=guy.y-playery;
							if (guy.dely<0) 
								guy.dely=-guy.dely;
						}
						guy.anim++;
						if (guy.anim>3) 
							guy.anim=1;

						if (guy.dely < guy.delx)		// если по y меньше дельта чем у x то тоже что-что делаем
						{	
							guy.readyToFire=false;

							if (guy.aiTicks==0)
							{
								if (guy.y < playery) {		// если y текущее меньше чем игрока
									guy.aiDir=1;
								}else if (guy.y > playery) {// если y текущее больше чем игрока
									guy.aiDir=2;
								} else 
									guy.aiDir=0; // если одинаково по y
							}
							
							switch (guy.aiDir) 
							{
								case 0:		// если одинаковый y
									if (guy.x > playerx)// проверяем по x
									{
										if ((guy.x>=playerx+GameLevel.playerSize * 3) && (guy.x<=playerx+GameLevel.playerSize * 3 +speed))
										{
											guy.readyToFire=true;
											guy.freeze=true;
										}else
										{
											guy.readyToFire=false;
											guy.x=guy.x-speed+GameLevel.speedY;	// то идем резко к нему по x
											guy.y=guy.y+GameLevel.speedX;
										}
										
										guy.dir=2;	//смотрим влево

										
									} else if (guy.x < playerx) 
									{
										if ((guy.x<=playerx-GameLevel.playerSize*3) && (guy.x>=playerx-GameLevel.playerSize*3 -speed))
										{
											guy.readyToFire=true;
											guy.freeze=true;
										}else
										{
											guy.readyToFire=false;
											guy.x=guy.x+speed+GameLevel.speedY;	// то идем резко к нему по x
											guy.y=guy.y+GameLevel.speedX;
										}
										
										guy.dir=3; //смотрим вправо
									} else {	// если одинаковый x и y то просто движемся вместе с миром
										guy.x=guy.x+GameLevel.speedY;
										guy.y=guy.y+GameLevel.speedX;
									}
									break;
								case 1:			// если игрок ниже ,то идем резко вниз
									guy.y=guy.y+speed+GameLevel.speedX;
									guy.x=guy.x+GameLevel.speedY;
									guy.dir=1;	
									if (guy.y>=playery) {		// ну и пока не станет как надо
										guy.y=playery;
										guy.aiDir=0;
									}
									break;
								case 2:			// ну и если мы ниже игрока то резко вверх и ездимли пока не станет одинаково по y
									guy.y=guy.y-speed+GameLevel.speedX;
									guy.x=guy.x+GameLevel.speedY;
									if (guy.y<=playery) {
										guy.y=playery;
										guy.aiDir=0;
									}
									guy.dir=0;			
									break;
							}

						}else if (guy.dely > guy.delx)  // если по х меньше дельта чем у y то тоже что-что делаем
						{
							guy.readyToFire=false;

							if (guy.aiTicks==0)
							{
								if (guy.x < playerx) {
									guy.aiDir=1;
								}else if (guy.x > playerx) {
									guy.aiDir=2;
								} else guy.aiDir=0;
							}

							switch (guy.aiDir) 
							{
								case 0:		// если такой же x
									if (guy.y > playery) // и если он выше
									{
										guy.readyToFire=true; 
										guy.freeze=true;
										guy.y=guy.y-speed+GameLevel.speedX;	

										guy.x=guy.x+GameLevel.speedY;
										guy.dir=0;
									} else if (guy.y < playery) {	//если он ниже
										if ((guy.y<=playery-(GameLevel.bodyHeight<<1)) && (guy.y>=playery-(GameLevel.bodyHeight<<1)-speed))
										{
											guy.readyToFire=true;
											guy.freeze=true;
										}else
										{
											guy.readyToFire=false;
											guy.y=guy.y+speed+GameLevel.speedX;	
											guy.x=guy.x+GameLevel.speedY;
										}
										guy.dir=1;
									} else { // иначе одинаково по y и x 
										guy.x=guy.x+GameLevel.speedY;
										guy.y=guy.y+GameLevel.speedX;
									}
									break;
								case 1:		//если игрок правее
									guy.x=guy.x+speed+GameLevel.speedY;
									guy.y=guy.y+GameLevel.speedX;
									if (guy.x>=playerx) {
										guy.x=playerx;
										guy.aiDir=0;
									}
									guy.dir=3;
									break;
								case 2:		// если игрок левее
									guy.x=guy.x-speed+GameLevel.speedY;
									guy.y=guy.y+GameLevel.speedX;
									if (guy.x<=playerx) {
										guy.x=playerx;
										guy.aiDir=0;
									}
									guy.dir=2;
									break;
							}

						} else 
						{
							guy.x=guy.x+GameLevel.speedY;
							guy.y=guy.y+GameLevel.speedX;
						}
					}
				}
			}
			
			//если не умер и живет
			
			if ((!guy.died) && (guy.live))
			{
			
				//Если враг не главный то отрисовываем все 4 направления.
				//главного у нас анимированного отрисовываем только если он живой. а если не живой то скрываем
				
				
				if (mainShip)
				{
					int sprite=0;
						
					switch (guy.dir) {
					case 0:
						sprite=4;
						break;
					case 1:
						sprite=0;
						break;
					case 2:
						sprite=6;
						break;
					case 3:
						sprite=2;
						break;
					}
					
					//если координаты в видимой области экрана то отрисовываем его , а если не в экране то скрываем
					
					if (((guy.x+shipWidth/2)>0) && (((guy.x+shipWidth/2)<176)) && ((guy.y+shipHeight)>0) && ((guy.y<208)))
					{
						guy.canvas.drawImage(guy.x, guy.y,shipWidth,shipHeight,guy.anim*shipWidth,sprite*shipHeight,guy.shipImage);
					}else
					{
						guy.live=false;	
					}
				}else{
				
					int sprite=0;
					
					switch (guy.dir) {
					case 0:
						sprite=0;
						break;
					case 1:
						sprite=1;
						break;
					case 2:
						sprite=2;
						break;
					case 3:
						sprite=3;
						break;
					}
					
					// обычный враг пропадает, уйдя за нижний край экрана
					
					if ((guy.y>=208))
					{
						guy.live=false;
					}else{
						guy.canvas.drawImage(guy.x, guy.y, enemyWidth, enemyHeight, sprite*enemyWidth,0 , guy.shipImage);
					}
				}
			}
			

			//если не умер и живет	
			if ((!guy.died) && (guy.live))
			{
				guy.fireTimer++;
				guy.fireTimer=guy.fireTimer%15;
				if (guy.fireTimer==0) 
				{
					if (guy.readyToFire)
					{
						for (int i = 0; i < numBullets; i++) {
							if (!guy.bullets[i].alive) {		
								int bx=0;
								int by=0;
								switch (guy.dir) {
								case 0:
									bx=guy.x+3;
									by=guy.y;
									break;
								case 1:
									bx=guy.x+10;
									by=guy.y+20;
									break;
								case 2:
									bx=guy.x;
									by=guy.y+11;
									break;
								case 3:
									bx=guy.x+12;
									by=guy.y+11;
									break;
								}

								
								guy.bullets[i].placeAt(bx, by, guy.dir);
								break; 
							}
						}
					}
				}
			}
			
			//если не умер и живет
			if(!guy.died && guy.live )
			{
				for (int i=0;i<numBullets;i++)
				{
					guy.bullets[i].move();
					guy.bullets[i].hitPlayer(GameLevel.playerX,GameLevel.playerY,GameLevel.playerSize,GameLevel.bodyHeight);
					guy.bullets[i].killIfOutOfBounds();
					guy.bullets[i].draw();
				}
			}
		}				
	}
}
