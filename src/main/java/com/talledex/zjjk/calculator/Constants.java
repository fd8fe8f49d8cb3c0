/*
 * Process-wide MET energy thresholds, where zero means SportCalculator has not computed them yet.
 */
package com.talledex.zjjk.calculator;

public class Constants {

    public static float met3Energy = 0;
    public static float met1Energy = 0;

}
