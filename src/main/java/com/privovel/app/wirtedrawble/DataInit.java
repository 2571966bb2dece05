/*
 * Adds nothing to AbstractInit; MySurfaceView creates this type to hold its layout values.
 */
package com.privovel.app.wirtedrawble;

public class DataInit extends AbstractInit{

}
