package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokeWidthTest {
    private static StrokePoint point(float x, float y, float radius) {
        StrokePoint p = new StrokePoint();
        p.x = x;
        p.y = y;
        p.radius = radius;
        return p;
    }

    /** A stroke's width moves at most one unit from one point to the next (pens other than the zen brush). */
    @Test
    public void widthChangesByAtMostOnePerPoint() {
        ThicknessCalculator calculator = new ThicknessCalculator();
        calculator.sprite = new StrokeSprite();
        calculator.sprite.points.add(point(0, 0, 2));
        calculator.sprite.lastThickness = 4;
        calculator.thicknessMode = StrokeSprite.ThicknessParameter.Constant;
        calculator.thicknessScale = 8;

        assertEquals(5f, calculator.computeStrokeWidth(0, 0, 0), 0.001f);
    }
}
