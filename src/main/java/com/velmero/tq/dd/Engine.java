/*
 * Drives screen-to-screen loading, short screen effects and the routing of touches to on-screen
 * buttons. toNextStatus puts the canvas into ST_LOADNEXT and records a transition code in SM_type.
 * sourceManager then runs the matching SM_ method once on a Timer thread; that method clears the
 * buttons, frees the old screen, builds the new one and sets the next state, after which
 * loadCompleted is raised. Press, drag and release events go to Rank first during play and then to
 * the button table bn, where pressButtonId ties a release or drag to the button first pressed.
 * drawScreenFlash and screenShake count down the flash and shake once per call.
 */
package com.velmero.tq.dd;

import java.util.Timer;
import java.util.TimerTask;

public final class Engine {

  static Timer timer;
  static boolean loadCompleted;

  /**
   * Transition code, one of the SM_ constants, recorded for the load that follows ST_LOADNEXT.
   */
  public static byte SM_type;
  static final byte SM_OPEN = 0;
  static final byte SM_OPEN_SELECTRANK = 1;
  static final byte SM_SELECTRANK_OPEN = 2;
  static final byte SM_SELECTRANK2_RANK = 3;
  static final byte SM_RANK_MENU = 4;
  static final byte SM_SELECTRANK_SELECTRANK2 = 5;
  static final byte SM_SELECTRANK2_SELECTRANK = 6;
  static final byte SM_RANK_RANK = 7;
  static final byte SM_MENU_CG = 8;
  static final byte SM_CG_SELECTRANK = 9;

  static final byte F_MAP = 0;
  static final byte F_SPRITE = 1;
  static final byte F_BOMB = 2;
  static final byte F_EFF = 3;
  static final byte F_FG = 4;

  public static Engine me;//GAME_ENGINE
  MyCanvas canvas;

  public Engine() {
    me = this;
    canvas = MyCanvas.me;
  }

  static void initGame(short[] data) {
    gameFinish = false;
  }
  static boolean[] layer = new boolean[10];

  static byte gameRank = 0;
  public static boolean gameFinish = false;
  /**
   * Flash ticks left, set to twice the requested count so that the overlay alternates on and off.
   */
  static byte screenFlashTime = 0;
  static int screenFlashColor = 0xff000000;

  static void drawScreenFlash() {
    if (screenFlashTime != 0) {
      if (screenFlashTime > 0) {
        screenFlashTime--;
      }
      // The overlay is drawn on odd counts only: setScreenFlash(3, c) stores 6 and draws after
      // decrementing to 5, 3 and 1, giving three flashes on layer 4000.
      if (screenFlashTime % 2 != 0) {
        Tools.addRect(0, 0, MyCanvas.SCREEN_WIDTH, MyCanvas.SCREEN_HEIGHT, true, Graphics.LEFT, screenFlashColor, 4000);
      }
    }
  }

  static void setScreenFlash(int time, int color) {
    screenFlashTime = (byte) (time * 2);
    // color picks white, red, blue, yellow, green or black and must be between 0 and 5.
    int colors[] = {0xffffffff, 0xffff0000, 0xff0000ff, 0xffffff00, 0xff00ff00, 0xff000000};
    screenFlashColor = colors[color];
  }

  static int shakeTime;
  static int shakeWave = 2;

  static void setShake(int time, int wave) {
    shakeTime = time;
    shakeWave = wave;
  }

  static void screenShake() {
    if (shakeTime > 0) {
      // Each call adds one shake step to Rank.offY, and offY is set back to 0 when the count runs
      // out.
      Rank.offY += getShakeY();

      if (--shakeTime <= 0) {
        shakeTime = 0;
        Rank.offY = 0;
      }
    }
  }

  public static int getShakeY() {
    // The sign follows the parity of GMIDlet.gameIndex, so the offset jitters up and down by
    // shakeWave.
    return (GMIDlet.gameIndex % 2) == 0 ? shakeWave : -shakeWave;
  }

  static void free() {
  }

  static void drawShadow(int x, int y, int xr, int yr, int color, int level) {
    // x and y are the ellipse centre and xr and yr its full size; subtracting half of each gives
    // the arc's top-left corner.
    Tools.addARC(x - xr / 2, y - yr / 2, xr, yr, 0, 360, true, Graphics.LEFT, color, level);
  }

  static void drawColorScreenBG(int color, int layer) {
    Tools.addRect(0, 0, MyCanvas.SCREEN_WIDTH, MyCanvas.SCREEN_HEIGHT, true, Graphics.LEFT, color, layer);
  }

  /**
   * Buttons of the current screen, built by initButton and nulled by clearButton during loads; the
   * touch handlers copy this field to a local first.
   */
  static Button[] bn;
  static int dragx, dragy;
  static int px, py;
  /**
   * Id of the button hit by the last press, or -1; release and drag act only on that button.
   */
  static byte pressButtonId = -1;

  public static void toNextStatus(byte SM) {
    // Only ST_LOADNEXT and the transition code are set here; the load itself is started elsewhere.
    MyCanvas.setST(MyCanvas.ST_LOADNEXT, 0);
    SM_type = SM;
  }

  public static void sourceManager(final int type) {
    loadCompleted = false;
    // The task keeps its own reference because the static timer is cleared as soon as the task is
    // scheduled.
    final Timer loader = timer = new Timer();

    // Runs once after GMIDlet.sleepTime milliseconds; an unknown type loads nothing but still
    // marks the load complete.
    timer.schedule(new TimerTask() {

      public void run() {
        switch (type) {
          case SM_OPEN:
            SM_open();
            break;
          case SM_OPEN_SELECTRANK:
            SM_open_selectRank();
            break;
          case SM_SELECTRANK_OPEN:
            SM_selectRank_open();
            break;
          case SM_SELECTRANK2_RANK:
            SM_rank();
            break;
          case SM_RANK_MENU:
            SM_rank_menu();
            break;
          case SM_SELECTRANK_SELECTRANK2:
            SM_selectRank_selectRank2();
            break;
          case SM_SELECTRANK2_SELECTRANK:
            SM_selectRank2_selectRank();
            break;
          case SM_RANK_RANK:
            SM_rank_rank();
            break;
          case SM_MENU_CG:
            SM_open_cg();
            break;
          case SM_CG_SELECTRANK:
            SM_cg_selectRank();
            break;
        }
        loadCompleted = true;
        // The timer's thread ends once this load is done.
        loader.cancel();
      }
    }, GMIDlet.sleepTime);

    timer = null;
  }

  public static void SM_open() {
    // Startup load: image groups 7 and 1, the sprite, effect and database tables, saved records
    // when a save file exists, and the brick table.
    Tools.loadImages(7);
    Tools.loadImages(1);

        Data.loadSpriteData();

        Data.loadEffData();

        Data.loadDB();

        // Saved records are read before the player can play, buy or be asked to pay.
        if (Record.fileIsExists()) {
            Record.readDB();

            Record.readSmsDB();
        }

        Data.brickData = Data.readArray("gameRes/obj.dat");

    }

    public static void SM_open_cg() {

        clearButton();

        MyCanvas.free_menu();

        MyCanvas.initCG();

        MyCanvas.setST(MyCanvas.ST_CG, 1);
    }

    /**
     * Leaves the intro for level select and starts the main background music on loop.
     */
    public static void SM_cg_selectRank() {

        clearButton();

        MyCanvas.free_cg();

        MyCanvas.initSelectRank();

        Sound.playmusic(R.raw.bgm_main,true);

        MyCanvas.setST(MyCanvas.ST_SELECTRANK, 1);
    }

    public static void SM_open_selectRank() {

        clearButton();

        MyCanvas.free_menu();

        MyCanvas.initSelectRank();

        MyCanvas.setST(MyCanvas.ST_SELECTRANK, 1);

        // Saved records are read again after the select screen is built.
        if (Record.fileIsExists()) {
            Record.readDB();

            Record.readSmsDB();
        }
    }

    public static void SM_selectRank_open() {

        clearButton();

        MyCanvas.free_selectRank();

        MyCanvas.initMenu();

        MyCanvas.setST(MyCanvas.ST_MENU, 1);

    }

    public static void SM_selectRank_selectRank2() {

        clearButton();

        MyCanvas.free_selectRank();

        MyCanvas.initSelectRank2();

        MyCanvas.setST(MyCanvas.ST_SELECTRANK2, 1);

    }

    public static void SM_selectRank2_selectRank() {

        clearButton();

        MyCanvas.free_selectRank2();

        MyCanvas.initSelectRank();

        MyCanvas.setST(MyCanvas.ST_SELECTRANK, 1);

    }

    /**
     * Restarts play: drops image group 6, rereads saved records and reinitialises Rank.
     */
    public static void SM_rank_rank() {

        clearButton();

        Tools.removeImageGroup(6);

        if (Record.fileIsExists()) {
            Record.readDB();

            Record.readSmsDB();
        }

        Rank.init();

        MyCanvas.setST(MyCanvas.ST_RANK, 1);
    }

    /**
     * Enters play from the second select screen after dropping image groups 9, 8, 6 and 2.
     */
    public static void SM_rank() {

        clearButton();

        Tools.removeImageGroup(9);

        Tools.removeImageGroup(8);

        Tools.removeImageGroup(6);

        Tools.removeImageGroup(2);

        Rank.init();

        MyCanvas.setST(MyCanvas.ST_RANK, 1);

    }

    /**
     * Leaves play for the level select screen, dropping image groups 3 and 0.
     */
    public static void SM_rank_menu() {

        clearButton();

        Tools.removeImageGroup(3);

        Tools.removeImageGroup(0);

        MyCanvas.initSelectRank();

        MyCanvas.setST(MyCanvas.ST_SELECTRANK, 1);
    }

    public static void setButtonVisible(short[] buttonsId, boolean visible) {
        // bn must already be built; every button whose id appears in buttonsId is changed, and ids
        // with no button are ignored.
        for (int i = 0; i < bn.length; i++) {
            for (int j = 0; j < buttonsId.length; j++) {
                if (bn[i].id == buttonsId[j]) {
                    bn[i].visible = visible;
                }
            }
        }
    }

    public static void setButtonLock(short[] buttonsId, boolean hold) {
        for (int i = 0; i < bn.length; i++) {
            for (int j = 0; j < buttonsId.length; j++) {
                if (bn[i].id == buttonsId[j]) {
                    bn[i].isHold = hold;
                }
            }
        }
    }

    public static void setButtonLock(int buttonsId, boolean hold) {
        for (int i = 0; i < bn.length; i++) {
            if (bn[i].id == buttonsId) {
                bn[i].isHold = hold;
            }
        }
    }

    public static void setButtonAllLock(boolean hold) {
        // Locks or unlocks every current button at once.
        for (int i = 0; i < bn.length; i++) {
            bn[i].isHold = hold;
        }
    }

    public static void initButton(short[] buttonsId) {
        // Each Data.buttonData row gives x, y, width and height for that id, and the new array
        // replaces the old buttons in list order.
        bn = new Button[buttonsId.length];
        short id, x, y, w, h;
        for (int i = 0; i < buttonsId.length; i++) {
            id = buttonsId[i];
            x = Data.buttonData[id][0];
            y = Data.buttonData[id][1];
            w = Data.buttonData[id][2];
            h = Data.buttonData[id][3];
            bn[i] = new Button(id, x, y, w, h);
        }
    }

    public static void clearButton() {
        bn = null;
    }

    public static void drawButton(int layer) {
        if (bn != null) {
            for (int i = 0; i < bn.length; i++) {
                bn[i].drawButton(layer);
            }
        }
    }

    static void buttonPressed(int x, int y) {
        switch (MyCanvas.gameStatus) {
            case MyCanvas.ST_PAUSE:
                // While paused a press only resumes to pauseSt and restarts music if it is
                // on; buttons get nothing.
                MyCanvas.gameStatus = MyCanvas.pauseSt;
                if (Sound.isPlayBG) {
                    Sound.playCurMusic();
                }
                break;
            case MyCanvas.ST_RANK:
                Rank.ctrl_pressed(x, y);
            // ST_RANK falls through here, so an in-game press reaches both Rank and the buttons.
            default:
                // A load on the timer thread may clear or replace the buttons meanwhile.
                final Button[] bn = Engine.bn;
                if (bn != null) {

                    // The press position seeds both the drag and press coordinates, and the first
                    // button that reports a hit takes the press, so among overlapping buttons the
                    // earlier one in bn wins.
                    dragx = x;
                    px = x;
                    dragy = y;
                    py = y;
                    pressButtonId = -1;
                    for (int i = 0; i < bn.length; i++) {
                        pressButtonId = bn[i].getButtonId(x, y);
                        if (pressButtonId != -1) {

                            bn[i].pressedEvent(x, y);

                            break;
                        }
                    }
                }
                break;
        }
    }

    static void buttonReleased(int x, int y) {
        switch (MyCanvas.gameStatus) {
            // Rank receives every release during play; releasedEvent then fires only if the
            // release lands on the button that was pressed.
            case MyCanvas.ST_RANK:
                Rank.ctrl_Released(x, y);
                break;

        }
        int index;
        int id;
        final Button[] bn = Engine.bn;

        if (bn != null) {
            for (int i = 0; i < bn.length; i++) {
                id = bn[i].getButtonId(x, y);
                if (id != -1) {
                    if (id == pressButtonId) {
                        bn[i].releasedEvent(x, y);
                        return;
                    }
                }
            }

            if (pressButtonId != -1) {
                index = getButtonIndex(pressButtonId);
                if (index != -1) {
                    // A release elsewhere puts the pressed button back to BST_NORMAL and forgets the
                    // press.
                    bn[index].status = Button.BST_NORMAL;
                }
            }
            pressButtonId = -1;
        }
    }

    /**
     * Returns the position of the id in bn as a byte, or -1 when the id is absent or there are no
     * buttons.
     */
    static byte getButtonIndex(int buttonId) {
        if (bn != null) {
            for (int i = 0; i < bn.length; i++) {
                if (bn[i].id == buttonId) {
                    return (byte) i;
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    static void buttonDragged(int x, int y) {
        switch (MyCanvas.gameStatus) {
            case MyCanvas.ST_RANK:
                Rank.ctrl_dragged(x, y);
                break;

        }
        int id;
        final Button[] bn = Engine.bn;
        if (bn != null) {
            // A drag updates dragx and dragy, and draggedEvent fires only while the touch stays
            // over the pressed button.
            dragx = x;
            dragy = y;
            for (int i = 0; i < bn.length; i++) {
                id = bn[i].getButtonId(x, y);
                if (id != -1) {
                    if (id == pressButtonId) {
                        bn[i].draggedEvent(x, y);
                        return;
                    }
                }
            }
        }
    }
}
