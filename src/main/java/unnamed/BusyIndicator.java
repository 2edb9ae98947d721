/*
 * Draws a ring of twelve dots whose shading rotates, with the brightest dot at the position held
 * in currentHour. The first paint starts a timer that runs a RedrawTask built with this indicator
 * every 166 ms, and the static accessors let other package classes read and change currentHour.
 * Hiding cancels the timer.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/**
 * This component shows a busy indicator: a ring of dots that rotates.
 */
public final class BusyIndicator extends AbstractComponent {

    private double scale = 0.9;

    private double offset = 0;

    private int currentHour;

    private Timer timer;

    public BusyIndicator() {
        setAlignment(Graphics.HCENTER);
    }

    protected final void paintContent(Graphics g, Theme context, int w, int h, boolean highlighted) {

        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RedrawTask(this), 0, 166);
        }

        drawDots(g, context, 0, 0, w, h);
    }

    private void drawDots(Graphics g, Theme context, int x, int y, int w, int h) {

        int size = Math.min(w, h);
        int d = size / 6;
        // Distance of the dots from the ring's center
        double radius = size / 3;
        // Offsetting by half a dot makes x0,y0 the dot's top-left corner when centered; e.g. size
        // 60 gives d=10, radius 20, r=25.
        int r = (size / 2) - d / 2;
        int x0 = x + r;
        int y0 = y + r;
        int dx, dy;
        int stepsPerCycle = 12;

        int alignment = getAlignment();
        if (alignment == Graphics.HCENTER) {
            x0 += (w - size) / 2;
        } else if (alignment == Graphics.RIGHT) {
            x0 += (w - size);
        }

        for (int i = 1; i <= stepsPerCycle; i++) {
            // Lays dots out like a clock face: i=3 gives 0° (right), i=12 gives 90° (top),
            // stepping 30° clockwise; dy is negated because screen y grows downward.
            int angle = (-30 * (i - 3) + 360) % 360;
            double radians = Math.toRadians(angle);
            dx = (int) MathUtil.round(Math.cos(radians) * radius);
            dy = -(int) MathUtil.round(Math.sin(radians) * radius);

            // Adding 12 keeps idx non-negative; idx 0 is the dot at currentHour.
            int idx = (i - currentHour + 12) % 12;

            // idx 0 paints white (255,255,255); idx 11 fades to (24,24,145).
            int color = 255 + idx * -21;
            g.setColor(color, color, 255 + idx * -10);
            g.fillRoundRect(x0 + dx, y0 + dy, d, d, d, d);
        }

    }

    protected final int[] computePreferredSize(Theme context, int w, int h) {
        double height = context.getFont().getHeight();
        int spacing = (int) (height * 2);
        int d = spacing;
        // E.g. font height 13 gives 26, plus 26%6=2, so 28.
        d = d + d % 6;

        int ph = d;
        int pw = (int) (w * scale);
        return new int[] { pw, ph };
    }

    protected final void onShow() {

        super.onShow();

    }

    protected final void onHide() {
        if (timer != null) {
            timer.cancel();
            // Cleared so the next paint schedules a fresh timer.
            timer = null;
        }
        super.onHide();
    }

    static int getCurrentHour(BusyIndicator indicator) {
        return indicator.currentHour;
    }

    static void setCurrentHour(BusyIndicator indicator, int hour) {
        indicator.currentHour = hour;
    }
}
