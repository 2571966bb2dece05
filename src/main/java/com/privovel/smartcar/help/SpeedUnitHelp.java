/*
 * Converts a speed in knots to a km/h text label rounded to two decimals.
 */
package com.privovel.smartcar.help;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SpeedUnitHelp {

    public static String speedKnotUnitConversion(float knot) {
        StringBuilder sBuilder = new StringBuilder();
        float i = (float) (knot * 0.5144 * 3600);
        // US symbols keep the decimal point a dot so Float.valueOf can parse it; for example, 2
        // knots gives 3.70368, formatted "3.70", printed "3.7km/h".
        DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
        sBuilder.append(Float.valueOf(df.format(i / 1000))).append("km/h");
        return sBuilder.toString();
    }
}
