/*
 * Converts packed Android colors between RGB and HSL so that a color's lightness can be read or
 * replaced while its hue and saturation are kept. setLightness and getLightness unpack the
 * channels and pass them through RGBtoHSL, and setLightness then rebuilds the channels with
 * HSLtoRGB. Hue, saturation and lightness are floats in the range 0 to 1.
 */
package com.privovel.wsn.smarthome.colorpicker;

import android.graphics.Color;

public class ColorConverter {

    /**
     * Alpha is dropped, because Color.rgb always returns an opaque color.
     */
    public static int setLightness(int color, float l)
    {
    	RGB rgb = new RGB(Color.red(color), Color.green(color), Color.blue(color));
    	HSL hsl = RGBtoHSL(rgb);
    	hsl.setL(l);
    	rgb = HSLtoRGB(hsl);
    	return Color.rgb(rgb.getRed(), rgb.getGreen(), rgb.getBlue());
    }
    
    public static float getLightness(int color)
    {
    	RGB rgb = new RGB(Color.red(color), Color.green(color), Color.blue(color));
    	HSL hsl = RGBtoHSL(rgb);
    	return hsl.getL();
    }
    
    /**
     * Each channel is divided by 256, so 255 becomes about 0.996. For pure red (255,0,0) this
     * gives lightness 0.498, saturation 1 and hue 0.
     */
    public static HSL RGBtoHSL(RGB rgb) {
        float maxColor, minColor;
        float r = (float)(rgb.getRed()  /256.0D);
        float g = (float)(rgb.getGreen()/256.0D);
        float b = (float)(rgb.getBlue() /256.0D);
        maxColor = Math.max(r, Math.max(g, b));
        minColor = Math.min(r, Math.min(g, b));
        float l = (maxColor + minColor) / 2;
        float h = 0;
        float s = 0;
       
        // Equal channels have no hue, and lightness is the shared scaled channel; for example, 128
        // gives 0.5.
        if(r == g && g == b) {
            //color is achromatic
            s = 0;
            h = 0;
            l = r;
        }
        else
        {
            if (l < 0.5D)
                s = (maxColor - minColor) / (maxColor + minColor);
            else
                s = (maxColor - minColor) / (2.0F - maxColor - minColor);
            // Hue is first measured in sixths of the circle, based on which channel is largest.
            // For (255,0,128) red is largest, giving (0 - 0.5)/0.996, about -0.502. Dividing by 6
            // gives -0.084, and wrapping by one gives 0.916.
            if(r == maxColor)
            	h = (g - b) / (maxColor - minColor);
            else if(g == maxColor)
            	h = 2.0F + ((b - r) / (maxColor - minColor));
            else 
            	h = 4.0F + ((r - g) / (maxColor - minColor));
            h = h / 6.0F; 
            if (h < 0)
            	h++;
        }
        HSL hsl = new HSL(h, s, l);
        return hsl;
    }
    
    public static RGB HSLtoRGB(HSL hsl)
    {
        float r = 0,g = 0,b = 0;
    	float h = hsl.getH();
    	float s = hsl.getS();
    	float l = hsl.getL();

        if(s == 0) {
            // achromatic color (gray scale)
            b = l;
            g = l;
            r = l;
        }
        else
        {
            float temp2;

            if(l < 0.5)
                temp2 = l * (1.0F + s);
            else
                temp2 = (l + s) - (l * s);

            float temp1 = 2.0F * l - temp2;
            // Red and blue read the hue shifted by a third in opposite directions and wrapped into
            // 0 to 1. Each channel then rises linearly below 1/6, holds temp2 up to 1/2, falls
            // until 2/3, and holds temp1 after that.
            float tempr = h + 1.0F / 3.0F;
            if(tempr > 1) tempr--;
            float tempg = h;
            float tempb = h - 1.0F / 3.0F;
            if(tempb < 0)
                tempb++;

            // Red
            if(tempr < 1.0F / 6.0F)
                r = temp1 + (temp2 - temp1) * 6.0F * tempr;
            else if(tempr < 0.5F)
                r = temp2;
            else if(tempr < 2.0F/ 3.0F)
                r = temp1 + (temp2 - temp1) * ((2.0F/ 3.0F) - tempr) * 6.0F;
            else
                r = temp1;

            // Green
            if(tempg < 1.0F / 6.0F)
                g = temp1 + (temp2 - temp1) * 6.0F * tempg;
            else if(tempg < 0.5F)
                g = temp2;
            else if(tempg < 2.0F / 3.0F)
                g = temp1 + (temp2 - temp1) * ((2.0F / 3.0F) - tempg) * 6.0F;
            else
                g = temp1;

            // Blue
            if(tempb < 1.0F / 6.0F)
                b = temp1 + (temp2 - temp1) * 6.0F * tempb;
            else if(tempb < 0.5F)
                b = temp2;
            else if(tempb < 2.0F / 3.0F)
                b = temp1 + (temp2 - temp1) * ((2.0F / 3.0F) - tempb) * 6.0F;
            else
                b = temp1;
        }
        // Tracing pure red back: temp2 is 0.996 and temp1 is 0. Red at 1/3 gives 0.996, green at 0
        // gives 0 and blue at 2/3 gives 0, so red truncates to 254. The & 0xff keeps only the low
        // eight bits.
        r = (int)(r * 255) & 0xff;
        g = (int)(g * 255) & 0xff;
        b = (int)(b * 255) & 0xff;
        RGB rgb = new RGB((int)r,(int)g,(int)b);
        return rgb;
    }
}
