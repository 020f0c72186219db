package com.bratetra.mycam.model;

/**
 * Result object of the viewer's message 60.
 */
public class FVo {
}
