/*
 * Hosts the game as an Android activity. It sets up a full-screen, title-less window showing the
 * game canvas, keeps static handles to the context and to the telephony, audio and vibrator
 * services, and passes pause and resume on to the canvas. Every key press is consumed: back acts
 * according to the current game state, and the volume keys move the music stream in steps of two.
 * The exit confirmation dialog and toasts are shown from here as well.
 */
package com.velmero.tq.dd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class GMIDlet extends Activity {

  static final String GAMENAME = "天天打怪兽";
  static public Context context;
  MyCanvas displayable;
  static Runtime r = Runtime.getRuntime();
  public static GMIDlet me;
  static GMIDlet instance;
  long fps;
  Thread thread;
  static long lastDelay;
  static long delay;
  /**
   * Delay in milliseconds before a scheduled load task starts.
   */
  static short sleepTime = 30;
  public static boolean pauseGameFlag = false;
  public static TelephonyManager mTelephonyManager;
  public static AudioManager audiomanage;
  public static Vibrator vibrator;
  /**
   * Vibration pattern: start at once, buzz 300 ms, pause 300 ms, then buzz 0 ms.
   */
  public static long[] pattern = {0, 300, 300, 0};
  long curTime, lastTime;
  /**
   * The parity of this counter sets the direction of the screen shake.
   */
  static int gameIndex;
  public static int screenWidth, screenHeight;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
        // The window flags and the no-title feature are set before any content view, which Android
        // requires for requestWindowFeature.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Display mDisplay = getWindow().getWindowManager().getDefaultDisplay();
        screenWidth = mDisplay.getWidth();
        screenHeight = mDisplay.getHeight();
        context = this;

        setContentView(new MyCanvas(context));

        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        me = this;
    }

    static void vibrate() {
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }

  public static void cancel() {
    if (vibrator != null) {
      vibrator.cancel();
      pattern = null;
    }
  }

  public void startApp() {
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

    protected void onPause() {
        super.onPause();
        MyCanvas.me.hideNotify();
    }
    
    protected void onResume() {
        // The canvas is notified and systemEvent is reset before the framework resume runs.
        MyCanvas.me.showNotify();
        MyCanvas.systemEvent = 0;
        super.onResume();
    }
    
    protected void onStop() {
        MyCanvas.me.hideNotify();
        super.onStop();
    }
    
    protected void onDestroy() {
        super.onDestroy();
    }

  public static void quitApp() {
        System.exit(0);
  }

  public void download() {
  }

  public void download(int typeId) {
  }

  public void run() {
  }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event counts, so repeats from a held key are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            switch (MyCanvas.gameStatus) {
                case MyCanvas.ST_MENU: {
                    dialog();
                }
                break;

                case MyCanvas.ST_MIDMENU:
                  // The mid-level menu returns to play, rebuilds buttons 20, 46, 47 and unpauses.
                  MyCanvas.setST(MyCanvas.ST_RANK, 0);
                  Engine.initButton(new short[]{
                          20,
                          46,
                          47
                  });
                  MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
                  Rank.pause = false;
                  break;

                // Back during play opens the mid-level menu through Rank.
                case MyCanvas.ST_RANK:
                    Rank.toMidMenu();
                    break;
                // On the select screens, back steps to the previous screen through a load
                // transition and plays the confirm sound.
                case MyCanvas.ST_SELECTRANK: {
                    Engine.toNextStatus(Engine.SM_SELECTRANK_OPEN);
                    MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
                }
                
                break;

                case MyCanvas.ST_SELECTRANK2: {
                    Engine.toNextStatus(Engine.SM_SELECTRANK2_SELECTRANK);
                    MyCanvas.sound.playMusicFromSoundPool(Sound.SE_SURE);
                }

                break;
            }
        }else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // currentVol moves down in steps of two and is clamped at 0; CurVol is then read back
            // from the stream.
            MyCanvas.currentVol -= 2;

            if (MyCanvas.currentVol <= 0) {
                MyCanvas.currentVol = 0;
            }

            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, MyCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);

            MyCanvas.CurVol = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);

          } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

            // The maximum is read on every press before clamping.
            MyCanvas.MaxVol = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            MyCanvas.currentVol += 2;

            if (MyCanvas.currentVol > MyCanvas.MaxVol) {
              MyCanvas.currentVol = MyCanvas.MaxVol;
            }

            audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, MyCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);

            MyCanvas.CurVol = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Returning true consumes every key, including keys not handled above.
        return true;
    }

    /**
     * Confirming ends the process at once; cancelling only closes the dialog.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出游戏吗?");
        builder.setTitle("感谢使用《" + GAMENAME + "》");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        System.exit(0);
                    }
                });

        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void showToast() {
        // Posted to the UI thread so that it can be called from any thread.
        runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(GMIDlet.context, "保存成功", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showToast(String s) {
        // Runs on the calling thread, so callers need to be on the UI thread.
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

}
