/*
 * Models each collidable object on the playfield as one class switched on a type byte: the paddle,
 * side bars, breakable and solid bricks, layered bricks and bosses, each wrapping a Sprite. Each
 * frame, run() steers the paddle toward Rank.bx, maps a layered brick's hp to a frame, or drives a
 * boss's attacks, death and wandering, then advances the sprite unless the brick has vanished.
 * hit() is the collision entry point: it applies damage by type, plays sounds and effects, and may
 * arm a delayed bomb or roll a drop through getDropItem(). The static fields jumpY, playerSpeed
 * and dropIndex are shared by all instances.
 */
package com.velmero.tq.dd;

public class Brick {
	static final byte MINDIS=5;
	static final byte BT_PLAYER=0;	//玩家,无限反弹
	static final byte BT_SIDE=1;	//边栏,无限反弹
	static final byte BT_NORMAL=2;	//普通砖块,会消失
	static final byte BT_SOLID=3;	//实体砖头,不会消失
	static final byte BT_UFO=4;		//UFO,不会消失
	static final byte BT_LINE=5;	//多层砖块
	static final byte BT_BOSS=6;	//BOSS,不会消失
	
	static final byte BST_STOP=0;
	static final byte BST_DIS=1;	//消失
	static final byte BST_BOMB=2;	//爆炸	消失		
	
	Sprite s;
	short w;
	short h;
	int hp;
	byte type;
	byte status;//状态,0正常 1已经消除,用于炸弹的爆炸效果
	/**
	 * Frames since a normal brick was armed as a bomb; run() explodes it once this reaches 8.
	 */
	int index;
	static int dropIndex;//掉落
	
	int baseX;
	int baseY;
	double dis;
	double angle;
	int bossIndex;//boss的index
	int attackIndex;//boss的攻击间隔计数
	
	static int playerSpeed; 
	/**
	 * Set to 2 when the paddle is hit; every brick's run() decrements it, so it decays quickly.
	 */
	static byte jumpY=0;//挡板跳动偏移
	/**
	 * Frames between boss attacks, indexed by bossIndex.
	 */
	static final int[] BOSSATTACK={40,40,40,30,30,25};
	static final int[] BRICKSIZE={96,112,128,144};
	
	//**************************************************************
	public Brick(int x,int y,int w,int h,int model,int hp,int type,boolean isDrawShadow,boolean visible){
		s=new Sprite((short)model);
		s.x=(short)x;
		s.y=(short)y;
		s.isDrawShadow=isDrawShadow;
		s.visible=visible;
		this.w=(short)w;
		this.h=(short)h;
		this.hp=hp;
		this.type=(byte)type;
		this.status=BST_STOP;
		if(this.type==BT_BOSS){
			baseX=s.x;
			baseY=s.y;
			dis=0;
			angle=Tools.nextInt(360);
			// Boss models come in pairs from 50, so model 54 gives bossIndex 2 and a first attack
			// after BOSSATTACK[2]=40 frames.
			bossIndex=(s.mode-50)/2;
			attackIndex=BOSSATTACK[bossIndex];
		}
	}
	//**************************************************************
	void run(){
		if(jumpY>0){
			jumpY--;
		}
		switch(type){
		case BT_PLAYER:
			moveTo(Rank.bx);
			Rank.player.x=s.x;
			Rank.player.y=s.y;
			Rank.laser.x=s.x;
			Rank.laser.y=(short)(s.y+18);
			break;
		case BT_LINE:
			runLine();
		break;
		case BT_BOSS:
			runBoss();
		break;
		}
		
		if(status!=BST_DIS){
			// Vanished bricks are neither animated nor counted down.
			if(status==BST_BOMB&&++index>=8){
				bomb();
			}
			s.run();
		}
	}
	
	/**
	 * Sprite status 0 counts down to an attack, 2 plays the attack and spawns shots on set frames,
	 * and 1 is the death animation. Nothing happens outside Rank.RS_PLAY.
	 */
	void runBoss(){
		if(Rank.rankStatus==Rank.RS_PLAY&&status!=BST_DIS){
			if(hp<=0&&s.curStatus!=1){
				s.setStatus((byte)1);
				MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_DEATH);
			}else {
				if(s.curStatus==0){
					//发射攻击,时间间隔
					if(--attackIndex<=0){
						s.setStatus((byte)2);
						attackIndex=BOSSATTACK[bossIndex];
						// Returning here skips movement on the frame the attack starts.
						return;
					}
				}
				if(s.curStatus==1){
					//死亡动画
					if(MyCanvas.gameTime%2==0){
						Effect.addEffect(Tools.nextInt(s.x-w/2,s.x+w/2), 
								Tools.nextInt(s.y-h/2, s.y+h/2), Effect.EFF_BOMB, 0,2000);
						MyCanvas.sound.playMusicFromSoundPool(Sound.SE_BOMB);
					}
					// Frame 15 ends the death animation and removes the boss.
					if(s.index==15){
						status=BST_DIS;
						Effect.addEffect(s.x, s.y-20, Effect.EFF_BOMB, 0, 2000);
						Effect.addEffect(s.x+16, s.y+10, Effect.EFF_BOMB, 0, 2000);
						Effect.addEffect(s.x-16, s.y+10, Effect.EFF_BOMB, 0, 2000);
					}
				}else{
					switch(bossIndex){
					case 0:
						//小怪A，发射一个
						if(s.curStatus==2&&s.index==6){
							MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_ATTACK);
							Rank.addItem(s.x+14,s.y-29,12);
						}
					break;
					case 1:
						if(s.curStatus==2&&(s.index==6||s.index==10)){
							MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_ATTACK);
							Rank.addItem(s.x,s.y,13);
						}
					break;
					case 2:
						if(s.curStatus==2&&s.index==3){
							MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_ATTACK);
							Rank.addItem(s.x-65,s.y+80,14);
							Rank.addItem(s.x+65,s.y+80,14);
						}
					break;
					case 3:
						if(s.curStatus==2&&(s.index==6||s.index==11)){
							MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_ATTACK);
							Rank.addItem(s.x,s.y+65,15);
						}
					break;
					case 4:
						if(s.curStatus==2&&s.index==5){
							MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_ATTACK);
							Rank.addItem(s.x,s.y+55,16);
							Rank.addItem(s.x,s.y+55,17);
							Rank.addItem(s.x,s.y+55,18);
						}
					break;
					case 5:
						if(s.curStatus==2&&s.index==6){
							MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_ATTACK);
							Rank.addItem(s.x,s.y,19);
							Rank.addItem(s.x,s.y,20);
							Rank.addItem(s.x,s.y,21);
						}
					break;
					}
					//移动
					if(checkMoveToPoint()){
						setBossMove(false);
					}else{
						dis+=6;
						s.y=(short)(baseY+dis*Math.sin(toRadians(angle)));
						s.x=(short)(baseX+dis*Math.cos(toRadians(angle)));
					}
				}
			} 
		}	
	}
	/**
	 * Clamping first keeps the new base point inside the 90..390 by 190..400 box that
	 * checkMoveToPoint() tests.
	 */
	void setBossMove(boolean isHitBall){
		s.x=(short)Math.max(90, s.x);
		s.x=(short)Math.min(390, s.x);
		s.y=(short)Math.max(190, s.y);
		s.y=(short)Math.min(400, s.y);
		
		baseX=s.x;
		baseY=s.y;
		if(isHitBall){
			//反弹
			angle=angle+180;
		}else{
			//正常
			angle=angle+Tools.nextInt(90,180);
		}
		dis=0;
	}
	//角度转弧度
	double toRadians(double angle) {
		// DEGREES_PER_RADIAN is 180/π, so 90 degrees becomes about 1.5708 radians.
		return angle / Ball.DEGREES_PER_RADIAN;
	}
	boolean checkMoveToPoint(){
		return s.x<90||s.x>390||s.y<190||s.y>400;
	}
	void runLine(){
		 
		// From rank 100 on, hp is reset to 3 each frame, and hit() skips the decrement, so layered
		// bricks cannot be destroyed there.
		if(Rank.rank>=100){
			hp=3;
		}
		//根据血量切换图片
		switch(hp){
		case 0://消失
			if(status!=BST_DIS){
				status=BST_DIS;
			}
		break;
		case 1:
			if(s.curStatus!=0){
				s.setStatus((byte)0);
			}
			status=BST_STOP;
		break;
		case 2:
			if(s.curStatus!=1){
				s.setStatus((byte)1);
			}
			status=BST_STOP;
		break;
		case 3:
			if(s.curStatus!=2){
				s.setStatus((byte)2);
			}
			status=BST_STOP;
		break;
		}
	}

	void setSize(int w,int h){
		this.w=(short)w;
		this.h=(short)h;
	}
	
	void paint(int lev){
		if(this.status!=BST_DIS){
			if(type==BT_PLAYER){
				// The paddle is drawn offset by jumpY, giving a short bounce after a hit.
				s.sy+=jumpY;
			}
			if(type==BT_LINE){
				lev=0;
			}
			drawStarLight(lev);
			s.paint(lev);
		}
	}
	void drawStarLight(int lev){
		// Model 21 bricks spawn star lights at opposite corners twice in each 80-frame cycle.
		if(s.mode==21){
			if(MyCanvas.gameTime%80==0){
				Rank.addStarLight(s.x-20, s.y-20, 0, lev);
			}
			if(MyCanvas.gameTime%80==40){
				Rank.addStarLight(s.x+20, s.y+20, 1, lev);
			}
		}
	}
	
	/**
	 * The step grows with distance: 100 px away moves 60 px, 5 px away moves 2, and under 4 px
	 * does not move. The ±2 dead zone stops jitter, and the result is clamped to w/2+24..456-w/2.
	 */
	void moveTo(int x){
		 
		if(Math.abs(x-s.x)>=120){
			playerSpeed=80;
		} else if(Math.abs(x-s.x)>=90){
			playerSpeed=60;
		} else if(Math.abs(x-s.x)>=60){
			playerSpeed=40;
		} else if(Math.abs(x-s.x)>=30){
			playerSpeed=20;
		} else if(Math.abs(x-s.x)>=16){
			playerSpeed=10;
		} else if(Math.abs(x-s.x)>=8){
			playerSpeed=4;
		} else if(Math.abs(x-s.x)>=4){
			playerSpeed=2;
		} else {
			playerSpeed=0;
		} 
		if(s.x>x+2) s.x-=playerSpeed;  
		if(s.x<x-2) s.x+=playerSpeed;   
		s.x=(short)Math.min(s.x,456-w/2);
		s.x=(short)Math.max(s.x,w/2+24);
	} 
	
	boolean checkMoveTo(int x,int y){
		// Only the x distance counts, and y is ignored.
		return Math.abs(s.x-x)<=5;
	}
	
	static byte rndItem[]={4,4};
	/**
	 * Half-width and half-height of the 96 by 48 bomb blast box.
	 */
	static int bombRangeX=96/2;
	static int bombRangeY=48/2;
	void hit(double x,double y,int hitValue,byte ballSound){
		
		switch(type){
		case BT_PLAYER:
			jumpY=2;
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_HITPLAYER);
		break;
		case BT_SIDE:
			Effect.addEffect((int)x,(int)y,hitValue==1?Effect.EFF_HIT2:Effect.EFF_HIT, 0,2000);
			MyCanvas.sound.playMusicFromSoundPool(Sound.SE_HITWALL);
		break;
		case BT_NORMAL:
			// hp never goes below 0, so the hp==0 branch runs once per kill.
			hp-=hitValue;
			hp=Math.max(0,hp);
			if(hp==0){
				status=BST_DIS;
				if(s.mode==19||s.mode==20||s.mode==21){
					Effect.addEffect(s.x,s.y, Effect.EFF_CION, 0,2000);
				}else{
					Effect.addEffect(s.x,s.y, Effect.EFF_DIS, 0,2000);
				}
				getDropItem();
				Rank.addScore(10);
				
			}else{
				// A hitValue of 0 on a surviving brick arms a bomb. Requiring BST_STOP keeps later
				// hits from restarting the countdown.
				if(hitValue==0){
					if( status==BST_STOP){
						status=BST_BOMB;
						index=0;
						Effect.addEffect(s.x,s.y, Effect.EFF_READY, 0,2000);
					}
				}else{
					// A positive hitValue advances the sprite frame by that amount to show the
					// damage.
					s.setStatus((byte)(s.curStatus+hitValue));
					Effect.addEffect(s.x,s.y, Effect.EFF_MIRROR, 0,2000);
				}
			}
			byte se;
			// The hit sound depends on the brick model.
			switch(s.mode){
			case 1:
			case 8:
				se=Sound.SE_RED;
				break;
			case 2:
			case 9:
				se=Sound.SE_ORANGE;
				break;
			case 3:
			case 10:
				se=Sound.SE_YELLOW;
				break;
			case 4:
			case 5:
			case 11:
			case 12:
				se=Sound.SE_CYAN;
				break;
			case 6:
			case 13:
			se=Sound.SE_BLUE;
				break;
			case 7:
			case 14:
				se=Sound.SE_VIOLET;
				break;
			case 19:
			case 20:
			case 21:
				se=Sound.SE_PINK;
				break;
			default:
				se=Sound.SE_GRAY;
			break;
			}
			
						
			MyCanvas.sound.playMusicFromSoundPool(se);

		break;
		case BT_SOLID:
			Effect.addEffect(s.x,s.y, Effect.EFF_MIRROR, 0,2000);
		break;
		case BT_LINE:
			if(hp>0&&Rank.rank<100){
				hp--;
			}
			MyCanvas.sound.playMusicFromSoundPool(ballSound);
		break;
		case BT_BOSS:
			// A hit counts only while s.injure is 0. Setting it to 4 blocks further damage until
			// it returns to 0.
			if(hp>0&&s.injure==0){
				 
				hp--;
				s.injure=4;
				MyCanvas.sound.playMusicFromSoundPool(Sound.BOSS_DAMAGE);
				setBossMove(true);
			}
		break;
		}
	}
	void bomb(){
		Effect.addEffect(s.x, s.y, Effect.EFF_BOMB, 0,2000);
		MyCanvas.sound.playMusicFromSoundPool(Sound.SE_BOMB);
		Engine.setShake(5, 3);
		if(Rank.vBrick!=null){
		for(int i=0;i<Rank.vBrick.size();i++){
			Brick b=Rank.vBrick.elementAt(i);
			if(b.type==BT_NORMAL&&b.status!=BST_DIS){
				// Each other normal brick overlapping the blast box vanishes at once, whatever its
				// hp, drops an item and scores 10.
				if(Tools.hit(s.x-bombRangeX, s.y+bombRangeY, bombRangeX*2, bombRangeY*2,b.s.x-b.w/2,b.s.y+b.h/2,b.w, b.h)){
					b.status=BST_DIS;
					index=0;
					b.getDropItem();
					Rank.addScore(10);
				}
			}
		}
		}
	}
	//砖块控制掉落道具
	static final int itemSpe[]={
		7,6,4,3,
		7,4,8,7,4,8,
		0,5,
		4,8,7,6,4,
		3,3,4,8,4,
		7,8,0,5,
		4,8
	};
	void getDropItem(){
		// Models 19, 20 and 21 always drop 5, 3 and 7 gold at random targets.
		switch(s.mode){
		case 19:
			for(int i=0;i<5;i++){
				Rank.addGold(s.x, s.y,Tools.nextInt(30, 450),Tools.nextInt(600, 800));
			}
		break;
		case 20:
			for(int i=0;i<3;i++){
				Rank.addGold(s.x, s.y,Tools.nextInt(30, 450),Tools.nextInt(600, 800));
			}
		break;
		case 21:
			for(int i=0;i<7;i++){
				Rank.addGold(s.x, s.y,Tools.nextInt(30, 450),Tools.nextInt(600, 800));
			}
		break;
		default:
			if(Rank.rank==0){
				// At rank 0, 40% of kills drop something while dropDelay is 0: gold 20% of the
				// time, otherwise the next entry of itemSpe, wrapping to the start.
				if(Tools.percent(40)&&Rank.dropDelay==0){
					if(Tools.percent(20)){
						Rank.addGold(s.x, s.y,Tools.nextInt(30, 450),Tools.nextInt(600, 800));
					}else{
						Rank.addItem(s.x, s.y,itemSpe[dropIndex]);
						dropIndex++;
						if(dropIndex>=itemSpe.length){
							dropIndex=0;
						}
					}
					// Drops happen only while Rank.dropDelay is 0, which spaces them out.
					Rank.dropDelay=5;//控制掉走频率
				}
				// Rank 0 never reaches the random good and bad drops below.
				return;
			}
			
			// Below rank 100, 25% of kills drop. Rank.getGoodPer() gives the chance of a good drop
			// (10% of those are gold), otherwise a bad item. At rank 100 and above, normal bricks
			// drop nothing.
			if(Tools.percent(25)&&Rank.dropDelay==0&&Rank.rank<100){
					if(Tools.percent(Rank.getGoodPer())){
						if(Tools.percent(10)){
							Rank.addGold(s.x, s.y,Tools.nextInt(30, 450),Tools.nextInt(600, 800));	
						}else{
							Rank.addItem(s.x, s.y, Item.goodItem[Tools.nextInt(Item.goodItem.length-1)]);
						}
					}else{
						Rank.addItem(s.x, s.y, Item.badItem[Tools.nextInt(Item.badItem.length-1)]);	
					}
					Rank.dropDelay=5;//控制掉走频率
			}
		break;
		}
	}
	//**************************************************************
}
