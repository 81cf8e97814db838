/*
 * Clamps a value into the range min to max, with float and int overloads; for example,
 * constrain(7, 0, 5) returns 5 and constrain(-2, 0, 5) returns 0.
 */
package com.dornenex.hetai_bleapi.wigdet.tablayout;

class MathUtils {

    /**
     * The min check comes first, so if min is greater than max, an input below min still returns
     * min.
     */
    static float constrain(float input, float min, float max) {
        if (input < min) {
            return min;
        } else if (input > max) {
            return max;
        } else {
            return input;
        }
    }

    static int constrain(int input, int min, int max) {
        if (input < min) {
            return min;
        } else if (input > max) {
            return max;
        } else {
            return input;
        }
    }
}
