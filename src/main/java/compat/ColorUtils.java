package compat;

/** Colour helpers. */
public class ColorUtils {
}
