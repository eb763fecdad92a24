/*
 * Models one falling pickup. The constructor copies the itemValue row chosen by the type id into
 * per-instance fields and a visible Sprite. The caller places the item with setXY. After that,
 * repeated calls to run move it down, hitPlayerBrick tests contact with the main brick, and isOut
 * reports when it reaches y 720.
 */
package com.velmero.tq.dd;

public class Item {

	final static byte IT_MAGNET=0;
	final static byte IT_SPEEDDOWN=1;
	final static byte IT_LONG=2;
	final static byte IT_THREE=3;
	final static byte IT_LASER=4;
	final static byte IT_BIG=5;
	final static byte IT_FIRE=6;
	final static byte IT_LINE=7;
	final static byte IT_PENETRATE=8;
	final static byte IT_SHORT=9;
	final static byte IT_SPEEDUP=10;
	final static byte IT_STUN=11;
	final static byte IT_BOSS1_HOUSE=12;
	final static byte IT_BOSS2_FLY=13;
	final static byte IT_BOSS3_BUTTER=14;
	final static byte IT_BOSS4_QQ=15;
	final static byte IT_BOSS5_LION=16;
	final static byte IT_BOSS51_LION=17;
	final static byte IT_BOSS52_LION=18;
	final static byte IT_BOSS6_CIKE=19;
	final static byte IT_BOSS61_CIKE=20;
	final static byte IT_BOSS62_CIKE=21;
	
	/**
	 * Both arrays hold type ids that index rows of itemValue, and some ids such as 7 and 9 appear
	 * more than once.
	 */
	static final int[] goodItem={8,1,1,2,2,3,4,5,6,7,7,0};
	static final int[] badItem={9,9,10,10,11};
	

	//     图片帧            持续时间   速度   音效     值
	static int[][] itemValue={
		 {22,                     300,    5,     24,    10},//磁铁
		 {23,                     200,    8,     26,    10},//减速
		 {24,                     -1,     8,     23,    10},//长剑
		 {25,                     -1,     8,     25,    10},//三发
		 {26,                     120,    10,    22,    10},//激光
		 {27,                     200,    8,     27,    10},//大剑
		 {28,                     200,    8,     27,    10},//火焰
		 {32,                     -1,     8,     25,    10},
		 {34,                     200,    8,     27,    10},
		 {29,                     -1,     6,     23,    50},
		 {30,                     99999,  6,     26,    20},//加速
		 {31,                     30,     6,     29,    100},//停止
		 {51,                     30,     16,    29,    0},//房子
		 {53,                     30,     18,    29,    0},//飞镖
		 {55,                     30,     14,    29,    0},//黄油
		 {57,                     30,     6,     29,    0},//企鹅
		 {59,                     30,     15,    29,    0},//喷墨
		 {59,                     30,     14,    29,    0},
		 {59,                     30,     14,    29,    0},
		 {61,                     30,     20,    29,    0},//分裂
		 {61,                     30,     18,    29,    0},
		 {61,                     30,     18,    29,    0}
	};
	//================================
	int time;
	byte type;
	byte speed;
	byte sound;
	byte size;
	byte score;
	
	Sprite s;
	
	/**
	 * i must be a valid itemValue row or the lookup throws. time stays an int because values like
	 * 99999 exceed a byte, while speed, sound and score all fit in a byte. size is fixed at 50 for
	 * every type.
	 */
	public Item(int i) {
		type=(byte) i;
		s=new Sprite((short) itemValue[i][0]);
		s.visible=true;
		time=itemValue[i][1];
		speed=(byte) itemValue[i][2];
		sound=(byte) itemValue[i][3];
		size=50;
		score=(byte) itemValue[i][4];
	}

	void setXY(int _x,int _y){
		s.x=(short) _x;
		s.y=(short) _y;
	}
	
	void run(){
		s.run();
		// The split boss pieces move sideways by half their speed: left for the 51/61 types, and
		// right with sprite trans set to 1 for 52/62. Their y step here adds to the common step
		// below, so with speed 14 an IT_BOSS51_LION moves x -= 7 and y += 28 per call.
		if(type==IT_BOSS51_LION||type==IT_BOSS61_CIKE){
			s.x-=speed/2;
			s.y+=speed;
		}else if(type==IT_BOSS52_LION||type==IT_BOSS62_CIKE){
			s.x+=speed/2;
			s.y+=speed;
			s.trans=1;
		}
		s.y+=speed;
	}
	
	void paint(int lev){
		s.paint(lev);
	}
	
	boolean hitPlayerBrick(){
		// Rank.mainBrickIndex must be a valid index into Rank.vBrick. The item box is size by size
		// (50 by 50), the brick box uses the brick's own w and h, and both go to Tools.hit.
		Brick b=Rank.vBrick.elementAt(Rank.mainBrickIndex);
		return Tools.hit(s.x-size/2,s.y+size/2,size,size,b.s.x-b.w/2,b.s.y+b.h/2,b.w,b.h);
	}
	
	boolean isOut(){
		return s.y>=720;
	}
	
}
