package com.renvinor.ui;

/**
 * Base class of the labels that vector elements show when they are clicked.
 */
public abstract class Label {
}
