/*
 * Keeps a list of running visual effects, each a twelve-slot int array indexed by the EFT_
 * constants, and advances them on each drawEffect call. addEffect and addEffectLock append
 * entries. drawEffect steps each entry through the frames in Data.effectMotionData for its type,
 * holding each frame for its own tick count, and passes the frame to Tools as a whole image, a
 * clipped image or a composed frame. When an entry runs out of frames, sub either rewinds it or
 * removes it from EffectV, depending on its remaining play count. removeEff drops every entry that
 * carries a given delete flag.
 */
package com.velmero.tq.dd;

import java.util.Vector;

//-------------------------------------特效类型--------------------------------------------------
public final class Effect {

    /**
     * Live effects; slot order must match the EFT_ indices and the array built in the ten-argument
     * addEffect.
     */
    public static Vector<int[]> EffectV = new Vector<int[]>();
    public static Vector EffectGroupV = new Vector();

    public static final byte EFF_DIS = 0;
    public static final byte EFF_HIT = 1;
    public static final byte EFF_MIRROR = 2;
    public static final byte EFF_SHOW = 3;
    public static final byte EFF_HITITEM = 4;
    public static final byte EFF_LONG = 5;
    public static final byte EFF_SHORT = 6;
    public static final byte EFF_FOG = 7;
    public static final byte EFF_BOMB = 8;
    public static final byte EFF_STAR = 9;
    public static final byte EFF_X = 10;
    public static final byte EFF_READY = 11;
    public static final byte EFF_STUN = 12;
    public static final byte EFF_HIT2 = 13;
    public static final byte EFF_BOSS1_HOUSE = 14;
    public static final byte EFF_BOSS2_FLY = 17;
    public static final byte EFF_BOSS6_CIKE = 18;
    public static final byte EFF_BOSS3_BUTTER = 19;
    public static final byte EFF_BOSS4_QQ = 20;
    public static final byte EFF_BOSS5_LION = 21;
    public static final byte EFF_CION = 22;
    public static final byte EFF_CION2 = 23;
    public static final byte EFF_BUYSTAR = 16;

    //-------------------------------effect 索引--------------------------------
    public static final byte EFT_X = 0;
    /**
     * EFT_INDEX is the motion frame, EFT_FRAME the ticks left on it, EFT_COUNT the plays left (-1
     * loops forever) and EFT_TIME the minimum index span before a play ends.
     */
    public static final byte EFT_Y = 1;
    public static final byte EFT_INDEX = 2;
    public static final byte EFT_TYPE = 3;
    public static final byte EFT_TRANS = 4;
    public static final byte EFT_LEVEL = 5;
    public static final byte EFT_FRAME = 6;
    public static final byte EFT_COUNT = 7;
    public static final byte EFT_DELFLAG = 8;
    public static final byte EFT_DELAY = 9;
    public static final byte EFT_TIME = 10;
    public static final byte EFT_LOCK = 11;

    /**
     * Image id of the effect being drawn, kept in a static shared across calls.
     */
    static short imgID = 0;

    public static void drawEffect() {
        for (int i = 0; i < EffectV.size(); i++) {
            byte trans = 0;
            int[] temp = EffectV.elementAt(i);
            // A delayed entry uses up one tick of EFT_DELAY and is skipped, so a delay of 5 hides
            // it for 5 calls.
            if (temp[EFT_DELAY] > 0) {
                temp[EFT_DELAY]--;
                continue;
            }

            short id = (short) temp[EFT_TYPE];
            byte[][] data = Data.effectMotionData[id][0];

            // Past the last motion frame nothing is drawn and the index keeps counting toward
            // EFT_TIME as an idle pause: with 4 frames and EFT_TIME 10, indices 4 to 9 give six
            // invisible ticks.
            if (temp[EFT_INDEX] >= data.length) {

                if (++temp[EFT_INDEX] >= temp[EFT_TIME]) {
                    i = sub(temp, i);
                }


            } else {
                imgID = id;
                // With no image loaded for this id the entry is dropped at once; stepping i back
                // stops the loop from skipping the element that shifted into slot i.
                if (Tools.getImage(1, imgID) == null) {
                    EffectV.removeElementAt(i);
                    --i;
                    continue;
                }


                int level = temp[EFT_LEVEL];

                int index = Tools.getMotionValue(data[temp[EFT_INDEX]], 0);

                trans = (byte) Tools.getMotionValue(data[temp[EFT_INDEX]], 1);

                // A mirrored entry flips bit 0 of the frame's transform and uses the mirrored x
                // offset below.
                if(temp[EFT_TRANS] == 1){
                    trans = (byte) (trans ^ 1);
                }

                int ax = Tools.getMotionValue(data[temp[EFT_INDEX]], 3) * -1;

                int mirrorAx = Tools.getMotionValue(data[temp[EFT_INDEX]], 4) * -1;
                
                int ay = Tools.getMotionValue(data[temp[EFT_INDEX]], 5) * -1;

                // a locked effect follows the main brick
                switch(temp[EFT_LOCK]){
                    case 1:
                        Brick p = Rank.vBrick.elementAt(Rank.mainBrickIndex);
                        temp[EFT_X] = p.s.x;
                        temp[EFT_Y] = p.s.y;
                    break;
                }

                // Without clip data the whole image is drawn; with clip data only, clip number
                // index is drawn; with both clip and frame data, composed frame number index is
                // drawn.
                if (Data.effectClipData[id] == null) {
                    Tools.addImage(1, imgID, temp[EFT_X] + (temp[EFT_TRANS] == 0 ? ax : mirrorAx),
                            temp[EFT_Y] + ay, Graphics.HCENTER, trans, level);

                } else if (Data.effectFrameData[id] == null) {
                    Tools.addImage(1, imgID, temp[EFT_X] + (temp[EFT_TRANS] == 0 ? ax : mirrorAx),
                            temp[EFT_Y] + ay, Data.effectClipData[id][index], Graphics.HCENTER, trans, level);

                } else {

                    Tools.addFrame(1, imgID, Data.effectFrameData[id],
                            Data.effectClipData[id],
                            temp[EFT_X] + (temp[EFT_TRANS] == 0 ? ax : mirrorAx),
                            temp[EFT_Y] + ay, index, trans != 0, Graphics.HCENTER, level);
                }

                // The hold count is loaded from the frame's third motion value, so a hold of 3
                // shows the frame for 3 ticks, while 0 or 1 moves on after one tick.
                if (temp[EFT_FRAME] <= 0) {
                    temp[EFT_FRAME] = Tools.getMotionValue(data[temp[EFT_INDEX]], 2);
                }
                if (--temp[EFT_FRAME] <= 0) {
                    // Taking the max with data.length ends the play after the last frame when
                    // EFT_TIME is smaller; otherwise the index runs on into the idle branch above.
                    if (++temp[EFT_INDEX] >= Math.max(temp[EFT_TIME], data.length)) {
                        i = sub(temp, i);
                    }
                }
            }
        }
    }

    /**
     * Ends one play: a count of -1 rewinds forever; otherwise the count drops and the entry is
     * removed when it reaches 0, with i returned one lower so the caller revisits the slot.
     */
    private static int sub(int[] temp, int i) {
        if (temp[EFT_COUNT] == -1) {
            temp[EFT_INDEX] = 0;
        } else if (--temp[EFT_COUNT] == 0) {
            EffectV.removeElementAt(i);
            --i;
        } else {
            temp[EFT_INDEX] = 0;
        }
        return i;
    }


    /**
     * Plays once with delete flag -1, no delay, no idle span and no lock.
     */
    public static void addEffect(int x, int y, int effType, int isTrans, int level) {
        addEffect(x, y, effType, isTrans, level, 1, -1, 0, 0,0);
    }

    public static void addEffectLock(int x, int y, int effType, int isTrans, int level,int lockID) {
        addEffect(x, y, effType, isTrans, level, 1, -1, 0, 0,lockID);
    }

    /**
     * num is the play count, flag the EFT_DELFLAG matched by removeEff, delay the ticks before the
     * first draw, max the EFT_TIME span and lock the EFT_LOCK mode.
     */
    public static void addEffect(int x, int y, int effType, int isTrans,
            int level, int num, int flag, int delay,int max,int lock) {
        EffectV.addElement(new int[]{x, y, 0, effType, isTrans, level, 0, num, flag, delay, max,lock});
    }

    public static void removeEff(int flag) {
        // Walks backward so that removals do not shift entries not yet checked; slot 8 is
        // EFT_DELFLAG.
        for(int i = EffectV.size() - 1; i >= 0; i--) {
            int[] temp = EffectV.elementAt(i);
            if(temp[8] == flag) {
                EffectV.removeElementAt(i);
            }
        }
    }

}
