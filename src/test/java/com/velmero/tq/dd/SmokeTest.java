package com.velmero.tq.dd;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SmokeTest extends GameCase {
  @Test
  public void helpOpensAndCloses() throws Exception {
    tapButton(2);
    assertEquals(MyCanvas.ST_HELP, MyCanvas.gameStatus);
    tapButton(44);
    assertEquals(MyCanvas.ST_MENU, MyCanvas.gameStatus);
  }

  @Test
  public void levelLoads() throws Exception {
    Rank.rank = 0;
    Engine.toNextStatus(Engine.SM_SELECTRANK2_RANK);
    loadsTo(MyCanvas.ST_RANK);
    assertEquals(Rank.RS_READY, Rank.rankStatus);
  }
}
