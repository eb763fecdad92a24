/*
 * Runs paid purchases through the EgamePay SDK. send stores the purchase id in the shared static
 * index and posts a pay call to the handler; the SDK callbacks route to sendSuccess or sendFail.
 * sendMessage offers the same two outcomes through a confirm dialog. Both result handlers read
 * index rather than the id passed in, so a second send before the first callback changes which
 * reward is applied.
 */
package com.velmero.tq.dd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

public class Message {

	/**
	 * reBuy, PPContext, PPInfo and PPData are read by purchase id, PP_RANK through PP_RANK2, and
	 * PPData[id] is 0 while that id can be bought again.
	 */
	static byte[] reBuy;
	static String PPContext[];
	static String PPInfo[];
	static String PPName[];
	static byte PPData[];
	static int index;
	
	/**
	 * These four constants use a separate numbering from the purchase ids below.
	 */
	public static final byte PP_REBUY=1;
	public static final byte PP_CONTEXT=0;
	public static final byte PP_NAME=2;
	public static final byte PP_INFO=3;
	
	static final byte PP_RANK=0;
	
	static final byte PP_MONEY=1;
	static final byte PP_TIME=2;
	static final byte PP_REBORN=3;
	static final byte PP_RANK2=4;
	
	static Message me;
	
	public Message() {
		me=this;
	}
	
	private void reSetPP(){
		// Clears the flag of the current id when its reBuy entry is nonzero.
		if(reBuy[index]!=0){
			PPData[index]=0;
		}
	}
	
	static boolean canSendAgain(int id){
		return PPData[id]==0;
	}
	

	public static void sendSuccess() {
		switch (index) {
			// PP_RANK2 grants the same reward as PP_RANK and stores the flag under PP_RANK.
			case PP_RANK:
			case PP_RANK2:
				Rank.buyAllItem();
				Rank.money+=50;
				PPData[PP_RANK]=1;
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_MAINSURE);
				Rank.setRankStatus(Rank.RS_READY);
				Engine.initButton(new short[]{20});
				Sound.playmusic(R.raw.bgm_rank, true);
				GMIDlet.me.showToast("关卡开启成功\n最强道具组合激活\n额外赠送50金币\n");
				break;
			case PP_MONEY:
				Rank.money+=100;
				Rank.moneyIndex=1;
				GMIDlet.me.showToast("获得金币X100");
				break;
			case PP_REBORN:
				Rank.setRankStatus(Rank.RS_READY);
				Rank.life=5;
				Engine.initButton(new short[]{20});
				Sound.playmusic(R.raw.bgm_rank, true);
				break;
			case PP_TIME:	
				PPData[PP_TIME]=1;
				GMIDlet.me.showToast("“无限持久”功能开启！");
				break;
		}
		// Both records are written for every index, including values that no case handles.
		Record.writeSmsDB();
	   Record.writeDB();
	}

	public static void sendFail() {
		// Only the two rank purchases react to failure; for other ids the game state is left as it
		// is.
		switch(index){
			case PP_RANK2:
				Engine.toNextStatus(Engine.SM_RANK_MENU);
				MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
				Effect.removeEff(-1);
				Sound.playmusic(R.raw.bgm_main, true);
				break;
			case PP_RANK:
				Engine.clearButton();
				Rank.setRankStatus(Rank.RS_BUY);
				Sound.playmusic(R.raw.bgm_main, true);
				break;
		}
	}

	public static void sendMessage(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GMIDlet.me);
		builder.setMessage(info);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendSuccess();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				sendFail();
			}
		});
		builder.create().show();
	}

	/**
	 * A Handler made with no arguments binds to the Looper of the thread that first loads this
	 * class, so that thread must have one; the posted pay call then runs on that thread.
	 */
	static Handler handler=new Handler();
	public static void send(final int p) {
		Message.index = p;
		handler.post(new Runnable() {
			@Override
			public void run() {
				String context=PPContext[index];
				String info=PPInfo[index];
                EgamePay.pay(GMIDlet.me,context, new EgamePayListener() {
                      @Override
                      public void paySuccess(String arg0) {
                         sendSuccess();
                      }
                      @Override
                      public void payFailed(String arg0, int arg1) {
                         System.out.println("item: "+arg0+"   error: "+arg1);
                         sendFail();
                      }
                      @Override
                      public void payCancel(String arg0) {
                         sendFail();
                      }
                });
			}
		});
	}

}
