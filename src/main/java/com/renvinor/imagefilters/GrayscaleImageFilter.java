package com.renvinor.imagefilters;

/**
 * Image filter that turns raster tiles to shades of gray.
 */
public class GrayscaleImageFilter {
}
