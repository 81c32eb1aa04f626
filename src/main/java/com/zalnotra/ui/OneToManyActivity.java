package com.zalnotra.ui;

/**
 * The classroom of a room with several students; it shares OneToOne's code.
 */
public class OneToManyActivity extends OneToOne {
}
