/*
 * Holds fixed sizes, positions and per-index tables as static fields, computed once when the class
 * is first initialized. Most layout values scale Mid.w by a count out of 320 or 100, and Mid.v by
 * a count out of 240 or 100. Each one multiplies before dividing, so integer truncation happens
 * only once. Groups of arrays share a length of five, two or nineteen entries, so one index is in
 * range across a whole group. A few fields are derived from fields declared above them and must
 * stay below those fields.
 */
package veldator.pang;

public final class LayoutConfig {

    /**
     * Java integer division rounds toward zero, so this value is 0 whenever 3 * Mid.w is below
     * 320. For example, it is -3 when Mid.w is 320.
     */
    public static final int bgOffsetLeft = -3 * Mid.w / 320;

    public static final int bgOffsetRight = -3 * Mid.w / 320;

    public static final int marginSmall = 4 * Mid.w / 100;

    public static final int viewHeight = Mid.v - 0;

    public static final int iconWidth = 188 * Mid.w / 320;

    /**
     * Half the space left beside iconWidth, halved by a shift. With Mid.w at 320 that is (320 -
     * 188) >> 1 = 66. It reads iconWidth, so it must stay declared after it.
     */
    public static final int centerX = (Mid.w - iconWidth) >> 1;

    public static final int topPadding = 5 * Mid.v / 100;

    public static final int panelWidth = 80 * Mid.w / 100;

    public static final int gapSmall = 15 * Mid.w / 100;

    public static final int buttonWidth = 60 * Mid.w / 100;

    public static final int columnWidth = 25 * Mid.w / 100;

    public static final int rowHeightSmall = 20 * Mid.v / 240;

    public static final int rowHeightMedium = 34 * Mid.v / 240;

    public static final int rowHeightLarge = 40 * Mid.v / 240;

    public static final int contentHeight = 180 * Mid.v / 240;

    public static final int iconSizeSmall = 50 * Mid.w / 320;

    public static final int iconSizeMedium = 80 * Mid.w / 320;

    public static final int bottomPadding = 15 * Mid.v / 100;

    public static final int listHeight = 80 * Mid.v / 100;

    public static final int cellWidth = 40 * Mid.w / 320;

    public static final int dialogWidth = 66 * Mid.w / 100;

    public static final int bannerWidth = 145 * Mid.w / 320;

    public static final int thumbWidth = 80 * Mid.w / 320;

    public static final int halfWidth = 50 * Mid.w / 100;

    public static final int textHeightSmall = 25 * Mid.v / 240;

    public static final int textHeightMedium = 50 * Mid.v / 240;

    public static final int footerHeight = 185 * Mid.v / 240;

    public static final int tinyHeight = 16 * Mid.v / 240;

    public static final int bodyHeight = 210 * Mid.v / 240;

    public static final int slotWidth = 72 * Mid.w / 320;

    public static final int sheetHeight = 196 * Mid.v / 240;

    public static final int badgeWidth = 60 * Mid.w / 320;

    public static final int lineHeight = 12 * Mid.v / 240;

    public static final int markerWidth = 60 * Mid.w / 320;

    public static final int cardWidth = 163 * Mid.w / 320;

    public static final int shadowOffset = 8 * Mid.v / 100;

    public static final int dotSize = 24 * Mid.w / 320;

    public static final int knobWidth = 57 * Mid.w / 320;

    public static final int tileWidth = 96 * Mid.w / 320;

    public static final int frameWidth = 210 * Mid.w / 320;

    /**
     * 1.4 times tileWidth in integer steps. With Mid.w at 320, tileWidth is 96 and this is 14 * 96
     * / 10 = 134, with the fraction dropped.
     */
    public static final int tileWidthLarge = 14 * tileWidth / 10;

    public static final int stripWidth = 192 * Mid.w / 320;

    public static final int edgeMargin = Mid.w / 10;

    public static final int tinyGap = 66 * Mid.w / 100;

    public static final int mediumGap = 2 * Mid.v / 10;

    public static final int bottomInset = 8 * Mid.v / 10;

    public static final int hairlineWidth = Mid.v - 10;

    public static final int innerWidth = Mid.w / 30;

    /**
     * Reads innerWidth, declared just above. With Mid.w at 300 this is 300 - 5 - 10 = 285.
     */
    public static final int spawnXOffsets = Mid.w - 5 - innerWidth;


    /**
     * Eighteen entries. Each (Mid.v) >> 1 entry is half of Mid.v, rounded down when Mid.v is not
     * negative.
     */
    public static final int[] spawnXOffsetsArray = {20, 15, 37, 30, (Mid.v) >> 1, 64,
            (Mid.v) >> 1, 27, (Mid.v) >> 1, 38, 232, 30, 18, 64, 7, 22, 7, 46};

    public static final String[] avatarNames = {"boy", "girl", "boy2", "girl2"};

    public static final String[] monsterNames = {"bird", "crab", "sparrow", "ghost", "elf"};

    public static final int[] repeatCounts = {3, 1};

    /**
     * Each entry is its listed number shifted by -7, so the first is -7 + 22 = 15. The sums are
     * constant expressions folded at compile time, and the array holds 50 entries.
     */
    public static final int[] waveOffsets = {-7 + 22, -7 + 14, -7 + -33, -7 + -61, -7 + -14, -7 + -35,
            -7 + 12, -7 + -6, -7 + -84, -7 + 37,
            -7 + 7, -7 + -18, -7 + -75, -7 + -4, -7 + 100, -7 + -19, -7 + -15, -7 + -45,
            -7 + -14, -7 + -22, -7 + -54, -7 + 22, -7 + 16, -7 + -19, -7 + -2, -7 + -21, -7 + -67,
            -7 + -23, -7 + 30, -7 + -42, -7 + 68, -7 + 12, -7 + 90, -7 + -17, -7 + 49,
            -7 + 62, -7 + 68, -7 + -10, -7 + 99, -7 + 37, -7 + -93, -7 + -52, -7 + 9, -7 + 28, -7 + 40, -7 + -49,
            -7 + 9, -7 + 28, -7 + 40, -7 + -49};

    /**
     * Five entries with values 0 to 2, the same count as monsterNames, enemySizes and the level
     * tables below.
     */
    public static final int[] laneIndices = {0, 0, 1, 2, 2};

    public static final int[][] enemySizes = {{1984, 1728}, {1920, 1664}, {1984, 1728}, {1984, 2176}, {1088, 1088}};

    /**
     * This array and each one down to panelSize384 hold two entries, so they share the index range
     * 0..1.
     */
    public static final int[] heroHeights = {2048, 2048};

    public static final int[] heroFrameWidths = {1408, 1280};

    public static final int[] heroFrameHeights = {1536, 1280};

    public static final int[] heroHitHeights = {1024, 768};

    public static final int[] heroUpperHeights = {768, 640};

    public static final int[] walkSpeeds = {320, 320};

    public static final int[] climbSpeeds = {192, 192};

    public static final int[] spriteSize384 = {384, 384};

    public static final int[] turnSpeeds = {384, 384}; // speed of a type-4 harpoon's horizontal segment

    public static final int[] iconSize64 = {64, 64};

    /**
     * With 384 this gives 384 / 64 = 6 steps per update.
     */
    public static final int[] bounceSpeeds = {384, 384}; // type-6 harpoon speed; /64 is the steps probed per update

    public static final int[] backgroundSize768 = {768, 768};

    public static final int[] backgroundSize384 = {384, 384};

    public static final int[] panelSize384 = {384, 384};

    public static final int[] bubbleScores = {50, 100, 200, 150, 150, 150, 150, 150}; // points by bubble type 0..7

    public static final int[] levelWidths = {1792, 1024, 768, 512, 256};

    public static final int[] levelHeights = {128, 128, 128, 96, 80};

    public static final int[] levelOffsetsNeg = {-384, -384, -320, -256, -256};

    public static final int[] levelOffsetsPos = {112, 128, 160, 192, 208};

    /**
     * Each entry is the negation of the same index in levelOffsetsPos, for example -112 against
     * 112. Change both together to keep that.
     */
    public static final int[] levelOffsetsMirror = {-112, -128, -160, -192, -208};

    public static final int[] levelDistances = {5120, 4480, 3840, 3200, 2560};



    /**
     * Unlike the tables around them, these three are not final, so other code may replace the
     * arrays themselves. Even on the final arrays here, final fixes only the reference and the
     * elements stay writable.
     */
    public static int[] scrollSpeedsA = {544, 480, 416, 352, 352};

    public static int[] scrollSpeedsB = {544, 480, 416, 352, 288};

    public static int[] scrollSteps = {16, 16, 16, 16, 16};



    /**
     * This table, spawnCooldowns, scoreRewards and bonusValues each hold 19 entries, so an index
     * valid for one is valid for all four.
     */
    public static final int[][] screenBounds = {
            {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280},
            {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280},
            {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280},
            {1280, 1280}, {1280, 1280}, {1280, 1280}, {1280, 1280}
    };

    public static final int[] spawnCooldowns = {5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000, 5000,
            5000, 5000, 5000, 5000, 5000, 0, 0, 0, 0};

    /**
     * 001 is an octal literal in Java, equal to 1.
     */
    public static final int[] scoreRewards = {4000, 0, 0, 0, 0, 0, 0, 400, 4000, 4000,
            30000, 001, 0, 0, 0, 3000, 3000, 1, 200};

    public static final int[] bonusValues = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 001, 300, 500, 0, 0, 0, 0};

    /**
     * Five entries, the same count as monsterNames and enemySizes, so indexes 0..4 are in range
     * for all three.
     */
    public static final int[] killPoints = {400, 300, 400, 500, 500000};

    public static final int[] delayTimes = {800, 800, 100, 100, 100, 100, 100, 100};

}
