/*
 * A class with no fields or methods, so it adds no behavior.
 */
package com.dradetro.socialista.helper;

public class ColorTransparentUtils
{

}
