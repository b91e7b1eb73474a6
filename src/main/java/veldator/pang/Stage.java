package veldator.pang;

import javax.microedition.lcdui.Graphics;

public final class Stage
{
    /* *****************************************************************
     * Modal dialog screen
     * **************************************************************** */

    public int kind = 0; // Dialog type: 0=Info, 1=Question, 2=Dismissable, 3=Result
    public int layout = 0; // Layout: 0=Background, 1=Center, 2=Bottom, 3=Full
    public char[] body = new char[0]; // Message text to display
    public char[] title = new char[0]; // Headline text (optional)

    public GameState canvas; // Game canvas reference (for repaint)
    public byte leftKey; // Left soft-key label id
    public byte rightKey; // Right soft-key label id

    // Dimensions
    public int left = 0; // Left edge X
    public int top = 0; // Top edge Y
    public int width = 0; // Panel width
    public int height = 0; // Panel height

    // Computed geometry
    public int contentTop = 0; // Y where the content area begins
    public int contentBottom = 0; // Y where the content area ends
    public int fadeWidth = 0; // Width of the widest scroll indicator line
    public int fadeSteps = 0; // Number of lines in each scroll indicator
    public int textX = 0; // Text area left X
    public int textY = 0; // Text area top Y
    public int textWidth = 0; // Text area width
    public int textHeight = 0; // Text area height
    public int contentHeight = 0; // Total height of the wrapped text
    public int scrollDirection = -1; // -1 = none, 2=scroll down, 1=scroll up
    public short[][] lines; // Pre-broken text lines

    private boolean looping = false; // Whether the dialog loop keeps running
    public boolean scrollable = false; // Whether this dialog scrolls
    public boolean active = true; // Whether this dialog processes input
    public int scrollOffset = 0; // Current scroll offset (pixels)
    public int visibleLines = 0; // Number of visible lines in scrollable area

    public int actionState = 0; // Return state constant (0 = none)
    public z.veldator.j2me.graphics.ImageFont renderer; // Text renderer reference

    private static ClosingFrame openingFrame = null; // Opening frame animation


    private static final byte NONE = 0;
    private static final byte STEP_LEFT = 1;
    private static final byte STEP_RIGHT = 2;
    private static final byte HOLD_LEFT = 3;
    private static final byte HOLD_RIGHT = 4;
    public static byte keyState = NONE;

    // Frame timing
    public static long animTime = 0;

    public long lastTick = 0;

    // 40 ms per frame (25 fps)
    private static final long MS_PER_FRAME = 40;
    private static final int MS_PER_FRAME_INT = (int) MS_PER_FRAME;



    // ========================================================================
    // Construction
    // ========================================================================

    private Stage(int kind, int layout, char[] message, char[] heading,
                  z.veldator.j2me.graphics.ImageFont imageFont, GameState canvas, byte leftKey, byte rightKey)
    {
        init(kind, layout, message, new char[0], heading, imageFont, canvas, leftKey, rightKey);
    }

    private void init(int kind, int layout, char[] message, char[] itemLabel, char[] heading,
                      z.veldator.j2me.graphics.ImageFont imageFont, GameState canvas, byte leftKey, byte rightKey)
    {
        this.kind = kind;
        this.layout = layout;
        this.body = message;
        this.title = heading;
        this.renderer = imageFont;
        this.canvas = canvas;
        this.leftKey = leftKey;
        this.rightKey = rightKey;
        this.scrollable = false;
        this.active = true;

        // ---- Base layout for all dialog types ----
        switch (layout)
        {
            case 0:
                left = (Mid.w * 5) / 100;
                top = (Mid.v * 10) / 100;
                width = (Mid.w * 90) / 100;
                height = (Mid.v * 75) / 100;
                break;

            case 1:
            case 2:
                // Center or bottom bar
                left = (Mid.w * 5) / 100;
                width = (Mid.w * 90) / 100;
                if (kind == 3)
                {
                    top = LayoutConfig.thumbWidth;
                    height = LayoutConfig.halfWidth;
                } else
                {
                    top = LayoutConfig.centerX;
                    height = LayoutConfig.iconWidth;
                }
                break;

            case 3:
                // Full-screen panel
                left = 0;
                top = 0;
                width = Mid.w;
                height = Mid.v;
                break;
        }

        // ---- Content area geometry (inside the panel) ----
        contentTop = top + 2;
        contentBottom = top + height - 2;
        fadeSteps = 4;
        fadeWidth = fadeSteps * 2;

        // Text pane starts after the content area edge + scroll indicators
        textX = left + 2;
        textY = contentTop + fadeSteps + 2 + 4;
        textWidth = width - 4;
        textHeight = height - 4 - (fadeSteps << 1) - 4 - 8;

        // ---- Pre-break text into lines ----
        if (message != null)
        {
            lines = imageFont.wrap(message, textWidth - 8);
            contentHeight = lines.length * (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap()) - z.veldator.j2me.graphics.ImageFont.lineGap();
            scrollDirection = -1;
            if (contentHeight > textHeight)
            {
                scrollable = true;
            }
        }

        visibleLines = textHeight / (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap());

        // ---- Create opening frame ----
        openingFrame = null;
        if (layout != 3)
        {
            openingFrame = new ClosingFrame(textX + (textWidth >> 1), textY + (textHeight >> 1), textWidth, textHeight + 8, false);
        }

        // ---- Vertical centering for bottom variant ----
        switch (layout)
        {
            case 2:
                textY += (textHeight - contentHeight - 8 * 2 - 8) >> 1;
                break;
        }
    }


    // ========================================================================
    // Rendering
    // ========================================================================

    /**
     * Main render call per frame.
     */
    public final void paint(Graphics g)
    {
        paintBackground(g);

        if (openingFrame != null && !openingFrame.isFinished() || GameState.screenMode == 1)
        {
            return;
        }

        paintText(g);
        paintOpeningFrame(g);

        if (scrollable)
        {
            drawScrollBar(g, -1);
        }

        if (kind != 2)
        {
            GameState.drawSoftKeys(g, leftKey, rightKey);
        }
    }

    private static void paintOpeningFrame(Graphics g)
    {
        if (openingFrame != null)
        {
            openingFrame.drawBars(g);
        }
    }


    // ========================================================================
    // Layout-specific backgrounds
    // ========================================================================

    private void paintBackground(Graphics g)
    {
        g.setClip(0, 0, Mid.w, Mid.v);

        switch (layout)
        {
            case 0: // Layout 0 (background panel)
                GameState.fillColor(g, 0, 0, Mid.w, Mid.v, 0xff000000);

                if (GameState.screenMode == 1 || GameState.screenMode == 0)
                {
                    if (GameState.backgroundImage != null)
                        g.drawImage(GameState.backgroundImage, Mid.w >> 1, Mid.v >> 1, Graphics.HCENTER | Graphics.VCENTER);

                    if (GameState.screenMode == 0)
                    {
                        renderer.drawTextBox(g, body, 0, Mid.v / 3, Mid.w, Mid.v, Graphics.HCENTER | Graphics.VCENTER);
                    }

                    GameState.drawSoftKeys(g, leftKey, rightKey);
                }
                break;

            case 1: // Layout 1 (center)
                g.setColor(0x000000);
                g.fillRect(0, 0, Mid.w, Mid.v);
                GameState.paintScene(g);

                if (openingFrame != null)
                {
                    openingFrame.draw(g);
                }

                break;

            default:
                g.setColor(0x000000);
                g.fillRect(0, 0, Mid.w, Mid.v);
                break;
        }
    }


    // ========================================================================
    // Result panel, text and scroll indicators
    // ========================================================================

    /**
     * Draw result-screen header and rating.
     */
    private void paintResult(Graphics g)
    {
        g.setClip(0, 0, Mid.w, Mid.v);
        GameState.stagePreview.draw(g, GameState.currentStage, 0L, (LayoutConfig.textHeightSmall), LayoutConfig.slotWidth, 0, false);
        GameState.paintOverlay(g);

        GameState.drawStars(g, Math.min(3, GameState.stageRanks[GameState.currentStage] + 1), LayoutConfig.textHeightSmall + (LayoutConfig.tinyHeight << 1), LayoutConfig.badgeWidth);

        int lvl = GameState.stageRanks[GameState.currentStage];

        if (lvl >= 3)
        {
            renderer.drawString(g, GameState.texts[170], Mid.w >> 1, (Mid.v * 80) / 100, Graphics.HCENTER | Graphics.VCENTER);
        } else if (GameState.rankScores[GameState.currentStage * 3 + lvl] > GameState.score)
        {
            renderer.drawString(g, GameState.texts[169], Mid.w >> 1, (Mid.v * 80) / 100, Graphics.HCENTER | Graphics.VCENTER);
        } else
        {
            renderer.drawString(g, GameState.texts[168], Mid.w >> 1, (Mid.v * 80) / 100, Graphics.HCENTER | Graphics.VCENTER);
        }

        g.setClip(textX, textY, textWidth, textHeight);
    }

    /**
     * Draw dialog text: optional header + body with scroll pane.
     */
    private void paintText(Graphics g)
    {
        // Header
        if (title != null && title.length != 0)
        {
            GameState.drawTitleBar(g, LayoutConfig.marginSmall, Graphics.TOP | Graphics.HCENTER);
            GameState.fonts[GameState.titleFont].drawChars(g, title, Mid.w >> 1, LayoutConfig.marginSmall, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(textX, textY, textWidth, textHeight);

        switch (kind)
        {
            case 3: // Result screen
                paintResult(g);
                // falls through to draw body text

            case 0: // Info
            case 1: // Question
            case 2: // Dismissable
                if (scrollable)
                {
                    // Scrollable multi-line text
                    renderer.drawLines(g, body, lines, textX, textY - (scrollOffset % (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap())), textWidth, 3,
                            scrollOffset / (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap()), visibleLines + 1);
                } else
                {
                    // Non-scrollable: centered text, 4px inset on the left
                    renderer.drawTextBox(g, body, textX + 4, textY, textWidth - 8, textHeight, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
        }
    }

    /**
     * Draw the up/down scroll indicators at the content area edges.
     */
    private void drawScrollBar(Graphics g, int color)
    {
        if (!scrollable)
        {
            return;
        }

        g.setColor(color);
        g.setClip(0, 0, Mid.w, Mid.v);

        for (int i = 0; i < fadeSteps; i++)
        {
            int barWidth = fadeWidth - (i << 1);
            int barX = (Mid.w - barWidth) >> 1;

            // Bottom bar (scroll-down indicator) visible if not at end
            if (scrollOffset < (lines.length - visibleLines) * (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap()))
            {
                g.drawLine(barX, contentBottom - fadeSteps + i, barX + barWidth - 1, contentBottom - fadeSteps + i);
            }

            // Top bar (scroll-up indicator) visible if scrolled down
            if (scrollOffset > 0)
            {
                g.drawLine(barX, contentTop + fadeSteps - i - 1, barX + barWidth - 1, contentTop + fadeSteps - i - 1);
            }
        }
    }


    // ========================================================================
    // Static API
    // ========================================================================

    /**
     * Shows a modal dialog and blocks until it is closed.
     *
     * @param kind      dialog type (0-3)
     * @param layout    layout type (0-3)
     * @param message   message text
     * @param heading   headline text
     * @param imageFont text renderer
     * @param canvas    game canvas
     * @param leftKey   left soft-key label
     * @param rightKey  right soft-key label
     * @return action result constant, or 0
     */
    public static int show(int kind, int layout, char[] message, char[] heading,
                           z.veldator.j2me.graphics.ImageFont imageFont, GameState canvas, byte leftKey, byte rightKey)
    {
        GameState.dialog = new Stage(kind, layout, message, heading, imageFont, canvas, leftKey, rightKey);
        GameState.dialog.runMessageLoop();

        int result = GameState.dialog.actionState;
        GameState.dialog = null;
        System.gc();
        return result;
    }

    /**
     * Show a dialog driven by real elapsed time.
     *
     * @param kind      dialog type
     * @param layout    layout type
     * @param message   message text
     * @param heading   headline text
     * @param imageFont text renderer
     * @param canvas    game canvas
     * @param leftKey   left soft-key label
     * @param rightKey  right soft-key label
     * @return always 0
     */
    public static int showTimed(int kind, int layout, char[] message, char[] heading,
                                z.veldator.j2me.graphics.ImageFont imageFont, GameState canvas, byte leftKey, byte rightKey)
    {
        GameState.timedDialog = new Stage(kind, layout, message, heading, imageFont, canvas, leftKey, rightKey);

        // Clear input
        GameState.input.clear();
        GameState.beginOverlay();

        z.veldator.j2me.util.Device.pause();
        z.veldator.j2me.util.Device.release();


        GameState.timedDialog.runTimedLoop();

        if (GameState.dialog != null)
        {
            GameState.dialog.scrollDirection = -1;
        }
        GameState.timedDialog = null;

        GameState.endOverlay();
        return 0;
    }


    // ========================================================================
    // Frame update - called each tick
    // ========================================================================


    private void tick()
    {
        animTime += MS_PER_FRAME;

        // Advance opening frame
        if (openingFrame != null)
        {
            openingFrame.advance();
        } else if (layout != 3)
        {
            openingFrame = new ClosingFrame(textX + (textWidth >> 1), textY + (textHeight >> 1), textWidth, textHeight, false);
            openingFrame.enterFinalPhase();
        }

        // Process key state
        if (keyState == HOLD_LEFT)
        {
            keyState = NONE;
            onKey((char) 0);
        } else if (keyState == HOLD_RIGHT)
        {
            keyState = NONE;
            onKey((char) 1);
        }

        // Show the pending notice as a timed dialog
        if (GameState.pendingNotice)
        {
            showTimed(1, 3, GameState.texts[24].toCharArray(), null, GameState.fonts[GameState.bodyFont], Mid.canvas, (byte) 1, (byte) 0);

            GameState.pendingNotice = false;
            System.currentTimeMillis();
            return;
        }

        // ---- Scroll tap direction ----
        if (scrollable)
        {
            boolean upward;

            if (scrollDirection == 1)
            {
                upward = true;
            } else if (scrollDirection == 2)
            {
                upward = false;
            } else
            {
                return;
            }

            scrollBy(4, upward);
        }
    }

    // ========================================================================
    // Input handling
    // ========================================================================

    /**
     * Process pending input events.
     */
    private void pollInput()
    {
        if (GameState.input == null || !active)
        {
            return;
        }

        while (GameState.input.hasEvents)
        {
            scrollDirection = -1;

            char keyCode = GameState.input.next();
            int eventType = GameState.input.eventType;

            switch (eventType)
            {
                case 0:
                    if (tryKey(keyCode) && GameState.screenMode != 0 && GameState.screenMode != 1)
                    {
                        return;
                    }

                    onKey(keyCode);
                    break;

                case 1:
                    scrollDirection = -1;
                    canvas.handleKeyUp(keyCode);
                    break;
            }
        }

        GameState.input.eventType = -100;
    }

    /**
     * Try to interpret a key as a soft-key step.
     * @return true if the key was consumed
     */
    private boolean tryKey(char code)
    {
        if (keyState != NONE)
        {
            return true;
        }

        if (leftKey != 0 && code == 0)
        {
            keyState = STEP_LEFT;
            GameState.keyHoldTime = 0;
            return true;
        }

        if (rightKey != 0 && code == 1)
        {
            keyState = STEP_RIGHT;
            GameState.keyHoldTime = 0;
            return true;
        }

        return false;
    }

    // ========================================================================
    // Input handlers
    // ========================================================================

    /**
     * Handle a key press.
     * Maps key to action based on dialog kind and soft-key labels.
     */
    private void onKey(char code)
    {
        if (openingFrame != null && !openingFrame.isFinished())
        {
            return; // Input blocked while the frame opens
        }

        if (code == GameState.scrollKeys[1] || code == '\u0006')
        {
            // Scroll down
            if (scrollable)
            {
                scrollDirection = 2;
                scrollBy(4, false);
            }
            return;
        }

        if (code == GameState.scrollKeys[0] || code == '\u0005')
        {
            // Scroll up
            if (scrollable)
            {
                scrollDirection = 1;
                scrollBy(4, true);
            }
            return;
        }

        // Key code 0 = left soft-key action
        if (code == '\u0000')
        {
            switch (kind)
            {
                case 0: // Info
                case 3: // Result
                    if (leftKey != 1 && leftKey != 5)
                    {
                        return;
                    }
                    break;

                case 1: // Question
                    break;

                default:
                    return;
            }

            actionState = 1;
            looping = false;
            return;
        }

        // Key code 1 = right soft-key action
        if (code == 1)
        {
            switch (kind)
            {
                case 0: // Info
                {
                    if (rightKey == 0)
                    {
                        return;
                    }
                    break;
                }

                case 1: // Question
                case 3: // Result
                {
                    if (rightKey == 0)
                    {
                        return;
                    }

                    actionState = 2;
                    break;
                }

                default:
                    return;
            }

            looping = false;
        }
    }

    /**
     * Scroll the text pane.
     * @param amount  pixel amount per scroll
     * @param upward  true = scroll up, false = scroll down
     */
    private void scrollBy(int amount, boolean upward)
    {
        if (upward)
        {
            scrollOffset -= amount;
        } else
        {
            scrollOffset += amount;
        }

        // Clamp
        if (scrollOffset >= (lines.length - visibleLines) * (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap()))
        {
            scrollOffset = (lines.length - visibleLines) * (z.veldator.j2me.graphics.ImageFont.lineHeight() + z.veldator.j2me.graphics.ImageFont.lineGap());
        }
        if (scrollOffset < 0)
            scrollOffset = 0;
    }


    // ========================================================================
    // Loops
    // ========================================================================


    /**
     * Interactive dialog loop.
     */
    private void runMessageLoop()
    {
        GameState.input.clear();
        GameState.lastFrameTime = System.currentTimeMillis();
        GameState.frameTime = 0;
        looping = true;

        while (looping && GameState.running)
        {
            GameState.repaintNeeded = false;
            GameState.frameTime += GameState.elapsed();

            while (GameState.frameTime > MS_PER_FRAME_INT && looping)
            {
                GameState.repaintNeeded = true;
                tick();
                GameState.frameTime -= MS_PER_FRAME_INT;
            }

            if (GameState.repaintNeeded)
            {
                canvas.repaint();
                canvas.serviceRepaints();
            }

            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                // interrupted - continue
            }

            pollInput();
        }

        // Exit: start the closing animation
        GameState.closingFrame = new ClosingFrame(
                GameState.viewRect[0] + (GameState.viewRect[2] >> 1),
                GameState.viewRect[1] + (GameState.viewRect[3] >> 1),
                GameState.viewRect[2], GameState.viewRect[3], false
        );

        // Clear events
        GameState.input.clear();
    }

    // ========================================================================
    // Timed loop - auto-advancing by real elapsed time
    // ========================================================================

    /**
     * Timed dialog loop - frames advance by real elapsed time.
     */
    private void runTimedLoop()
    {
        int dirty = 0;
        long accum = 0;
        lastTick = System.currentTimeMillis();
        looping = true;

        while (looping && GameState.running)
        {
            dirty = 0;
            accum += elapsedMillis();

            while (accum > MS_PER_FRAME)
            {
                dirty = 1;
                stepFade();
                accum -= MS_PER_FRAME;
            }

            if (dirty != 0)
            {
                canvas.repaint();
                canvas.serviceRepaints();
            }

            try
            {
                Thread.sleep(5);
            } catch (InterruptedException e)
            {
                // interrupted - continue
            }

            pollInput();
        }

        GameState.input.clear();
    }

    /**
     * Return elapsed milliseconds since last call, capped at 80ms.
     */
    private long elapsedMillis()
    {
        long now = System.currentTimeMillis();
        long elapsed = now - lastTick;
        lastTick = now;
        return elapsed < 80 ? elapsed : 80;
    }

    /**
     * Simplified tick for timed loop - key dispatch + frame animation only.
     */
    private void stepFade()
    {
        // Update key hold
        if (keyState == HOLD_LEFT)
        {
            keyState = NONE;
            onKey((char) 0);
        } else if (keyState == HOLD_RIGHT)
        {
            keyState = NONE;
            onKey((char) 1);
        }

        // Advance opening frame
        if (openingFrame != null)
        {
            openingFrame.advance();
        }
    }
}
