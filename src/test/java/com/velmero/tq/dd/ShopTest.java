/*
 * Tests new-game locks, saving and reloading, tutorials, the level shop and the paid gate, driving
 * the game through GameCase's host and reading Rank, Message and Engine state directly. seed
 * starts every test with payments failing and a fixed random seed. openShop and toLevel load level
 * 0 directly; ids and button read the current Engine.bn; stars counts buy-star effects; drawn
 * lists the images a button paints through Tools' draw list. Payment results are set before each
 * tap through EgamePay.nextPaySucceeds.
 */
package com.velmero.tq.dd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.egame.terminal.paysdk.EgamePay;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** New game, saved progress, a level's shop and the trial gate (Rank part 1, purchases of part 3). */
public class ShopTest extends GameCase {
  /**
   * These four shop cards exclude one another: once one is bought, none of them can be bought.
   * Card i is bought with button 30 + i.
   */
  static final int[] BONUS_ITEMS = {2, 4, 5, 7};

  @Before
  public void seed() {
    EgamePay.nextPaySucceeds = false;
    // A fixed seed makes any random choices in the game repeat from run to run.
    Tools.rnd = new java.util.Random(7);
  }

  @Test
  public void newGameOpensOnlyTheFirstWorldAndLevel() throws Exception {
    tapButton(1); // no full version: the story first
    loadsTo(MyCanvas.ST_CG);
    tapButton(52);
    loadsTo(MyCanvas.ST_SELECTRANK);
    // World 2 (button 7, then 8) is locked on a new game, so a toast appears and the world select
    // stays.
    tapButton(7);
    tapButton(8);
    assertEquals("需要通关“糖果村庄”", ShadowToast.getTextOfLatestToast());
    assertEquals(MyCanvas.ST_SELECTRANK, MyCanvas.gameStatus);
    tapButton(6);
    tapButton(8);
    loadsTo(MyCanvas.ST_SELECTRANK2);
    // On a new game, getRankIcon gives 1 for level 0 of world 0 and 0 for levels 1 to 8.
    for (int lev = 0; lev < 9; lev++) {
      assertEquals("icon of level " + lev, lev == 0 ? 1 : 0, MyCanvas.getRankIcon(0, lev));
    }
    // Image numbers are group * 400 + index, so 9 * 400 is image 0 of group 9 and 9 * 400 + 5 is
    // image 5.
    assertTrue(drawn(18).containsAll(Arrays.asList(9 * 400, 9 * 400 + 5))); // locked, boss 5
    tapButton(11);
    assertEquals("需要通过之前的关卡", ShadowToast.getTextOfLatestToast());
    assertEquals(MyCanvas.ST_SELECTRANK2, MyCanvas.gameStatus);
    // With a finish value of 2, the boss button draws images 3 and 6 of that group instead. The
    // value is reset to -1 so the rest of the test sees the level unplayed.
    Rank.rankFinishLevel[0][8] = 2;
    assertTrue(drawn(18).containsAll(Arrays.asList(9 * 400 + 3, 9 * 400 + 6)));
    Rank.rankFinishLevel[0][8] = -1;
    // Button 10 is level 0, the only open level, so it loads with Rank.rank 0; button 11, the next
    // level, was refused above.
    tapButton(10);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(0, Rank.rank);
  }

  @Test
  public void progressIsBackRightAfterTheLoadingScreen() throws Exception {
    Rank.money = 321;
    Rank.openRank = 10;
    Rank.rankFinishLevel[0][0] = 3;
    Rank.rankFinishLevel[0][1] = 2;
    Rank.rankFinishLevel[1][1] = 0;
    Rank.speRank[0] = 1;
    Rank.teachEvent = new int[] {1, 0, 1};
    Rank.isMisunderstand = true;
    Message.PPData[0] = 1;
    // The values set here are chosen so the asserts after start can tell them apart from reset
    // ones, which shows each value came back from the saves.
    assertTrue(Record.writeDB());
    Record.writeSmsDB();
    assertTrue(Record.fileIsExists());
    // a new process: statics as at class load, then the boot GameCase does
    Rank.initScore();
    // PPData is reset separately, to a zeroed array of the same length.
    Message.PPData = new byte[Message.PPData.length];
    start();
    assertEquals(321, Rank.money);
    assertEquals(10, Rank.openRank);
    // Only the two levels written here are set; the rest of world 0 stays at -1.
    assertArrayEquals(new int[] {3, 2, -1, -1, -1, -1, -1, -1, -1}, Rank.rankFinishLevel[0]);
    assertEquals(0, Rank.rankFinishLevel[1][1]);
    assertEquals(1, Rank.speRank[0]);
    assertArrayEquals(new int[] {1, 0, 1}, Rank.teachEvent);
    assertTrue(Rank.isMisunderstand);
    assertEquals(1, Message.PPData[0]);
    tapButton(1); // the full version skips the story
    loadsTo(MyCanvas.ST_SELECTRANK);
  }

  @Test
  public void openLevelTeachesFirstThenOpensTheShopWithItsTeaching() throws Exception {
    // With the tutorials not done, level 0 starts in RS_READY and moves to RS_TEACH within 40
    // frames, with button 48 as its only button.
    toLevel(0);
    assertEquals(Rank.RS_READY, Rank.rankStatus);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_TEACH, 40));
    assertArrayEquals(new int[] {48}, ids());
    tapButton(48);
    assertEquals(Rank.RS_PLAY, Rank.rankStatus);
    assertEquals(1, Rank.teachEvent[0]);
    // Clearing the in-memory flag and reading the save back shows that the tap saved
    // teachEvent[0].
    Rank.teachEvent[0] = 0;
    assertTrue(Record.readDB()); // the step is saved
    assertEquals(1, Rank.teachEvent[0]);
    // replay as a player does: pause menu, replay
    tapButton(20);
    assertEquals(MyCanvas.ST_MIDMENU, MyCanvas.gameStatus);
    tapButton(22);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
    // SHOP_BUTTON is copied element by element into an int[] so it can be compared with ids().
    int[] shop = new int[Rank.SHOP_BUTTON.length];
    for (int i = 0; i < shop.length; i++) shop[i] = Rank.SHOP_BUTTON[i];
    assertArrayEquals(shop, ids());
    // While the shop tutorial shows, every button except 49 is held. Tapping 49 sets
    // teachEvent[2], hides 49 and releases all the others.
    for (Button b : Engine.bn) assertEquals("held " + b.id, b.id != 49, b.isHold);
    tapButton(49);
    assertEquals(1, Rank.teachEvent[2]);
    assertFalse(button(49).visible);
    for (Button b : Engine.bn) assertFalse("held " + b.id, b.isHold);
    // Memory is reset and the save read back, showing that all three tutorial steps were saved.
    Rank.initScore();
    assertTrue(Record.readDB());
    assertArrayEquals(new int[] {1, 0, 1}, Rank.teachEvent);
  }

  @Test
  public void buyingMarksTheCardPaysAndRefusesWhatCannotBeBought() throws Exception {
    // For each bonus card in turn, the shop starts with 200 gold, every card buyable and none
    // bought. Buying the card costs its price and shows one star. Tapping each of the four
    // afterwards buys nothing, costs nothing and shows no star.
    openShop(true);
    for (int first : BONUS_ITEMS) {
      Arrays.fill(Rank.isBuy, 0);
      Arrays.fill(Rank.canBuy, 1);
      Rank.money = 200;
      int left = 200 - Rank.itemPrice[first];
      Effect.EffectV.removeAllElements();
      tapButton(30 + first);
      assertEquals(1, Rank.isBuy[first]);
      assertEquals(left, Rank.money);
      assertEquals(1, stars());
      for (int other : BONUS_ITEMS) {
        Effect.EffectV.removeAllElements();
        tapButton(30 + other); // excluded, or already bought
        assertEquals(other == first ? 1 : 0, Rank.isBuy[other]);
        assertEquals("after " + first + ", card " + other, left, Rank.money);
        assertEquals(0, stars());
      }
    }
    // Card 0 costs 30: in the billing test it takes the gold from 200 to 170. So 29 is one short,
    // and the purchase is refused.
    Rank.money = 29;
    tapButton(30);
    assertEquals(0, Rank.isBuy[0]);
    assertEquals(29, Rank.money);
    Rank.money = 250;
    // Button 39 is an extra life for 100 gold: 250 becomes 150 and the lives rise to 4. At four
    // lives, a second tap changes nothing.
    tapButton(39);
    assertEquals(4, Rank.life);
    assertEquals(150, Rank.money);
    Effect.EffectV.removeAllElements();
    tapButton(39); // four lives: refused
    assertEquals(4, Rank.life);
    assertEquals(150, Rank.money);
    assertEquals("a refused extra life shows the bought star", 0, stars());
  }

  @Test
  public void itemInfoTurnsEveryCardAndBack() throws Exception {
    openShop(false);
    // Button 42 toggles the info view, and every card's fromSide follows it: 1 when on, 0 when
    // off.
    tapButton(42);
    assertTrue(Rank.isItemInfo);
    for (int s : Rank.fromSide) assertEquals(1, s);
    tapButton(42);
    assertFalse(Rank.isItemInfo);
    for (int s : Rank.fromSide) assertEquals(0, s);
  }

  @Test
  public void continuePlaysWithTheBoughtItemsAndSaves() throws Exception {
    openShop(true);
    // After cards 0 and 1 and continue (43), 40 of the 100 gold is left, so 60 was spent. Buttons
    // 20, 46 and 47 replace the shop's buttons, a magnet timer runs and the paddle is wider than
    // before.
    int w = paddle().w;
    tapButton(30);
    tapButton(31);
    tapButton(43);
    assertArrayEquals(new int[] {20, 46, 47}, ids());
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_PLAY, 40));
    assertTrue(Rank.magnetTime > 0);
    assertTrue(paddle().w > w);
    // Reading the save after a reset shows that both the spent gold and the tutorial flag were
    // saved.
    Rank.initScore();
    assertTrue(Record.readDB());
    assertEquals(40, Rank.money);
    assertEquals(1, Rank.teachEvent[0]);
  }

  @Test
  public void trialGateExplainsThenAsksToBuyTheFullVersion() throws Exception {
    // In the trial, a card tap opens the explanation (buttons 55 to 68) instead of buying. The
    // state holds through each tap in order until the last one, which sets and saves
    // isMisunderstand and brings up the buy prompt (53, 54).
    openShop(false);
    tapButton(30);
    assertEquals(Rank.RS_MISUNDERSTAND, Rank.rankStatus);
    assertArrayEquals(new int[] {55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68}, ids());
    assertEquals(0, Rank.isBuy[0]);
    for (int id = 55; id <= 68; id++) {
      assertEquals(Rank.RS_MISUNDERSTAND, Rank.rankStatus);
      tapButton(id);
    }
    assertTrue(Rank.isMisunderstand);
    Rank.isMisunderstand = false;
    assertTrue(Record.readDB()); // saved
    assertTrue(Rank.isMisunderstand);
    assertEquals(Rank.RS_BUY, Rank.rankStatus);
    assertArrayEquals(new int[] {53, 54}, ids());
    // Button 53 leaves for the world select.
    tapButton(53);
    loadsTo(MyCanvas.ST_SELECTRANK);
    // the explanation is seen: now the prompt comes at once
    toLevel(0);
    // Continue (43) now goes straight to the buy prompt. Button 54 asks for payment; when unpaid,
    // it returns to the world select with the trial flag and the gold unchanged.
    tapButton(43);
    assertEquals(Rank.RS_BUY, Rank.rankStatus);
    tapButton(54); // unpaid
    loadsTo(MyCanvas.ST_SELECTRANK);
    assertEquals(0, Message.PPData[0]);
    assertEquals(100, Rank.money);
    toLevel(0);
    tapButton(43);
    // A paid answer sets PPData[0] and grants cards 0, 1, 2, 3, 6 and 8, four lives and 50 gold
    // (100 to 150). The level then starts ready and moves to play.
    EgamePay.nextPaySucceeds = true;
    tapButton(54);
    assertEquals(1, Message.PPData[0]);
    assertArrayEquals(new int[] {1, 1, 1, 1, 0, 0, 1, 0, 1}, Arrays.copyOf(Rank.isBuy, 9));
    assertEquals(4, Rank.life);
    assertEquals(150, Rank.money);
    assertEquals(Rank.RS_READY, Rank.rankStatus);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_PLAY, 40));
    // Both saves are read back after a reset, showing that the full version, the gold and the
    // explanation flag persist.
    Rank.initScore();
    Message.PPData[0] = 0;
    assertTrue(Record.readDB());
    Record.readSmsDB();
    assertEquals(1, Message.PPData[0]);
    assertEquals(150, Rank.money);
    assertTrue(Rank.isMisunderstand);
  }

  @Test
  public void goldPackAndUnlimitedTimeGoThroughBilling() throws Exception {
    openShop(true);
    // Button 40 is the gold pack and 41 is unlimited time. Unpaid, neither one changes the gold or
    // PPData[2].
    tapButton(40); // unpaid
    tapButton(41);
    assertEquals(100, Rank.money);
    assertEquals(0, Message.PPData[2]);
    EgamePay.nextPaySucceeds = true;
    // Paid, the pack adds 100 gold (100 to 200) and sets moneyIndex.
    tapButton(40);
    assertEquals(200, Rank.money);
    assertTrue(Rank.moneyIndex > 0);
    EgamePay.nextPaySucceeds = true;
    tapButton(41);
    assertEquals(1, Message.PPData[2]);
    EgamePay.nextPaySucceeds = true;
    tapButton(41); // no longer offered
    // Once bought, 41 starts no payment, so the flag is left as it was set.
    assertTrue(EgamePay.nextPaySucceeds);
    EgamePay.nextPaySucceeds = false;
    // Card 0 takes the gold from 200 to 170. With unlimited time, magnetTime does not change over
    // ten frames of play.
    tapButton(30);
    tapButton(43);
    assertTrue(host.until(() -> Rank.rankStatus == Rank.RS_PLAY, 40));
    int t = Rank.magnetTime;
    host.frames(10);
    assertEquals(t, Rank.magnetTime);
    Rank.initScore();
    Message.PPData[2] = 0;
    assertTrue(Record.readDB());
    Record.readSmsDB();
    // The saves keep both the 170 gold and the unlimited-time flag.
    assertEquals(170, Rank.money);
    assertEquals(1, Message.PPData[2]);
  }

  // ------------------------------------------------------------------ helpers

  /** Level n loaded as a level button does; the tutorials done, with or without the full version. */
  void openShop(boolean full) throws Exception {
    // All three tutorial steps are marked done, so the level opens straight into the shop.
    Rank.teachEvent = new int[] {1, 1, 1};
    Message.PPData[0] = (byte) (full ? 1 : 0);
    toLevel(0);
    assertEquals(Rank.RS_SHOP, Rank.rankStatus);
    // The shop is expected to open with 100 gold, the amount the purchase tests count from.
    assertEquals(100, Rank.money);
  }

  void toLevel(int n) throws Exception {
    // Sets the level and asks Engine directly for the level-select-to-level transition, without
    // going through the menus. n is passed through unchecked.
    Rank.rank = n;
    Engine.toNextStatus(Engine.SM_SELECTRANK2_RANK);
    loadsTo(MyCanvas.ST_RANK);
  }

  static int[] ids() {
    // The ids are kept in Engine.bn order, so comparing arrays checks both which buttons exist and
    // their order.
    int[] r = new int[Engine.bn.length];
    for (int i = 0; i < r.length; i++) r[i] = Engine.bn[i].id;
    return r;
  }

  static Button button(int id) {
    for (Button b : Engine.bn) if (b.id == id) return b;
    // Fails the test when no current button has the id.
    throw new AssertionError("no button " + id);
  }

  static Brick paddle() {
    // The paddle is the brick at mainBrickIndex in vBrick.
    return Rank.vBrick.elementAt(Rank.mainBrickIndex);
  }

  static int stars() {
    int n = 0;
    // Counts buy-star effects in the live effect list. Tests empty the list before a tap so the
    // count covers only that tap.
    for (int[] e : Effect.EffectV) if (e[Effect.EFT_TYPE] == Effect.EFF_BUYSTAR) n++;
    return n;
  }

  /** The images (group * 400 + index) that button id draws now. */
  static List<Integer> drawn(int id) {
    // max_obj is zeroed before and after drawButton, so only this button's entries are read and
    // none are left for the next paint. Each entry is mapped through drawObj and then imgIndex to
    // its image number.
    Tools.max_obj = 0;
    button(id).drawButton(0);
    List<Integer> r = new ArrayList<>();
    for (int i = 0; i < Tools.max_obj; i++) r.add(Tools.imgIndex[Tools.drawObj[i]]);
    Tools.max_obj = 0;
    return r;
  }
}
