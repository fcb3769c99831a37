/*
 * Computes the width of each new stroke point from its speed and a pressure-like acceleration
 * value, using the sprite's type, input method and threshold tables. computeStrokeWidth maps the
 * speed to a velocity factor and the acceleration to a pressure factor, then combines them through
 * computeThickness according to thicknessMode. It then smooths the result against the sprite's
 * last thickness. The result never falls below the larger of 1 and a tenth of the sprite paint's
 * stroke width.
 */
package com.samsung.sdraw;

public final class ThicknessCalculator {
    /**
     * Chooses how computeThickness mixes the two factors; every value it returns is multiplied by
     * thicknessScale.
     */
    public StrokeSprite.ThicknessParameter thicknessMode;
    public float thicknessScale;
    public StrokeSprite sprite;

    public float computeStrokeWidth(float vx, float vy, float acceleration) {
        float baseStrokeWidth;
        // With no movement, the velocity factor is 0.1 and sprite.velocityFactor keeps its old
        // value.
        if (vx == 0 && vy == 0) {
            baseStrokeWidth = 0.1f;
        } else {
            float velocity;
            float minAccel, greaterMinAccel, lessMaxAccel, maxAccel;
            velocity = (float) Math.sqrt((vx * vx) + (vy * vy));
            float[] normalThicknessRange = sprite.velocityThresholds;

            minAccel = normalThicknessRange[0];
            greaterMinAccel = normalThicknessRange[1];
            lessMaxAccel = normalThicknessRange[2];
            maxAccel = normalThicknessRange[3];

            // velocityThresholds is read as four ascending bounds, and the speed is clamped to the
            // first and the last.
            velocity = Math.max(minAccel, Math.min(velocity, maxAccel));

            baseStrokeWidth = 0;
            if (sprite.type == StrokeSprite.Type.Zenbrush) {
                // Zenbrush steps from 1 to 0.6 at the second bound, then falls linearly from 0.6
                // to 0.1 between the third and fourth bounds.
                if (velocity < greaterMinAccel) {
                    baseStrokeWidth = 1f;
                } else if (velocity < lessMaxAccel) {
                    baseStrokeWidth = 0.6f;
                } else {
                    baseStrokeWidth = 0.5f - ((velocity - lessMaxAccel) / (maxAccel - lessMaxAccel)) * 0.5f + 0.1f;
                }
            } else {
                if (velocity < greaterMinAccel || velocity < lessMaxAccel) {
                    // Draw the thickest stroke on these cases
                    baseStrokeWidth = 1f;
                } else {
                    // Above the third bound, the factor falls linearly from 1.0 to 0.2; for
                    // example, thresholds {0, 5, 10, 20} and speed 15 give 0.8 - 0.4 + 0.2 = 0.6.
                    baseStrokeWidth = 0.8f - ((velocity - lessMaxAccel) / (maxAccel - lessMaxAccel)) * 0.8f + 0.2f;
                }
            }
            sprite.velocityFactor = baseStrokeWidth;
        }

        // Stays 0.1 when the acceleration is zero. Hand input ignores the value and uses a fixed
        // factor for each type; other input maps it through pressureThresholds.
        float accelStrokeWidth = 0.1f;
        if (acceleration != 0) {
            float zoomedVelocity;
            if (sprite.inputMethod == StrokeSprite.InputMethod.Hand) {
                if (sprite.type == StrokeSprite.Type.Brush) {
                    accelStrokeWidth = 1.2f;
                } else if (sprite.type == StrokeSprite.Type.Zenbrush) {
                    accelStrokeWidth = 0.9f;
                } else {
                    accelStrokeWidth = 1f;
                }
            } else {
                float minAccel, greaterMinAccel, lessMaxAccel, maxAccel;
                zoomedVelocity = acceleration;
                float[] handThicknessRange = sprite.pressureThresholds;
                minAccel = handThicknessRange[0];
                greaterMinAccel = handThicknessRange[1];
                lessMaxAccel = handThicknessRange[2];
                maxAccel = handThicknessRange[3];
                // Each type maps the clamped value piecewise-linearly over the three intervals;
                // for example, a Brush gets 0.9 at the second bound and 1.3 at the fourth.
                zoomedVelocity = Math.max(minAccel, Math.min(maxAccel, zoomedVelocity));
                if (sprite.type == StrokeSprite.Type.Brush) {
                    if (zoomedVelocity < greaterMinAccel) {
                        accelStrokeWidth = 0.6f + 0.3f * ((zoomedVelocity - minAccel) / (greaterMinAccel - minAccel));
                    } else if (zoomedVelocity < lessMaxAccel) {
                        accelStrokeWidth = 0.9f + 0.1f * ((zoomedVelocity - greaterMinAccel) / (lessMaxAccel - greaterMinAccel));
                    } else {
                        accelStrokeWidth = 1f + 0.3f * ((zoomedVelocity - lessMaxAccel) / (maxAccel - lessMaxAccel));
                    }
                } else if (sprite.type == StrokeSprite.Type.Zenbrush) {
                    if (zoomedVelocity < greaterMinAccel) {
                        accelStrokeWidth = 0.05f + 0.7f * ((zoomedVelocity - minAccel) / (greaterMinAccel - minAccel));
                    } else if (zoomedVelocity < lessMaxAccel) {
                        accelStrokeWidth = 0.8f + 0.3f * ((zoomedVelocity - greaterMinAccel) / (lessMaxAccel - greaterMinAccel));
                    } else {
                        accelStrokeWidth = 1f + 0.3f * ((zoomedVelocity - lessMaxAccel) / (maxAccel - lessMaxAccel));
                    }
                } else {
                    if (zoomedVelocity < greaterMinAccel) {
                        accelStrokeWidth = 0.1f + 0.5f * ((zoomedVelocity - minAccel) / (greaterMinAccel - minAccel));
                    } else if (zoomedVelocity < lessMaxAccel) {
                        accelStrokeWidth = 0.9f + 0.1f * ((zoomedVelocity - greaterMinAccel) / (lessMaxAccel - greaterMinAccel));
                    } else {
                        accelStrokeWidth = 1f + 0.2f * ((zoomedVelocity - lessMaxAccel) / (maxAccel - lessMaxAccel));
                    }
                }
            }
        }

        float thickness;
        if (sprite.points.size() == 0) {
            // First point of the stroke: use fixed weights
            float[] handThicknessRange = sprite.pressureThresholds;
            float speedFactor = 0.4f;
            float pressureFactor = 0.5f;
            // The threshold is 0.6 times the second pressure bound plus 0.4 times the third. Above
            // it, both weights rise; otherwise Brush lowers the pressure weight and other types
            // raise the speed weight.
            if (accelStrokeWidth > handThicknessRange[2] * 0.4f + handThicknessRange[1] * 0.6f) {
                speedFactor = 0.6f;
                pressureFactor = accelStrokeWidth;
            } else if (sprite.type != StrokeSprite.Type.Brush) {
                speedFactor = 0.5f;
            } else {
                pressureFactor = 0.4f;
            }
            thickness = computeThickness(speedFactor, pressureFactor);
        } else {
            // Limit how fast the thickness may change between two points
            float maxStep = 20f;
            if (sprite.type != StrokeSprite.Type.Zenbrush) {
                maxStep = 1f;
            } else {
                float speedStep = (float) Math.sqrt((vx * vx) + (vy * vy)) / 10f;
                if (!(speedStep > 20f)) {
                    maxStep = speedStep;
                }
            }
            float previous = sprite.lastThickness;
            // The target is the mean of the new combined thickness and the previous one.
            // Non-Zenbrush strokes move at most 1 per point, and Zenbrush at most a tenth of the
            // raw speed, capped at 20; for example, previous 5, target 8 and step 1 give 6.
            float target = (computeThickness(baseStrokeWidth, accelStrokeWidth) + previous) / 2;
            if (Math.abs(previous - target) > maxStep) {
                thickness = previous + maxStep * (previous > target ? -1 : 1);
            } else if (previous > target && previous < maxStep) {
                thickness = previous - 0.5f;
            } else {
                thickness = target;
            }
        }

        // For example, a paint stroke width of 30 gives a floor of 3, and a width of 8 gives a
        // floor of 1.
        return Math.max(Math.max(1, sprite.strokePaint.getStrokeWidth() / 10), thickness);
    }

    /**
     * Constant ignores both factors, Speed and Pressure each pick one, SpeedAndPressure averages
     * them, and any other mode yields 0. Zenbrush uses pressure alone below 0.35 and weights it
     * more up to 0.7; for example, factors 0.5 and 1.0 give (0.25 + 1.5) / 2 = 0.875 before
     * scaling.
     */
    public float computeThickness(float velocity, float accel) {
        float thickness = 0;

        switch (thicknessMode) {
            case Constant:
                thickness = 1;
                break;

            case Speed:
                thickness = velocity;
                break;

            case Pressure:
                thickness = accel;
                break;

            case SpeedAndPressure:
                // Special processing for Zenbrush
                if (sprite.type == StrokeSprite.Type.Zenbrush) {
                    if (velocity < 0.35) {
                        thickness = accel;
                    } else if (velocity < 0.7) {
                        thickness = (velocity * 0.5f + accel * 1.5f) / 2;
                    } else {
                        thickness = (velocity + accel) / 2;
                    }
                } else {
                    thickness = (velocity + accel) / 2;
                }

                break;
            default:
                break;
        }

        return thickness * thicknessScale;
    }
}
